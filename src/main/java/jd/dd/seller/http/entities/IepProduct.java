/*
 * Holds a product's name, url, image url, long id and string price; IepShopOrder keeps a list of
 * these.
 */
package jd.dd.seller.http.entities;

import jd.dd.seller.json.lowjson.JSONField;

public class IepProduct {
	@JSONField(fieldName = "name")
	public String name;
	
	@JSONField(fieldName = "url")
	public String url;
	
	@JSONField(fieldName = "imgurl")
	public String imgurl;
	
	@JSONField(fieldName = "id")
	public long id;
	
	@JSONField(fieldName = "price")
	public String price;
	
}
