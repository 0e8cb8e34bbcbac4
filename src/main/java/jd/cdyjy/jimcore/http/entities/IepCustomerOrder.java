/*
 * Gson reads one order's detail into the exposed fields, with products and tracks as nested lists
 * of the inner Product and Track classes. Field names differ from the keys in several places
 * (orderId fills id, oprice fills price, order_state fills status), so match the @SerializedName
 * value against the reply, not the field name. getOrderThumb and isOrderPaid derive display facts
 * from the parsed fields without changing them.
 */
package jd.cdyjy.jimcore.http.entities;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Full order detail with its products and tracking steps.
 */
public class IepCustomerOrder implements Serializable {
	@Expose
	@SerializedName("orderId")
	public String id;
	
	@Expose
	@SerializedName("otime")
	public String time;
	
	@Expose
	@SerializedName("customer")
	public String customer;
	
	@Expose
	@SerializedName("customerPin")
	public String pin;
	
	/**
	 * Raw state code, which status strings such as IepOrderList.Order.STATUS_ name. The
	 * description comes from a separate key.
	 */
	@Expose
	@SerializedName("order_state")
	public String status;
	
	@Expose
	@SerializedName("orStatus")
	public String statusDescription;
	
	@Expose
	@SerializedName("osku")
	public List<Product> products;
	
	@Expose
	@SerializedName("oaddr")
	public String address;
	
	@Expose
	@SerializedName("ophone")
	public String phone;
	
	@Expose
	@SerializedName("oremarks")
	public String remark;
	
	/**
	 * Price is a double here, while list replies keep prices as strings.
	 */
	@Expose
	@SerializedName("oprice")
	public double price;
	
	@Expose
	@SerializedName("otracks")
	public List<Track> tracks;
	
	@Expose
	@SerializedName("app")
	public String app;
	
	@Expose
	@SerializedName("nickname")
	public String nickname;
	
	@Expose
	@SerializedName("orderTypeName")
	public String orderTypeName;
	
	@Expose
	@SerializedName("orderStatus2")
	public int orderStatus2;
	
	@Expose
	@SerializedName("venderRemark")
	public String venderRemark;
	
	@Expose
	@SerializedName("invoice")
	public IeqCustomerOrderInvoice invoice;
	
	/**
	 * The first product's image, or null when the order lists none.
	 */
	public String getOrderThumb() {
		// Checks null before isEmpty, so an order whose osku key is missing or empty gives null
		// instead of throwing; a first product with no imgUrl also gives null.
		return products == null || products.isEmpty() ? null : products.get(0).image;
	}
	
	/**
	 * How the order is paid: online payment (paid before shipping) or cash on delivery.
	 */
	@Expose
	@SerializedName("payType")
	public String payType;
	
	/**
	 * True only for that exact online-payment label; any other value, null included, returns
	 * false.
	 */
	public boolean isOrderPaid() {
		return "在线支付".equals(payType);
	}
	
	/**
	 * One tracking step: its time, its operator and the step's text, all as raw strings.
	 */
	public static class Track implements Serializable{
		@Expose
	@SerializedName("opTime")
		public String time;

		@Expose
	@SerializedName("operator")
		public String operator;

		@Expose
	@SerializedName("content")
		public String content;
	}
	
	public static class Product implements Serializable{
		@Expose
	@SerializedName("pid")
		public long id;

		@Expose
	@SerializedName("imgUrl")
		public String image;

		@Expose
	@SerializedName("goodsName")
		public String name;
		
		@Expose
	@SerializedName("plink")
		public String link;
		
		@Expose
	@SerializedName("singlePrice")
		public double price;
	}
}
