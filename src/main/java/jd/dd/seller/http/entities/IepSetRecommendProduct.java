/*
 * Holds a recommend-product reply: code, ptype, level and the s_code key read into resultCode.
 */
package jd.dd.seller.http.entities;

import jd.dd.seller.json.lowjson.JSONField;

public class IepSetRecommendProduct {
	/**
	 * The RESULT_ values run 1, 0, -1 and -3 with no -2, so a switch over them needs a default
	 * branch.
	 */
	public static final int RESULT_SUCCESS = 1; // 设置成功
	public static final int RESULT_NOT_PRODUCT_OWNER = 0; // 不是商品拥有者
	public static final int RESULT_LIMIT = -1; // 达到推荐商品上限
	public static final int RESULT_NO_PERMISSION = -3;

	@JSONField(fieldName = "code")
	public int code;

	@JSONField(fieldName = "ptype")
	public String ptype;

	@JSONField(fieldName = "level")
	public int level;

	@JSONField(fieldName = "s_code")
	public int resultCode;
	
}
