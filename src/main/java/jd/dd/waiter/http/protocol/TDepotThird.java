/*
 * Builds a POST request with action "sopOutStock" that sends an order type plus comma-joined order
 * ids and delivery numbers, and reads back a code-and-message result. Callers fill the public
 * fields before putUrlSubjoins runs; parseData stores mResult, and isSuccess and getMsg interpret
 * it. Compared with TDepotJD, it sends the account under both "_pin_"/"_token_" and "pin"/"aid",
 * and it uses the list names as parameter keys. It has no extra-parameter map and no collect flag.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

import java.util.List;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IeqSimple;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.CollectionUtils;

/**
 * 出第三方仓库或者京东仓库（使用POST，返回只有code和msg）
 */
public class TDepotThird extends TUidProtocol {
    public IeqSimple mResult;
    public String orderType;
    public List<String> orderIdList;
    public List<String> yunDanHaoList;
    public String logistics;

    public TDepotThird() {
        mUrl = SellerConstant.DOMIN_ORDER;
        mMethod = "POST";
        mFixUrl = true;
    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();

        putUrlSubjoin("venderId", AppConfig.getInst().getVenderId());
        // The same uid and aid go out under two key pairs.
        putUrlSubjoin("_pin_", uid);
        putUrlSubjoin("_token_", aid);
        putUrlSubjoin("pin", uid);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("action", "sopOutStock");
        putUrlSubjoin("dataType", "order");
        putUrlSubjoin("clientType", "android");
        // orderType is passed through unchecked; a null value reaches putUrlSubjoin as is.
        putUrlSubjoin("orderType", orderType); // 需要知道订单类型

        // Comma-joins the order ids, e.g. ["7","8","9"] gives "7,8,9"; with no ids the parameter
        // is an empty string.
        StringBuilder sb = new StringBuilder();
        int len = CollectionUtils.size(orderIdList);
        for (int i = 0; i < len; i++) {
            if(i > 0){
                sb.append(",");
            }
            sb.append(orderIdList.get(i));
        }
        putUrlSubjoin("orderIdList", sb.toString());

        sb = new StringBuilder();
        len = CollectionUtils.size(yunDanHaoList);
        for (int i = 0; i < len; i++) {
            if(i > 0){
                sb.append(",");
            }
            sb.append(yunDanHaoList.get(i));
        }
        putUrlSubjoin("yunDanHaoList", sb.toString());
        putUrlSubjoin("logistics", logistics);
    }

    public boolean isSuccess() {
        // Only code 1 counts as success here, not 198.
        return (null != mResult) && mResult.code == 1;
    }

    /**
     * Returns the server message. It falls back to the network-failure text when nothing was
     * parsed, or to the formatted error code when the message is empty.
     */
    public String getMsg() {
        String ret;
        if (null == mResult) {
            ret = App.string(R.string.net_failed);
        } else {
            ret = mResult.msg;
        }
        if (TextUtils.isEmpty(ret)) {
            if (null == mResult) {
                ret = App.string(R.string.net_failed);
            } else {
                ret = App.stringWithFormat(R.string.fmt_http_error_code, mResult.code);
            }
        }
        return ret;
    }

    @Override
    public void parseData(String dataStr) {
        mResult = BaseGson.instance().gson().fromJson(dataStr, IeqSimple.class);
    }
}
