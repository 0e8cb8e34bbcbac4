/*
 * Asks the update domain for version-control information, sending client type, version name and
 * number, pin, request type and a utf-8 charset flag after the base parameters. The constructor
 * clears ptype. Success depends only on whether the reply produced an IepVersionControl.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.http.entities.IepVersionControl;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

/**
 * 客户端版本控制接口
 */
public class TVersionControl extends TUidProtocol {
    /**
     * 默认seller_android
     */
    public String clientType = "seller_android";
    /**
     * 当前版本名称
     */
    public String versionNum;

    /**
     * 当前版本号
     */
    public int versionCode;

    public String pin;
    /**
     * 请求类型
     */
    public String requestType;

    public IepVersionControl mIepVersionControl;

    public TVersionControl() {
        ptype = "";
    }

    @Override
    protected void buildUrl(int type) {
        mUrl = SellerConstant.DOMIAN_UPDATE;
    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();
        putUrlSubjoin("clientType", clientType);
        putUrlSubjoin("versionNum", versionNum);
        putUrlSubjoin("versionCode", versionCode);
        putUrlSubjoin("pin", pin);
        putUrlSubjoin("requestType", requestType);
        putUrlSubjoin("_charset_", "utf-8");
    }

    @Override
    public boolean responseSuccess() {
        // Gson returns null for an empty body, so such a reply counts as a failure.
        return mIepVersionControl != null;
    }

    @Override
    public void parseData(String data) {
        mIepVersionControl = BaseGson.instance().gson().fromJson(data, IepVersionControl.class);
        // code is forced to 1 after parsing, whatever the reply held.
        code = 1;
    }
}
