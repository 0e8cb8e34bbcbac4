/*
 * Asks the order endpoint, by POST, for the vendor's count of service items waiting for audit and
 * keeps the reply as text in mResult. It sends the same identity parameters as the pending-order
 * request but no date range or status code, and parseData reads the body the same way.
 */
package jd.dd.waiter.http.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.SellerConstant;

/**
 * Pop数据-待审核服务单
 */
public class TPOPDataService extends TUidProtocol {
    public String mResult;

    public TPOPDataService() {
        mUrl = SellerConstant.DOMIN_ORDER;
        mMethod = "POST";
        mFixUrl = true;
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("venderId", AppConfig.getInst().getVenderId());
        putUrlSubjoin("_pin_", uid);
        putUrlSubjoin("_token_", aid);
        putUrlSubjoin("pin", uid);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("action", "getWaitAuditNum");
        putUrlSubjoin("dataType", "vender");
        putUrlSubjoin("clientType", "android");
    }

    @Override
    public void parseData(String body) {
        String result = "";

        JsonParser parser = new JsonParser();
        JsonElement data = parser.parse(body);
        boolean isNumber = data.isJsonPrimitive();
        if (isNumber) {
            // Any JSON primitive is accepted, so a numeric reply such as 12 becomes "12", while
            // objects, arrays or null leave the empty string.
            result = data.getAsString();
        }
        mResult = result;
    }
}
