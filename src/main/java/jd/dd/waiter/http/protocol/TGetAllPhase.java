/*
 * Fetches quick-reply phrases and stores the parsed reply in mData. Setting a positive group id
 * before the request adds it as a parameter; otherwise the groupid parameter is left out.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IeqAllPhases;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

/**
 * 获取快捷回复短语
 */
public class TGetAllPhase extends TUidProtocol {

    private int groupid;

    public IeqAllPhases mData;

    @Override
    protected void buildUrl(int retry) {
        mUrl = SellerConstant.DOMAIN_QUICK_REPLAY + "/sp/querysp.do";
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();

        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("pin", AppConfig.getInst().getUid());
        putUrlSubjoin("aid", AppConfig.getInst().getAid());
        // Only positive ids are sent. For example, setGroupid(0) or a negative value sends no
        // groupid, while setGroupid(4) sends groupid=4.
        if(groupid > 0){
            putUrlSubjoin("groupid", groupid);
        }
    }

    @Override
    public void parseData(String dataStr) {
        mData = BaseGson.instance().gson().fromJson(dataStr, IeqAllPhases.class);
    }
}
