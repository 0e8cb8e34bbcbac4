/*
 * Requests one product's details by pid and keeps the parsed reply. buildUrl sets the product-info
 * endpoint, putUrlSubjoins adds the query parameters, and parseData turns the response text into
 * mProductData.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepProduct;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

public class TProduct extends TUidProtocol {

    public long pid;
    /**
     * clientPin and clientAid take the account values when the object is built. putUrlSubjoins
     * reads AppConfig again instead of these fields, so these fields are not what gets sent.
     */
    public String clientPin = AppConfig.getInst().getUid();
    public String clientAid = AppConfig.getInst().getAid();
    
    public IepProduct mProductData;
    
    public TProduct() {
        ptype = "product.getProduct2";
    }

    @Override
    protected void buildUrl(int scene) {
        mUrl = SellerConstant.GET_PRODUCTINFO_BY_PID;
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("ptype", "product.getProduct2");
        putUrlSubjoin("_token_", AppConfig.getInst().getAid());
        putUrlSubjoin("_pin_", AppConfig.getInst().getUid());
        putUrlSubjoin("clientType", "android");
        // pid is 0 when it was never set, and that 0 is sent as is.
        putUrlSubjoin("pid", pid);
    }

    @Override
    public void parseData(String data) {
        mProductData = BaseGson.instance().gson().fromJson(data, IepProduct.class);
    }
}
