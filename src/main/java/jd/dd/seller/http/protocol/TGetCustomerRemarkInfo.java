/*
 * Loads the remark record kept for one customer pin from the shop chat endpoint. parse is
 * overridden, so the whole reply is read here, and only a reply whose code is 1 is mapped onto
 * customerRemarkInfo.
 */
package jd.dd.seller.http.protocol;

import jd.dd.seller.http.entities.IepCustomerRemarkInfo;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONException;

public class TGetCustomerRemarkInfo extends TBaseProtocol
{
    public String customPin;

    public IepCustomerRemarkInfo customerRemarkInfo;

    public TGetCustomerRemarkInfo() {
        ptype = "shop_crm_get";
    }

    @Override
    protected void buildUrl() {
        mUrl = "http://shopchat.example/mobile/api.action";
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("ptype", ptype);
        putUrlSubjoin("clientsid", aid); 
        putUrlSubjoin("clientPin", uid);
        putUrlSubjoin("customer",customPin);
    }

    @Override
    public void parse(String responseContent) throws JSONException {
        JSONObjectProxy data = new JSONObjectProxy(responseContent);
        //code  1：成功
        if (data != null && data.getInt("code") == 1) {
            customerRemarkInfo = JavaBeanFactory.parseJSON2Object(data, IepCustomerRemarkInfo.class);
            // The inherited code is set from the mapped bean only on this branch; for any other
            // code value, both customerRemarkInfo and code keep whatever they held before.
            code = customerRemarkInfo.code;
        }
    }
}
