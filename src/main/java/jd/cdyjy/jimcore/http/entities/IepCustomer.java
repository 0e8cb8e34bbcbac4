/*
 * Gson reads one customer entry into the exposed fields and leaves waiterNickname alone, since it
 * has no @Expose or key; times stay as the server's strings and are not parsed.
 */
package jd.cdyjy.jimcore.http.entities;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A customer in the shop's customer list: who last served them, when, and the mark set on them.
 */
public class IepCustomer implements Serializable {

	@Expose
	@SerializedName("customer")
	public String customer;

	@Expose
	@SerializedName("app")
	public String app;

	/**
	 * 0 none, 1 star, 2 done.
	 */
	@Expose
	@SerializedName("mark")
	public int mark;

	@Expose
	@SerializedName("waiter")
	public String waiter;

	@Expose
	@SerializedName("consultTimeFormat")
	public String consultTimeFormat;

	/**
	 * Not in the reply; filled locally.
	 */
	public String waiterNickname;
}
