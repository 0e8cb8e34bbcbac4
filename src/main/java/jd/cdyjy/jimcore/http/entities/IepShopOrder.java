/*
 * Gson model of one shop order: buyer and vender identifiers, payment, remark, status and price as
 * strings, plus the list of ordered products.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IepShopOrder {

    @Expose
    @SerializedName("time")
    public long time;

    @Expose
    @SerializedName("img")
    public String img;

    @Expose
    @SerializedName("pin")
    public String pin;

    @Expose
    @SerializedName("venderId")
    public long venderId;

    @Expose
    @SerializedName("remark")
    public String remark;

    @Expose
    @SerializedName("paytype")
    public String payType;

    @Expose
    @SerializedName("orderId")
    public String orderId;

    @Expose
    @SerializedName("status")
    public String status;

    /**
     * Read from the orderTypeName key, so it holds a type name and not a numeric code.
     */
    @Expose
    @SerializedName("orderTypeName")
    public String orderType;

    @Expose
    @SerializedName("customer")
    public String customer;

    /**
     * The price arrives as a string and is kept unparsed, so callers format or parse it
     * themselves.
     */
    @Expose
    @SerializedName("orderPrice")
    public String orderPrice;

    @Expose
    @SerializedName("products")
    public ArrayList<IepOrderProduct> products;

    @Expose
    @SerializedName("orderStatus2")
    public int orderStatus2;
}
