/*
 * Gson fills the exposed fields of one product; desc is private and read through getDesc, so
 * outside code only reads it. All prices, price and price3, stay strings.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A product inside a shop order.
 */
public class IepProduct {
	@Expose
	@SerializedName("name")
	public String name;
	
	@Expose
	@SerializedName("url")
	public String url;
	
	@Expose
	@SerializedName("imgurl")
	public String imgurl;
	
	@Expose
	@SerializedName("id")
	public long id;
	
	@Expose
	@SerializedName("price")
	public String price;
	
	@Expose
	@SerializedName("pid")
	public String pid;
	
	@Expose
	@SerializedName("price3")
	public String price3;
	
	@Expose
	@SerializedName("desc")
	private String desc;
	
	public String getDesc() {
		return desc;
	}
	
}
