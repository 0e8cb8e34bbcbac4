/*
 * Holds one order summary: id, image, time and price, all strings bound through JSONField keys.
 */
package jd.dd.seller.http.entities;

import jd.dd.seller.json.lowjson.JSONField;

public class IepOrder {
	@JSONField(fieldName = "orderid")
	public String orderId;
	
	@JSONField(fieldName = "img")
	public String img;
	
	@JSONField(fieldName = "time")
	public String time;
	
	@JSONField(fieldName = "orderprice")
	public String orderPrice;
}
