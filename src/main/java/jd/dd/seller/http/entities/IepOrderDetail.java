/*
 * Holds one order's detail bound through JSONField keys. It covers id, time, customer name and
 * pin, state code and description, address, phone, remarks, total price, product lines and
 * tracking entries. Product holds id, image, name, link and unit price; Track holds a time,
 * operator and content.
 */
package jd.dd.seller.http.entities;

import java.io.Serializable;
import java.util.List;

import jd.dd.seller.json.lowjson.JSONField;

public class IepOrderDetail implements Serializable {
	/**
	 * The id is a long here, while IepOrder and IepOrderList keep the order id as a String, so
	 * comparing them needs a conversion.
	 */
	@JSONField(fieldName = "orderId")
	public long id;
	
	@JSONField(fieldName = "otime")
	public String time;
	
	@JSONField(fieldName = "customer")
	public String customer;
	
	@JSONField(fieldName = "customerPin")
	public String pin;
	
	@JSONField(fieldName = "order_state")
	public String status;
	
	@JSONField(fieldName = "orStatus")
	public String statusDescription;
	
	@JSONField(fieldName = "osku")
	public List<Product> products;
	
	@JSONField(fieldName = "oaddr")
	public String address;
	
	@JSONField(fieldName = "ophone")
	public String phone;
	
	@JSONField(fieldName = "oremarks")
	public String remark;
	
	@JSONField(fieldName = "oprice")
	public double price;
	
	@JSONField(fieldName = "otracks")
	public List<Track> tracks;
	
	public static class Track implements Serializable{
		@JSONField(fieldName = "opTime")
		public String time;

		@JSONField(fieldName = "operator")
		public String operator;

		@JSONField(fieldName = "content")
		public String content;
	}
	
	public static class Product implements Serializable{
		@JSONField(fieldName = "pid")
		public long id;

		@JSONField(fieldName = "imgUrl")
		public String image;

		@JSONField(fieldName = "goodsName")
		public String name;
		
		@JSONField(fieldName = "plink")
		public String link;
		
		@JSONField(fieldName = "singlePrice")
		public double price;
	}
}
