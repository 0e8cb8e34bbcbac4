/*
 * Holds one shop order: id, status, time, price, customer, pay type, order type name, mark and
 * image as strings, plus its IepProduct lines. The mark key fills remark, and orderTypeName fills
 * orderType.
 */
package jd.dd.seller.http.entities;

import java.util.ArrayList;

import jd.dd.seller.json.lowjson.JSONField;

public class IepShopOrder {
	@JSONField(fieldName = "orderid")
	public String orderId;
	
	@JSONField(fieldName = "status")
	public String status;
	
	@JSONField(fieldName = "time")
	public String time;
	
	@JSONField(fieldName = "orderprice")
	public String orderPrice;
	
	@JSONField(fieldName = "customer")
	public String customer;
	
	@JSONField(fieldName = "paytype")
	public String payType;
	
	@JSONField(fieldName = "orderTypeName")
	public String orderType;
	
	@JSONField(fieldName = "mark")
	public String remark;
	
	@JSONField(fieldName = "img")
	public String img;
	
	@JSONField(fieldName = "products")
	public ArrayList<IepProduct> products;
}
