/*
 * Holds one page of shop orders: page number, page size, total pages, the totalItems key read into
 * totoalCount, and that page's IepShopOrder entries.
 */
package jd.dd.seller.http.entities;

import java.util.ArrayList;

import jd.dd.seller.json.lowjson.JSONField;

public class IepOrdersInShop {
	@JSONField(fieldName = "page")
	public int page;
	
	@JSONField(fieldName = "pageSize")
	public int pageSize;
	
	@JSONField(fieldName = "totalPage")
	public int totalPage;
	
	@JSONField(fieldName = "totalItems")
	public int totoalCount;
	
	@JSONField(fieldName = "dataList")
	public ArrayList<IepShopOrder> orders;
}
