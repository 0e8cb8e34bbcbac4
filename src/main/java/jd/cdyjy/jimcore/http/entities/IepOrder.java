/*
 * Gson reads one order summary into public fields; orderprice stays a string, so any arithmetic
 * needs parsing first, and missing keys leave null or 0.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Summary of one order: id, image, time and price.
 */
public class IepOrder {
	@Expose
	@SerializedName("orderid")
	public String orderId;
	
	@Expose
	@SerializedName("img")
	public String img;
	
	@Expose
	@SerializedName("time")
	public String time;
	
	/**
	 * Order time in milliseconds; TOrder formats it into time.
	 */
	@Expose
	@SerializedName("timeLong")
	public long timeLong;
	
	@Expose
	@SerializedName("orderprice")
	public String orderPrice;
}
