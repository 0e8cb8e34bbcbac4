/*
 * Holds shop service statistics bound through JSONField keys: upv, customer, service, consult,
 * order and contributeToOrder counts, and satisfied, answer, response, connect and
 * contributeToOrder rates. Every statistic starts at -1, so one never assigned from a reply reads
 * -1 rather than a real zero.
 */
package jd.dd.seller.http.entities;

import java.io.Serializable;

import jd.dd.seller.json.lowjson.JSONField;

public class IepShopData implements Serializable {
	/**
	 * The type codes come in two sets of three, 27 to 29 and 17 to 19. The POP_ set sits exactly
	 * 10 below the first.
	 */
	public static final int TYPE_WAITER = 27; // 纯客服
	public static final int TYPE_LEADER = 28; // 组长
	public static final int TYPE_MAIN_ACCOUNT = 29; // 主账号
	public static final int TYPE_POP_WAITER = 17; 
	public static final int TYPE_POP_LEADER = 18;
	public static final int TYPE_POP_MAIN_ACCOUNT = 19;

	private static final long serialVersionUID = -194641175125769134L;

	@JSONField(fieldName = "upv")
	public int pv = -1;

	@JSONField(fieldName = "customNum")
	public int customerCount = -1;

	@JSONField(fieldName = "serviceNum")
	public int serviceCount = -1;

	@JSONField(fieldName = "satisfiedRate")
	public double satisfiedRate = -1;

	@JSONField(fieldName = "answerRate")
	public double answerRate = -1;

	@JSONField(fieldName = "orderNum")
	public int contributeToOrderCount = -1;

	@JSONField(fieldName = "orderRate")
	public double contributeToOrderRate = -1;

	@JSONField(fieldName = "orderWareNum")
	public int contributeToProductCount = -1;

	@JSONField(fieldName = "responseRate")
	public double responseRate = -1;

	@JSONField(fieldName = "shopOrder")
	public int orderCount = -1;

	@JSONField(fieldName = "connectRate")
	public double connectRate = -1;

	@JSONField(fieldName = "consultNum")
	public int consultCount = -1;

}
