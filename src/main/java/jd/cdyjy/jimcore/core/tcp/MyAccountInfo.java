package jd.cdyjy.jimcore.core.tcp;

import android.text.TextUtils;

import jd.cdyjy.commonlib.JDNDKToolUtil;
import jd.cdyjy.jimcore.core.utils.AESUtils;
import jd.cdyjy.jimcore.tools.CorePrefUtils;

/**
 * Stores the current login in preferences; the password and certificate are kept AES-encrypted
 * with the key from JDNDKToolUtil.
 */
public class MyAccountInfo {	
	public static void clear() {
		CorePrefUtils.remove("MyPin");
		CorePrefUtils.remove("MyPwd");
		CorePrefUtils.remove("MyAId");
		CorePrefUtils.remove("MyPresence");
	}
	
	/**
	 * Keeps MyPin and MyPresence so the account can be prefilled while a fresh login is still
	 * required.
	 */
	public static void clearWithoutPin() {
		CorePrefUtils.remove("MyPwd");
		CorePrefUtils.remove("MyAId");
	}
	
	/**
	 * Copies the current login into the Temp keys; get() must return an account, and a failed
	 * encryption stores a null password.
	 */
	public static void saveTmpUserInfo() {
		UserInfo mMy = MyAccountInfo.get();
		String secret = null;
		try {
			secret = AESUtils.encrypt(mMy.pwd, JDNDKToolUtil.getTimlineKey());
		} catch(Exception e){
			e.printStackTrace();
		}
		CorePrefUtils.putString("MyPinTemp", mMy.pin);
		CorePrefUtils.putString("MyPwdTemp", secret);
		CorePrefUtils.putString("MyAIdTemp", mMy.aid);
	}
	
	public static void clearTmpUserInfo() {
		CorePrefUtils.remove("MyPwdTemp");
		CorePrefUtils.remove("MyPinTemp");
		CorePrefUtils.remove("MyAIdTemp");
	}
	
	public static void clearAidAndPwd() {
		CorePrefUtils.remove("MyPwd");
		CorePrefUtils.remove("MyAId");
	}

	public static void clearAid() {
		CorePrefUtils.remove("MyAId");
		CorePrefUtils.remove("MyAIdTemp");
	}
	
	/**
	 * Returns null when no temp pin is stored; a missing or undecryptable password leaves pwd
	 * null. Presence comes from the main key, not a Temp one.
	 */
	public static UserInfo getTmpUserInfo() {
		String secret = CorePrefUtils.getString("MyPwdTemp", null);
		String pwd = null;
    	String pin = null;
    	String aid = null;
    	int presence = 0;
    	UserInfo mMy = null;
    	
		if (!TextUtils.isEmpty(secret)) {
			try	{
				pwd = AESUtils.decrypt(secret, JDNDKToolUtil.getTimlineKey());									
			} catch(Exception e) {				
			}
		} 
		
		pin = CorePrefUtils.getString("MyPinTemp", null);
		aid = CorePrefUtils.getString("MyAIdTemp", null);
		presence = CorePrefUtils.getInt("MyPresence", 0);
		if (!TextUtils.isEmpty(pin)) {
			mMy = new UserInfo();
			mMy.pin = pin;
			mMy.pwd = pwd;
			mMy.aid = aid;
			mMy.status = presence;
		}
		
		return mMy;
	}
	
	public static void setAId(String aid) {
		CorePrefUtils.putString("MyAId", aid);
	}
	
	/**
	 * Empty or null passwords are stored as given, unencrypted; a failed encryption stores null.
	 */
	public static void setPwd(String pwd) {
		if (!TextUtils.isEmpty(pwd)) {
			String secret = null;
			try {
				secret = AESUtils.encrypt(pwd, JDNDKToolUtil.getTimlineKey());
			} catch(Exception e){}
			
			CorePrefUtils.putString("MyPwd", secret);
		} else {
			CorePrefUtils.putString("MyPwd", pwd);
		}
	}
	
	/**
	 * Checks only that both keys exist, not that the password decrypts.
	 */
	public static boolean hasMyInfo() {
		String pin =  CorePrefUtils.getString("MyPin", null);
		String pwd = CorePrefUtils.getString("MyPwd", null);
		return (pin != null && pwd != null);
	}
	
	/**
	 * Any encryption failure skips all four writes, so the stored account stays as it was.
	 */
	public static void put(UserInfo userInfo) {
	    	String pwd = null;
	    	try {
				pwd = AESUtils.encrypt(userInfo.pwd, JDNDKToolUtil.getTimlineKey());
				CorePrefUtils.putString("MyPwd", pwd);
				CorePrefUtils.putString("MyPin", userInfo.pin);
				CorePrefUtils.putString("MyAId", userInfo.aid);
				CorePrefUtils.putInt("MyPresence", userInfo.status);
	    	}catch(Exception e){}
	}
	
	/**
	 * Null when no pin is stored; the password is null when absent or when decryption fails.
	 */
	public static UserInfo get() {
	    	String secret = CorePrefUtils.getString("MyPwd", null);
	    	String pwd = null;
	    	String pin = null;
	    	String aid = null;
	    	int presence = 0;
	    	UserInfo mMy = null;
	    	
    		if (!TextUtils.isEmpty(secret)) {
				try	{
					pwd = AESUtils.decrypt(secret, JDNDKToolUtil.getTimlineKey());									
				} catch(Exception e) {				
				}
			} 
    		
    		pin = CorePrefUtils.getString("MyPin", null);
    		aid = CorePrefUtils.getString("MyAId", null);
    		presence = CorePrefUtils.getInt("MyPresence", 0);
    		if (!TextUtils.isEmpty(pin)) {
    			mMy = new UserInfo();
    			mMy.setPin(pin);
    			mMy.pwd = pwd;
    			mMy.aid = aid;
    			mMy.status = presence;
			}
	    	
		return mMy;
	}
	
	/**
	 * Empty input is stored as is; a failed encryption leaves the old value in place.
	 */
	public static void putNetCert(String certStr) {
    	if (!TextUtils.isEmpty(certStr)) {
    		String pwd = null;
			try {
				pwd = AESUtils.encrypt(certStr, JDNDKToolUtil.getTimlineKey());
				CorePrefUtils.putString("netCert", pwd);
	    	}catch(Exception e){
	    		
	    	}
		} else {
	    	CorePrefUtils.putString("netCert", certStr);
		}
	}
	
	public static String getNetCert() {
    	String secret = CorePrefUtils.getString("netCert", null);
    	String certStr = null;
		if (!TextUtils.isEmpty(secret)) {
			try	{
				certStr = AESUtils.decrypt(secret, JDNDKToolUtil.getTimlineKey());									
			} catch(Exception e) {				
			}
		} 
		
		return certStr;
	}
	
}
