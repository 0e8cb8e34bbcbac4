/*
 * Submits feedback text and a contact phone number to the shop chat endpoint, together with a
 * fixed appId and appName that identify this client.
 */
package jd.dd.seller.http.protocol;

public class TFeedback extends TBaseProtocol {
	/*
	 *提交反馈
	 */
	public String content;
	public String phone;

	@Override
	protected void buildUrl() {
		mUrl = "http://shopchat.example/mobile/api.action";
	}

	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("ptype", "shop_fb");
		putUrlSubjoin("clientsid", aid);
		putUrlSubjoin("clientPin", uid);
	    putUrlSubjoin("content",content);
	    putUrlSubjoin("lphone",phone);
	    
	    putUrlSubjoin("appId", "2");
	    putUrlSubjoin("appName", "seller_android");
	}
}
