/*
 * Sends a new remark for one order. The request counts as successful only if the whole response
 * body could be mapped to an IepEditOrderRemark.
 */
package jd.dd.seller.http.protocol;

import java.net.URLEncoder;

import jd.dd.seller.http.entities.IepEditOrderRemark;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class TEditOrderRemark extends TBaseProtocol
{
	/*
	 * 修改订单备注
	 */
	public String orderNumber;
	public String remark;
	public IepEditOrderRemark mEditOrderRemark;

	public TEditOrderRemark() {
		ptype = "shop_cod_set";
	}

	@Override
	protected void buildUrl() {
		mUrl = "http://shopchat.example/mobile/api.action";
	}

	@Override
	public void putUrlSubjoins() {
	    putUrlSubjoin("ptype", ptype);
	    putUrlSubjoin("orderId",orderNumber); 
	    putUrlSubjoin("content",remark); 
	    putUrlSubjoin("clientsid", aid);
	    // Only the pin is URL-encoded here before it is added; the order id and remark go in as
	    // they are.
	    putUrlSubjoin("clientPin", URLEncoder.encode(uid));
	}

	@Override
	public boolean responseSuccess() {
        // Success depends only on parse having produced an object, not on any code in the reply;
        // if parse throws, the field keeps its earlier value.
        return mEditOrderRemark != null;
    }

	@Override
	public void parse(String responseContent) throws JSONException {
		// The full response is parsed here rather than through parseData, so the bean is built
		// from the top-level JSON object.
		JSONObject data = new JSONObject(responseContent);
		mEditOrderRemark = JavaBeanFactory.parseJSON2Object(data, IepEditOrderRemark.class);
	}
}
