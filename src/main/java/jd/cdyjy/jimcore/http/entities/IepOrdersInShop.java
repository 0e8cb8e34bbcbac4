/*
 * Gson reads the paging numbers and the dataList entries, each an IepShopOrder, into an ArrayList;
 * when dataList is missing, orders stays null rather than empty, so check it before iterating.
 */
package jd.cdyjy.jimcore.http.entities;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One page of shop orders.
 */
public class IepOrdersInShop {
	@Expose
	@SerializedName("page")
	public int page;
	
	@Expose
	@SerializedName("pageSize")
	public int pageSize;
	
	@Expose
	@SerializedName("totalPage")
	public int totalPage;
	
	/**
	 * Total number of items. The "totalItems" key fills this field.
	 */
	@Expose
	@SerializedName("totalItems")
	public int totoalCount;
	
	@Expose
	@SerializedName("dataList")
	public ArrayList<IepShopOrder> orders;
}
