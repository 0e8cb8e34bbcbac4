/*
 * Request that creates a phrase group by name. It follows the same flow as the phrase request:
 * setParam, then URL and parameters, then parseData into mData.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepAddAPhaseGroup;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

/**
 * 新建话术分组
 * URL: {@link SellerConstant#DOMAIN_QUICK_REPLAY}/sp/addgroup.do
 *
 * <tt>
 * appid    			String	应用id
 * clientType    		String	客户端类型
 * aid    				String	登录aid
 * pin    				String	登录账号
 * groupName    		String	分组名称
 * </tt>
 */
public class TAddAPhaseGroup extends TUidProtocol {
    private String groupName;

    public IepAddAPhaseGroup mData;

    @Override
    protected void buildUrl(int value) {
        mUrl = SellerConstant.DOMAIN_QUICK_REPLAY + "/sp/addgroup.do";
    }

    /**
     * Set this before the request is built; an unset name passes null as groupName.
     */
    public void setParam(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public void putUrlSubjoins() {
        // Adds the base parameters first, then the app id, the client type and the current login
        // pin and aid from AppConfig.
        super.putUrlSubjoins();
        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("pin", AppConfig.getInst().getUid());
        putUrlSubjoin("aid", AppConfig.getInst().getAid());
        putUrlSubjoin("groupName", groupName);
    }

    @Override
    public void parseData(String json) {
        // The reply is parsed into mData with the shared Gson instance.
        mData = BaseGson.instance().gson().fromJson(json, IepAddAPhaseGroup.class);
    }
}
