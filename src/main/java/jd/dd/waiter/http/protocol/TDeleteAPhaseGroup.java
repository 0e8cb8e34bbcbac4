/*
 * Sends a request that deletes a whole group of quick-reply phrases by its group id and keeps the
 * parsed reply in mData. setParam must run before putUrlSubjoins, which appends groupid after the
 * inherited parameters and the app, client and account values. Unlike the single-phrase delete, no
 * phrase id is sent.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepDeleteAPhaseGroup;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

/**
 * 删除某一组的短语
 */
public class TDeleteAPhaseGroup extends TUidProtocol {

    public IepDeleteAPhaseGroup mData;

    /**
     * Stays 0 unless setParam is called; 0 is sent without any check.
     */
    private int groupid;

    @Override
    protected void buildUrl(int retry) {
        mUrl = SellerConstant.DOMAIN_QUICK_REPLAY + "/sp/delgroup.do";
    }

    public void setParam(int groupid) {
        this.groupid = groupid;
    }

    public int getGroupid() {
        return groupid;
    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();

        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("pin", AppConfig.getInst().getUid());
        putUrlSubjoin("aid", AppConfig.getInst().getAid());
        putUrlSubjoin("groupid", groupid);
    }

    @Override
    public void parseData(String dataStr) {
        // mData holds Gson's mapping of the body; an empty body gives null.
        mData = BaseGson.instance().gson().fromJson(dataStr, IepDeleteAPhaseGroup.class);
    }
}
