/*
 * Sends a request that deletes one quick-reply phrase, identified by a group id and a phrase id,
 * and keeps the parsed reply. Callers set both ids through setParam before the request is built.
 * putUrlSubjoins reads them to add groupid and phaseid after the inherited parameters, and
 * parseData then fills mData from the response body.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepDeleteAPhase;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

/**
 * 删除快捷回复短语
 */
public class TDeleteAPhase extends TUidProtocol {

    /**
     * Stays null until parseData runs; it then holds whatever Gson maps from the response text.
     */
    public IepDeleteAPhase mData;

    /**
     * Both ids stay 0 if setParam is never called, and 0 is then sent as is.
     */
    private int groupid;
    private int phaseid;

    @Override
    protected void buildUrl(int retry) {
        mUrl = SellerConstant.DOMAIN_QUICK_REPLAY + "/sp/deletesp.do";
    }

    public void setParam(int groupid, int phaseid) {
        this.groupid = groupid;
        this.phaseid = phaseid;
    }

    /**
     * Lets the caller match a finished request back to the phrase it asked to remove.
     */
    public int getPhaseid() {
        return phaseid;
    }

    public int getGroupid() {
        return groupid;
    }

    @Override
    public void putUrlSubjoins() {
        // Inherited parameters go first, then the app id from the key table at the core-mode
        // index, the client type, and account values read from the AppConfig singleton when the
        // parameters are built.
        super.putUrlSubjoins();

        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("pin", AppConfig.getInst().getUid());
        putUrlSubjoin("aid", AppConfig.getInst().getAid());
        putUrlSubjoin("groupid", groupid);
        putUrlSubjoin("phaseid", phaseid);
    }

    @Override
    public void parseData(String dataStr) {
        mData = BaseGson.instance().gson().fromJson(dataStr, IepDeleteAPhase.class);
    }
}
