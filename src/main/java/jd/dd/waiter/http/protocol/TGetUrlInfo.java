/*
 * Looks up information about a single URL and stores it as a TbUrlInfo. The url field is the only
 * request parameter, so it must be set first.
 */
package jd.dd.waiter.http.protocol;

import com.google.gson.JsonSyntaxException;

import jd.cdyjy.jimcore.db.dbtable.TbUrlInfo;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

public class TGetUrlInfo extends TUidProtocol {
	public TbUrlInfo mUrlInfo;
	public String url;

	@Override
	protected void buildUrl(int idx) {
		mUrl = SellerConstant.HTTP_URL_INFO;
	}

	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("url", url);
	}

	@Override
	public boolean responseSuccess() {
		// Success means only that the response parsed into a non-null object.
		if(mUrlInfo != null){
			return true;
		}
		return false;
	}

	@Override
	public void parseExceptVariablesData(String responseContent) {
		try {
			mUrlInfo = BaseGson.instance().gson().fromJson(responseContent, TbUrlInfo.class);
			if (mUrlInfo != null) {
				// Sets the base protocol's code to 1 after a successful parse. A parse failure or
				// a null result leaves code untouched.
				code = 1;
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}
}
