/*
 * Updates the text of one phrase identified by group id and phrase id. Call setParam before the
 * request, since putUrlSubjoins sends whatever groupid, phaseid and content hold, which default to
 * 0, 0 and null. The getters return the values that were set, and the parsed reply lands in mData.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepUpdateAPhase;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

/**
 * 根据id更新常用语内容
 */
public class TUpdateAPhase extends TUidProtocol {
    private int groupid;
    private int phaseid;
    private String content;
    public IepUpdateAPhase mData;

    @Override
    protected void buildUrl(int type) {
        mUrl = SellerConstant.DOMAIN_QUICK_REPLAY + "/sp/updatesp.do";
    }

    public void setParam(int groupid, int phaseid, String content) {
        this.groupid = groupid;
        this.phaseid = phaseid;
        this.content = content;
    }

    public int getPhaseid() {
        return phaseid;
    }

    public String getContent() {
        return content;
    }

    public int getGroupid() {
        return groupid;
    }

    @Override
    public void putUrlSubjoins() {
        // Base parameters are added first; pin and aid here are read from AppConfig at call time
        // rather than from the inherited uid and aid fields.
        super.putUrlSubjoins();
        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("pin", AppConfig.getInst().getUid());
        putUrlSubjoin("aid", AppConfig.getInst().getAid());
        putUrlSubjoin("groupid", groupid);
        putUrlSubjoin("phaseid", phaseid);
        putUrlSubjoin("content", content);
    }

    @Override
    public void parseData(String data) {
        mData = BaseGson.instance().gson().fromJson(data, IepUpdateAPhase.class);
    }
}
