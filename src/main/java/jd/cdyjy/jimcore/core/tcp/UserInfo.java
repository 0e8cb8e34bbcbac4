/*
 * A serializable record of the logged-in user's credentials, tokens and account settings.
 */
package jd.cdyjy.jimcore.core.tcp;

import java.io.Serializable;

public final class UserInfo implements Serializable {
	private static final long serialVersionUID = -473506597581815279L;
	public String otherPin;
	public String pin = "";// 此处为小写
	public String pinOrigailly;// 此处为原始拼写(登录时用的PIN拼写)
	public int status;
	public String pwd;
	public int loginTokenCode;
	public String loginToken;
	public String sstoken;
	public String svt;
	public String aid;
	
	public int userKind;
	public String waiterType;
	public String waiterLevel;
	public int switchApp;
	public String loginTokenErr;

	/**
	 * A null argument throws NullPointerException from toLowerCase; the conversion uses the
	 * default locale.
	 */
	public void setPin(String p) {
		this.pinOrigailly = p;
		this.pin = p.toLowerCase();
	}

	@Override
	public String toString() {
		String r = String.format(
				"pin=[%s] # pwd=[%s] # sstoken=[%s] # aid=[%s]",
				pin,
				pwd != null ? "not null" : "null",
				sstoken != null ? "not null" : "null", aid);
		return r;
	}
}
