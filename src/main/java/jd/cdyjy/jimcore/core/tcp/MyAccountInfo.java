/*
 * Persists one login under four preference keys: the pin, the encrypted password, the aid and a
 * presence int. put writes them from a UserInfo, get rebuilds a UserInfo from them, and the clear
 * methods remove either all keys or only the password and aid. Encryption and decryption both take
 * their key from the same native helper, so a stored password decrypts only with that key.
 */
package jd.cdyjy.jimcore.core.tcp;

import android.text.TextUtils;

import jd.cdyjy.commonlib.JDNDKToolUtil;
import jd.cdyjy.jimcore.core.utils.AESUtils;
import jd.cdyjy.jimcore.tools.CorePrefUtils;

/**
 * Stores the current login in preferences; the password is kept AES-encrypted with the key from
 * JDNDKToolUtil.
 */
public class MyAccountInfo {	
	/**
	 * Removes all four keys, so a later get returns null.
	 */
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
	 * Removes the same two keys as clearWithoutPin.
	 */
	public static void clearAidAndPwd() {
		CorePrefUtils.remove("MyPwd");
		CorePrefUtils.remove("MyAId");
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
	    	
    		// An empty or absent secret leaves pwd null, and decryption is not attempted.
    		if (!TextUtils.isEmpty(secret)) {
				try	{
					pwd = AESUtils.decrypt(secret, JDNDKToolUtil.getTimlineKey());									
				} catch(Exception e) {				
				}
			} 
    		
    		pin = CorePrefUtils.getString("MyPin", null);
    		aid = CorePrefUtils.getString("MyAId", null);
    		presence = CorePrefUtils.getInt("MyPresence", 0);
    		// The pin alone decides whether an account exists. With a pin but no password, a
    		// UserInfo with a null pwd is still returned, which hasMyInfo would report as false.
    		if (!TextUtils.isEmpty(pin)) {
    			mMy = new UserInfo();
    			mMy.setPin(pin);
    			mMy.pwd = pwd;
    			mMy.aid = aid;
    			mMy.status = presence;
			}
	    	
		return mMy;
	}
	
}
