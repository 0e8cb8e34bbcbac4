/*
 * Sends a new name for a phrase group: setParam stores the group id and name, putUrlSubjoins sends
 * them with app id, client type, pin and aid, and parseData reads the reply into mData. Without
 * setParam the request carries group id 0 and a null name.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepUpdateAPhaseGroup;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

public class TUpdateAPhaseGroup extends TUidProtocol {
    private int groupid;
    private String groupName;
    public IepUpdateAPhaseGroup mData;

    @Override
    protected void buildUrl(int type) {
        mUrl = SellerConstant.DOMAIN_QUICK_REPLAY + "/sp/updategroup.do";
    }

    public void setParam(int groupid, String groupName) {
        this.groupid = groupid;
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupid() {
        return groupid;
    }

    @Override
    public void putUrlSubjoins() {
        // As in TUpdateAPhase, pin and aid come straight from AppConfig after the base parameters.
        super.putUrlSubjoins();
        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("pin", AppConfig.getInst().getUid());
        putUrlSubjoin("aid", AppConfig.getInst().getAid());
        putUrlSubjoin("groupid", groupid);
        putUrlSubjoin("groupName", groupName);
    }

    @Override
    public void parseData(String data) {
        mData = BaseGson.instance().gson().fromJson(data, IepUpdateAPhaseGroup.class);
    }
}
