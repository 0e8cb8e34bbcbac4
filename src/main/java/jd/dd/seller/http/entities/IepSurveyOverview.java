/*
 * Holds shop survey figures bound through JSONField keys. These are upv, customer, order and
 * collect counts, order amount, average price, and deal, first payment, the30 return and the30
 * repeat purchase rates. Every field starts at -1, so an unassigned figure reads -1 instead of 0.
 * The upv, customNum and shopOrder keys match those in IepShopData.
 */
package jd.dd.seller.http.entities;

import jd.dd.seller.json.lowjson.JSONField;

public class IepSurveyOverview {
	@JSONField(fieldName = "upv")
	public int upv = -1;
	
	@JSONField(fieldName = "customNum")
	public int customerCount = -1;
	
	@JSONField(fieldName = "shopOrder")
	public int orderCount = -1;
	
	@JSONField(fieldName = "collectNum")
	public int collectCount = -1;
	
	@JSONField(fieldName = "shopCollectNum")
	public int shopCollectCount = -1;
	
	@JSONField(fieldName = "ordCustNum")
	public int orderCustomerCount = -1;
	
	@JSONField(fieldName = "ordAmt")
	public double orderAmount = -1;
	
	@JSONField(fieldName = "avgCustPrice")
	public double averagePriceOfOrder = -1;

	@JSONField(fieldName = "custDealRate")
	public double shopDealRate = -1;
	
	@JSONField(fieldName = "firstPaymentRate")
	public double payRate = -1;
	
	@JSONField(fieldName = "the30ReturnRate")
	public double customerReturnRate = -1;
	
	@JSONField(fieldName = "the30RepeatPurchaseRate")
	public double duplicateBuyRate = -1;

}
