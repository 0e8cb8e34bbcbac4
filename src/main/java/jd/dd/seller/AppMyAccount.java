/*
 * Stores the signed-in account in app preferences: pin, aid and presence as plain values, the
 * password and a network certificate AES-encrypted with the key from JDNDKToolUtil.getKey(). A
 * parallel set of Temp keys holds a copy of the account that getTmpUserInfo reads independently of
 * the main keys. get and getTmpUserInfo return null when no pin is stored, and a password that
 * fails to decrypt comes back as null.
 */
package jd.dd.seller;

import android.content.Context;
import android.text.TextUtils;

import jd.dd.seller.tcp.UserInfo;
import jd.dd.seller.util.AESUtils;
import jd.dd.seller.util.JDNDKToolUtil;

public class AppMyAccount {	
	/**
	 * Removes all four main account keys; the Temp copies and netCert stay.
	 */
	public static void clear(Context context) {
		AppPreference.remove(context, "MyPin");
		AppPreference.remove(context, "MyPwd");
		AppPreference.remove(context, "MyAId");
		AppPreference.remove(context, "MyPresence");
	}
	
	/**
	 * Keeps MyPin and MyPresence, so hasMyInfo becomes false while get still returns a user with
	 * that pin and a null password.
	 */
	public static void clearWhitoutPin(Context context) {
		AppPreference.remove(context, "MyPwd");
		AppPreference.remove(context, "MyAId");
	}
	
	/**
	 * Copies the current main account into the Temp keys; if encryption fails, MyPwdTemp is
	 * written as null. Presence is not copied, because getTmpUserInfo reads the main MyPresence
	 * key.
	 */
	public static void saveTmpUserInfo(Context context) {
		UserInfo mMy = AppMyAccount.get(context);
		String secret = null;
		try {
			secret = AESUtils.encrypt(mMy.pwd, JDNDKToolUtil.getKey());
		} catch(Exception e){
			e.printStackTrace();
		}
		AppPreference.putString(context, "MyPinTemp", mMy.pin);
		AppPreference.putString(context, "MyPwdTemp", secret);
		AppPreference.putString(context, "MyAIdTemp", mMy.aid);
	}
	
	public static void clearTmpUserInfo(Context context) {
		AppPreference.remove(context, "MyPwdTemp");
		AppPreference.remove(context, "MyPinTemp");
		AppPreference.remove(context, "MyAIdTemp");
	}
	
	public static void clearAid(Context context) {
		AppPreference.remove(context, "MyAId");
		AppPreference.remove(context, "MyAIdTemp");
	}
	
	public static UserInfo getTmpUserInfo(Context context) {
		String secret = AppPreference.getString(context, "MyPwdTemp", null);
		String pwd = null;
    	String pin = null;
    	String aid = null;
    	int presence = 0;
    	UserInfo mMy = null;
    	
		if (!TextUtils.isEmpty(secret)) {
			try	{
				pwd = AESUtils.decrypt(secret, JDNDKToolUtil.getKey());									
			} catch(Exception e) {				
			}
		} 
		
		pin = AppPreference.getString(context, "MyPinTemp", null);
		aid = AppPreference.getString(context, "MyAIdTemp", null);
		presence = AppPreference.getInt(context, "MyPresence", 0);
		if (!TextUtils.isEmpty(pin)) {
			mMy = new UserInfo();
			mMy.pin = pin;
			mMy.pwd = pwd;
			mMy.aid = aid;
			mMy.presence = presence;
		}
		
		return mMy;
	}
	
	public static void setAId(Context context, String aid) {
		AppPreference.putString(context, "MyAId", aid);
	}
	
	/**
	 * An empty or null password is written as given, without encryption; a failed encryption
	 * writes null.
	 */
	public static void setPwd(Context context, String pwd) {
		if (!TextUtils.isEmpty(pwd)) {
			String secret = null;
			try {
				secret = AESUtils.encrypt(pwd, JDNDKToolUtil.getKey());
			} catch(Exception e){}
			
			AppPreference.putString(context, "MyPwd", secret);
		} else {
			AppPreference.putString(context, "MyPwd", pwd);
		}
	}
	
	/**
	 * Only checks that both keys exist; the password is not decrypted, so a value that cannot be
	 * decrypted still counts.
	 */
	public static boolean hasMyInfo(Context context) {
		String pin =  AppPreference.getString(context, "MyPin", null);
		String pwd = AppPreference.getString(context, "MyPwd", null);
		return (pin != null && pwd != null);
	}
	
	/**
	 * Encryption runs first inside the try, so if it throws, nothing is written and the previously
	 * stored account stays.
	 */
	public static void put(Context context, UserInfo userInfo) {
	    	String pwd = null;
	    	try {
				pwd = AESUtils.encrypt(userInfo.pwd, JDNDKToolUtil.getKey());
				AppPreference.putString(context, "MyPwd", pwd);
				AppPreference.putString(context, "MyPin", userInfo.pin);
				AppPreference.putString(context, "MyAId", userInfo.aid);
				AppPreference.putInt(context, "MyPresence", userInfo.presence);
	    	}catch(Exception e){}
	}
	
	public static UserInfo get(Context context) {
	    	String secret = AppPreference.getString(context, "MyPwd", null);
	    	String pwd = null;
	    	String pin = null;
	    	String aid = null;
	    	int presence = 0;
	    	UserInfo mMy = null;
	    	
    		if (!TextUtils.isEmpty(secret)) {
				try	{
					pwd = AESUtils.decrypt(secret, JDNDKToolUtil.getKey());									
				} catch(Exception e) {				
				}
			} 
    		
    		pin = AppPreference.getString(context, "MyPin", null);
    		aid = AppPreference.getString(context, "MyAId", null);
    		presence = AppPreference.getInt(context, "MyPresence", 0);
    		if (!TextUtils.isEmpty(pin)) {
    			mMy = new UserInfo();
    			mMy.pin = pin;
    			mMy.pwd = pwd;
    			mMy.aid = aid;
    			mMy.presence = presence;
			}
	    	
		return mMy;
	}
	
	/**
	 * Non-empty values are stored encrypted and empty or null ones as given; unlike setPwd, a
	 * failed encryption writes nothing.
	 */
	public static void putNetCert(Context context, String certStr) {
    	if (!TextUtils.isEmpty(certStr)) {
    		String pwd = null;
			try {
				pwd = AESUtils.encrypt(certStr, JDNDKToolUtil.getKey());
				AppPreference.putString(context, "netCert", pwd);
	    	}catch(Exception e){
	    		
	    	}
		} else {
	    	AppPreference.putString(context, "netCert", certStr);
		}
	}
	
	public static String getNetCert(Context context) {
    	String secret = AppPreference.getString(context, "netCert", null);
    	String certStr = null;
		if (!TextUtils.isEmpty(secret)) {
			try	{
				certStr = AESUtils.decrypt(secret, JDNDKToolUtil.getKey());									
			} catch(Exception e) {				
			}
		} 
		
		return certStr;
	}
	
}
