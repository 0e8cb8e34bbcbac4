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
		super.putUrlSubjoins();
		JSONObjectProxy jsonObjectProxy = makeJsonObjectProxy();
		if(jsonObjectProxy != null)
		{
			String ss = jsonObjectProxy.toString();
			putUrlSubjoin("log", ss);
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
			if (responseSuccess()) {
				clear();
			}
		}
	}
	
	
	//----------------------------------------------------------//
	public static void setClick_exit(Context paramContext,int click_exit)
	{
		int count = getInt(paramContext,"201",0);
		
		if(count > 0)
		{
			putInt(paramContext, "201",count + click_exit);
		}
		else
		{
			putInt(paramContext, "201",click_exit);

		}
	}
	
	public static void setAudio_msg(Context paramContext,int audio_msg)
	{
		int count = getInt(paramContext,"202",0);
		
		if(count > 0)
		{
			putInt(paramContext, "202",count + audio_msg);
		}
		else
		{
			putInt(paramContext, "202",audio_msg);

		}
	}
	
	public static void setPicture_msg(Context paramContext,int picture_msg)
	{
		int count = getInt(paramContext,"203",0);
		
		if(count > 0)
		{
			putInt(paramContext, "203",count + picture_msg);
		}
		else
		{
			putInt(paramContext, "203",picture_msg);

		}
	}
	
	public static void setCreate_chat(Context paramContext,int create_chat)
	{
		int count = getInt(paramContext,"204",0);
		
		if(count > 0)
		{
			putInt(paramContext, "204",count + create_chat);
		}
		else
		{
			putInt(paramContext, "204",create_chat);

		}
	}
	

	public static void setAdd_contact(Context paramContext,int add_contact)
	{
		int count = getInt(paramContext,"205",0);
		
		if(count > 0)
		{
			putInt(paramContext, "205",count + add_contact);
		}
		else
		{
			putInt(paramContext, "205",add_contact);

		}
	}
	
	public static void setPhoto_share(Context paramContext,int photo_share)
	{
		int count = getInt(paramContext,"206",0);
		
		if(count > 0)
		{
			putInt(paramContext, "206",count + photo_share);
		}
		else
		{
			putInt(paramContext, "206",photo_share);

		}
	}
	
	public static void setMsg_roam(Context paramContext,int msg_roam)
	{
		int count = getInt(paramContext,"207",0);
		
		if(count > 0)
		{
			putInt(paramContext, "207",count + msg_roam);
		}
		else
		{
			putInt(paramContext, "207",msg_roam);

		}
	}
	
	public static void setGesture_pwd(Context paramContext,int gesture_pwd)
	{
		int count = getInt(paramContext,"208",0);
		
		if(count > 0)
		{
			putInt(paramContext, "208",count + gesture_pwd);
		}
		else
		{
			putInt(paramContext, "208",gesture_pwd);
		}
	}
	
	/**
	 * 将int类型写入sp
	 * @param paramContext
	 * @param key
	 * @param value
	 */
	public static void putInt(Context paramContext, String key, int value)
	{
		SharedPreferences.Editor localEditor = paramContext.getSharedPreferences(preferences_buried_point_data,0).edit();
			localEditor.putInt(key, value);
		localEditor.commit();
	}

	/**
	 * 将结果从sp中取出
	 * @param paramContext
	 * @return
	 */
	public static int getInt(Context paramContext, String key,int defaultValue)
	{
		return paramContext.getSharedPreferences(preferences_buried_point_data,0).getInt(key,defaultValue);
	}
	
	/**
	 * 批量清除sp数据
	 */
	private void clear()
	{	
		Context paramContext = AppConfig.getInst().mAppContext;
		SharedPreferences.Editor localEditor = paramContext.getSharedPreferences(preferences_buried_point_data,0).edit();
		localEditor.clear();
		localEditor.commit();
	}
	
	public JSONObjectProxy makeJsonObjectProxy()
	{	
		Context paramContext = AppConfig.getInst().mAppContext;
		JSONObjectProxy jsonObjectProxy = new JSONObjectProxy();
		
		int have = 0;
		try {
			int i = getInt(paramContext,"201",0);
			if(i > 0)
				have ++;
			jsonObjectProxy.put("201",i);
			
			i = getInt(paramContext,"202",0);
			if(i > 0)
				have ++;
			jsonObjectProxy.put("202",i);
			
			i = getInt(paramContext,"203",0);
			if(i > 0)
				have ++;
			jsonObjectProxy.put("203",i);
			
			i = getInt(paramContext,"204",0);
			if(i > 0)
				have ++;
			jsonObjectProxy.put("204",i);
			
			i = getInt(paramContext,"205",0);
			if(i > 0)
				have ++;
			jsonObjectProxy.put("205",i);
			
			i = getInt(paramContext,"206",0);
			if(i > 0)
				have ++;
			jsonObjectProxy.put("206",i);
			
			i = getInt(paramContext,"207",0);
			if(i > 0)
				have ++;
			jsonObjectProxy.put("207",i);
			
			i = getInt(paramContext,"208",0);
			if(i > 0)
				have ++;
			jsonObjectProxy.put("208",i);
			
			if(have == 0)	//8个点全都不存在
				jsonObjectProxy = null;
		} catch (JSONException e) {
			clear();
			jsonObjectProxy = null;
			e.printStackTrace();
		}
		
		return jsonObjectProxy;
	}
}
