/*
 * Requests the session log for the current account from the session-log URL and parses the reply
 * into mSessionLogData. Each query value comes from AppConfig or a fixed string, so nothing has to
 * be set on the object before the request is built.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepSessionLog;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

public class TSessionLog extends TUidProtocol {

    /**
     * These fields and pid are filled in but are not used when the query is built.
     */
    public String clientPin = AppConfig.getInst().getUid();
    public String clientAid = AppConfig.getInst().getAid();
    public long pid;

    public IepSessionLog mSessionLogData;

    @Override
    protected void buildUrl(int scene) {
        mUrl = SellerConstant.HTTP_SESSION_LOG;
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("pin", AppConfig.getInst().getUid());
        // start, end, callback and type are sent as empty strings, so this request supplies no
        // time range or type filter.
        putUrlSubjoin("start", "");
        putUrlSubjoin("end", "");
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("callback", "");
        putUrlSubjoin("type", "");
        putUrlSubjoin("lang", "zh_CN");
        putUrlSubjoin("aid", AppConfig.getInst().getAid());
        putUrlSubjoin("clientType", "android");
    }
    @Override
    public void parseData(String data) {
        mSessionLogData = BaseGson.instance().gson().fromJson(data, IepSessionLog.class);
    }
}
