/*
 * Gson reads code, ptype and level of a mark reply; unlike most entities here, this one is not
 * Serializable.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of a customer mark request.
 */
public class IepCustomerMark{
	@Expose
	@SerializedName("code")
	public int code;
	
	@Expose
	@SerializedName("ptype")
	public String ptype;
	
	@Expose
	@SerializedName("level")
	public int level;
}
