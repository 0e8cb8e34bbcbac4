/*
 * Gson reads code from code and resultCode from s_code, plus level and ptype; either code stays 0
 * when its key is absent.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of an order remark edit. The s_code key is kept apart from code.
 */
public class IepEditOrderRemark {
	@Expose
	@SerializedName("code")
	public int code;

	@Expose
	@SerializedName("s_code")
	public int resultCode;
	
	@Expose
	@SerializedName("level")
	public int level;
	
	@Expose
	@SerializedName("ptype")
	public String ptype;
}
