/*
 * Base for requests to the seller API. Subclasses set ptype and their own fields; the runner forms
 * the URL through buildUrl and putUrlSubjoins, then passes the reply text to parse. parse reads
 * code and msg and hands the body to parseData: the body object itself, or the whole reply when
 * body is an array. A successful reply may then be cached under a key built from the URL
 * parameters. Success means no transport error and a code of exactly 1.
 */
package jd.dd.seller.http.protocol;

import android.text.TextUtils;

import jd.dd.seller.AppConfig;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.json.JSONArrayPoxy;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.monitor.ProtocolRecorder;
import jd.dd.seller.util.cache.StringCacheHelper;

import org.json.JSONException;

/**
 * 协议基类
 */
public class TBaseProtocol extends HttpTaskRunner {
	/** 手机网络错误 **/
	public static final int ERROR_INTERNAL_NET_WORK = 112;
	/*请求参数*/
	public String uid;// 用户pin、clientPin
	public String ptype;// 请求类型，英文要小写
	public String aid;// 商家id或者客服id--加密
	/*返回参数*/
	public int code;// 返回的Code
	public String msg;// 返回的描述信息

	public TBaseProtocol() {
		this.mMethod = "GET";
	}

	@Override
	protected void buildUrl() {
		mUrl = String.format("http://%s/seller/api?",
				AppConfig.getInst().mConnectHost);
	}
	
	public boolean responseSuccess() {
		// Needs mOpCode 0 from the runner and a reply code of exactly 1; -1 after reset, a missing
		// code or any other value fails.
		return (mOpCode == 0 && 1 == code);
	}

	@Override
	public void reset() {
		super.reset();
		// -1 never equals 1, so a reused request does not read as successful before a new reply is
		// parsed.
		this.code = -1;
		this.msg = null;
	}
	@Override
	public void putUrlSubjoins() {
		// ptype and aid are added only when non-empty, while uid is added unconditionally.
		if (!TextUtils.isEmpty(ptype)) {
			putUrlSubjoin("ptype", ptype);
		}
		putUrlSubjoin("uid", uid);
		if(!TextUtils.isEmpty(aid))
		{
			putUrlSubjoin("aid", aid);
		}
	}
	
	@Override
	public void parse(String responseContent) throws JSONException {
		if (!TextUtils.isEmpty(responseContent)) {
			JSONObjectProxy obj = new JSONObjectProxy(responseContent);
			try {
				this.code = obj.getInt("code");
			} catch (Exception ex) {
				this.code = -1;
			}
			try {
				this.msg = obj.getString("msg");
			} catch (Exception ex) {
				this.msg = null;
			}
			try {
				// An object body goes to parseData as it is; an array body makes parseData receive
				// the whole reply, so the subclass reads the array by its key.
				JSONObjectProxy data = obj.getJSONObjectOrNull("body");
				if (data != null) {
					parseData(data);
				} else {
					JSONArrayPoxy data2 = obj.getJSONArrayOrNull("body");
					if (data2 != null) {
						parseData(obj);
					}
				}
			} catch (Exception e) {
				// Any failure in parseData is caught here and routed to parseExceptVariablesData,
				// and code and msg keep the values already read.
				parseExceptVariablesData();
			}
			// Only successful replies are cached, and only when mWhetherCache is on.
			if (mWhetherCache && responseSuccess())
				StringCacheHelper.putString(AppConfig.getInst().mAppContext, makeCacheFileName(),
						responseContent);
		}
	}

	public void parseData(JSONObjectProxy data) throws JSONException {
	}

	public void parseExceptVariablesData()
	{
	}

	/** 
	* 数据流量统计，一个url记一次
	*/
	@Override
	public void computerFlow() {
		// Saves the sizes and captured HTTP text for one exchange, then clears httpProtocolBuffer
		// so the same exchange is not saved twice.
		if (ProtocolRecorder.record && null != httpProtocolBuffer) {
			String type = ptype;
			// ctype, when set, is logged in place of ptype.
			if (null != ctype) {
				type = ctype;
			}
			try {
				JSONObjectProxy jsonObject = new JSONObjectProxy();
				jsonObject.put("type", type);
				jsonObject.put("method", mMethod);
				jsonObject.put("requestHeaderSize", requestHeaderSize);// 请求头的大小
				jsonObject.put("postDateSize", postDateSize);// Post数据流量大小
				jsonObject.put("responseHeaderSize", responseHeaderSize);// 响应头的大小
				jsonObject.put("responseContentSize", responseContentSize); // 返回数据大小
				jsonObject.put("http", httpProtocolBuffer.toString());
				ProtocolRecorder
						.save(AppConfig.getInst().mAppContext, ProtocolRecorder
								.formatHttpFileName(), jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			httpProtocolBuffer = null;
		}
	}
	
	@Override
	protected String makeCacheFileName()
	{
		String type = ptype;
		if (null != ctype) {
			type = ctype;
		}
		// The key is the parameter string with the cert and aid pairs removed, prefixed by type
		// and by the user's pin when known: pin p1, type c_status and params
		// ptype=c_status&u=x&aid=9 give p1_c_status_ptype=c_status&u=x.
		String tmp = urlSubjoin();
		tmp = removeVariablyKey(tmp);
		if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(tmp)) {
			if (AppConfig.getInst().mMy != null &&  !TextUtils.isEmpty(AppConfig.getInst().mMy.pin)) {
				return String.format("%s_%s_%s", AppConfig.getInst().mMy.pin, type, tmp);
			} else {
				return String.format("%s_%s", type, tmp);
			}
		}
		// No cache key when type is empty or no parameters remain.
		return null;
	}
	
	/** 将可变的key去掉 */
	private String removeVariablyKey(String value) {
		if (!TextUtils.isEmpty(value)) {
			String[] vals = value.split("&");
			if (vals != null) {
				StringBuffer sb = new StringBuffer();
				for (String string : vals) {
					// Drops the cert and aid pairs, which the Javadoc marks as variable, so the
					// same request keeps mapping to one cache entry.
					if (!string.startsWith("cert=") && !string.startsWith("aid=")) {
						sb.append(string).append("&");
					}
				}
				// Removes the trailing & left by the loop; if every pair was dropped the result is
				// empty, and makeCacheFileName then returns null.
				if (sb.length() > 0)
					sb.deleteCharAt(sb.length() - 1);
				return sb.toString();
			}
		}
		return null;
	}
}
