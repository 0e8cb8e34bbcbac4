/*
 * Holds a reply of code, ptype and level, each bound by a JSONField key.
 */
package jd.dd.seller.http.entities;

import jd.dd.seller.json.lowjson.JSONField;

public class IepCustomerMark{
	@JSONField(fieldName = "code")
	public int code;
	
	@JSONField(fieldName = "ptype")
	public String ptype;
	
	@JSONField(fieldName = "level")
	public int level;
}
