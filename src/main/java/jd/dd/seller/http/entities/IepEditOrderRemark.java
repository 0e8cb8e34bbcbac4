/*
 * Holds an order remark edit reply: code, level and ptype, plus the s_code key read into
 * resultCode.
 */
package jd.dd.seller.http.entities;

import jd.dd.seller.json.lowjson.JSONField;

public class IepEditOrderRemark {
	@JSONField(fieldName = "code")
	public int code;

	@JSONField(fieldName = "s_code")
	public int resultCode;
	
	@JSONField(fieldName = "level")
	public int level;
	
	@JSONField(fieldName = "ptype")
	public String ptype;
}
