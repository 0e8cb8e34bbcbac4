/*
 * Counts usage events in a private SharedPreferences file under eight numbered keys and uploads
 * them in one batch request. The static set methods add to a key's stored count; putUrlSubjoins
 * packs all eight counts into one JSON object sent as the log parameter. A successful reply wipes
 * the file so counting restarts from zero, and when every count is zero no log is attached.
 */
package jd.dd.seller.http.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import jd.dd.seller.AppConfig;
import jd.dd.seller.json.JSONObjectProxy;

import org.json.JSONException;

/**
 * 埋点上传
 */
public class TAppLogBatch extends TBaseProtocol
{

	public String	log;
	
	//命名空间
	private static	String	preferences_buried_point_data = "__timline_buried_point_data__";	//埋点sp文件名称
	
	public TAppLogBatch() 
	{
		ptype = "iep_app_log_batch";
	}
	
	@Override
	protected void buildUrl() 
	{
		mUrl = "http://" + AppConfig.getInst().mConnectHost + ":80/seller/api.action";
	}
	
	@Override
	public void putUrlSubjoins() {
		// Keeps the base ptype, uid and aid parameters before adding the log.
		super.putUrlSubjoins();
		JSONObjectProxy jsonObjectProxy = makeJsonObjectProxy();
		// Null when no count is above zero or building the JSON failed, and then the request
		// carries no log parameter.
		if(jsonObjectProxy != null)
		{
			putUrlSubjoin("log", jsonObjectProxy.toString());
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
			// Counts are wiped only after a reply with code 1 and no transport error, so a failed
			// upload keeps them for the next batch.
			if (responseSuccess()) {
				clear();
			}
		}
	}
	
	
	//----------------------------------------------------------//
	public static void setClick_exit(Context context,int click_exit)
	{
		// Adds click_exit to the count stored under 201, but when the stored count is zero or less
		// the value replaces it: stored 3 plus 2 gives 5, stored -1 plus 2 gives 2. The seven set
		// methods below apply the same rule to keys 202 to 208.
		int count = getInt(context,"201",0);
		
		if(count > 0)
		{
			putInt(context, "201",count + click_exit);
		}
		else
		{
			putInt(context, "201",click_exit);

		}
	}
	
	public static void setAudio_msg(Context context,int audio_msg)
	{
		int count = getInt(context,"202",0);
		
		if(count > 0)
		{
			putInt(context, "202",count + audio_msg);
		}
		else
		{
			putInt(context, "202",audio_msg);

		}
	}
	
	public static void setPicture_msg(Context context,int picture_msg)
	{
		int count = getInt(context,"203",0);
		
		if(count > 0)
		{
			putInt(context, "203",count + picture_msg);
		}
		else
		{
			putInt(context, "203",picture_msg);

		}
	}
	
	public static void setCreate_chat(Context context,int create_chat)
	{
		int count = getInt(context,"204",0);
		
		if(count > 0)
		{
			putInt(context, "204",count + create_chat);
		}
		else
		{
			putInt(context, "204",create_chat);

		}
	}
	

	public static void setAdd_contact(Context context,int add_contact)
	{
		int count = getInt(context,"205",0);
		
		if(count > 0)
		{
			putInt(context, "205",count + add_contact);
		}
		else
		{
			putInt(context, "205",add_contact);

		}
	}
	
	public static void setPhoto_share(Context context,int photo_share)
	{
		int count = getInt(context,"206",0);
		
		if(count > 0)
		{
			putInt(context, "206",count + photo_share);
		}
		else
		{
			putInt(context, "206",photo_share);

		}
	}
	
	public static void setMsg_roam(Context context,int msg_roam)
	{
		int count = getInt(context,"207",0);
		
		if(count > 0)
		{
			putInt(context, "207",count + msg_roam);
		}
		else
		{
			putInt(context, "207",msg_roam);

		}
	}
	
	public static void setGesture_pwd(Context context,int gesture_pwd)
	{
		int count = getInt(context,"208",0);
		
		if(count > 0)
		{
			putInt(context, "208",count + gesture_pwd);
		}
		else
		{
			putInt(context, "208",gesture_pwd);
		}
	}
	
	/**
	 * 将int类型写入sp
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putInt(Context context, String key, int value)
	{
		// commit writes synchronously, so the new count is on disk before this returns.
		SharedPreferences.Editor editor = context.getSharedPreferences(preferences_buried_point_data,Context.MODE_PRIVATE).edit();
			editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * 将结果从sp中取出
	 * @param context
	 * @return
	 */
	public static int getInt(Context context, String key,int defaultValue)
	{
		// Gives defaultValue when the key has never been written or was cleared; every caller here
		// passes 0.
		return context.getSharedPreferences(preferences_buried_point_data,Context.MODE_PRIVATE).getInt(key,defaultValue);
	}
	
	/**
	 * 批量清除sp数据
	 */
	private void clear()
	{	
		// Uses the application context because no Context is passed in; the clear removes every
		// key in the file, not only the eight counters.
		Context context = AppConfig.getInst().mAppContext;
		SharedPreferences.Editor editor = context.getSharedPreferences(preferences_buried_point_data,Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
	
	public JSONObjectProxy makeJsonObjectProxy()
	{	
		Context context = AppConfig.getInst().mAppContext;
		JSONObjectProxy jsonObjectProxy = new JSONObjectProxy();
		
		// have counts the keys whose value is above zero, while every key is still written, zeros
		// included: counts 3 for 201 and 0 for the rest give {"201":3,"202":0,...} with have 1.
		int have = 0;
		try {
			int i = getInt(context,"201",0);
			if(i > 0)
				have ++;
			jsonObjectProxy.put("201",i);
			
			i = getInt(context,"202",0);
			if(i > 0)
				have ++;
			jsonObjectProxy.put("202",i);
			
			i = getInt(context,"203",0);
			if(i > 0)
				have ++;
			jsonObjectProxy.put("203",i);
			
			i = getInt(context,"204",0);
			if(i > 0)
				have ++;
			jsonObjectProxy.put("204",i);
			
			i = getInt(context,"205",0);
			if(i > 0)
				have ++;
			jsonObjectProxy.put("205",i);
			
			i = getInt(context,"206",0);
			if(i > 0)
				have ++;
			jsonObjectProxy.put("206",i);
			
			i = getInt(context,"207",0);
			if(i > 0)
				have ++;
			jsonObjectProxy.put("207",i);
			
			i = getInt(context,"208",0);
			if(i > 0)
				have ++;
			jsonObjectProxy.put("208",i);
			
			if(have == 0)	//8个点全都不存在
				jsonObjectProxy = null;
		} catch (JSONException e) {
			// On a JSON error the stored counts are wiped too, so the next batch starts from zero
			// instead of retrying the same data.
			clear();
			jsonObjectProxy = null;
			e.printStackTrace();
		}
		
		return jsonObjectProxy;
	}
}
