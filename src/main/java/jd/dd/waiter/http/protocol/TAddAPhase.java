/*
 * Request that creates a custom phrase in a phrase group. Callers set the group and text with
 * setParam, the URL and query parameters are built from them, and parseData stores the reply in
 * mData.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepAddAPhase;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

/**
 * 新建一个自定义话术
 * URL: {@link SellerConstant#DOMAIN_QUICK_REPLAY}/sp/addsp.do
 * <p></p>
 * <tt>
 * appid    			String	应用id
 * clientType    		String	客户端类型
 * aid    				String	登录aid
 * pin    				String	登录账号
 * groupid    			Integer	组Id
 * content    			String	话术内容
 * </tt>
 */
public class TAddAPhase extends TUidProtocol {
    private int groupid;
    private String content;
    public IepAddAPhase mData;

    @Override
    protected void buildUrl(int value) {
        // The index argument is ignored, so the endpoint is always the same.
        mUrl = SellerConstant.DOMAIN_QUICK_REPLAY + "/sp/addsp.do";
    }

    /**
     * Must be called before the parameters are built. Otherwise groupid 0 and a null content are
     * passed.
     */
    public void setParam(int groupid, String content) {
        this.groupid = groupid;
        this.content = content;
    }

    public int getGroupid() {
        return groupid;
    }

    public String getContent() {
        return content;
    }

    @Override
    public void putUrlSubjoins() {
        // Base parameters go first. The login pin and aid are then read from AppConfig at build
        // time, not when the object is created.
        super.putUrlSubjoins();
        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("pin", AppConfig.getInst().getUid());
        putUrlSubjoin("aid", AppConfig.getInst().getAid());
        putUrlSubjoin("groupid", groupid);
        putUrlSubjoin("content", content);
    }

    @Override
    public void parseData(String json) {
        // mData holds whatever Gson returns for the reply, including null.
        mData = BaseGson.instance().gson().fromJson(json, IepAddAPhase.class);
    }
}
