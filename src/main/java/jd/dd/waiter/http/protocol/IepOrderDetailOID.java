/*
 * Gson model of an order detail reply. Its JSON keys differ from the field names, so parsing
 * depends on each @SerializedName value, not on the field name. The nested track and product types
 * also implement Serializable, which Java serialization needs for their list entries.
 */
package jd.dd.waiter.http.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情
 */
public class IepOrderDetailOID implements Serializable {
    @Expose
    @SerializedName("orderId")
    public long id;
    @Expose
    @SerializedName("customer")
    public String customer;
    @Expose
    @SerializedName("customerPin")
    public String pin;
    /**
     * statusDescription and status come from two separate keys, "orStatus" and "order_state".
     */
    @Expose
    @SerializedName("orStatus")
    public String statusDescription;
    @Expose
    @SerializedName("order_state")
    public String status;
    @Expose
    @SerializedName("otime")
    public String time;
    @Expose
    @SerializedName("oaddr")
    public String address;

    @Expose
    @SerializedName("oremarks")
    public String remark;

    @Expose
    @SerializedName("oprice")
    public double price;

    @Expose
    @SerializedName("ophone")
    public String phone;

    @Expose
    @SerializedName("otracks")
    public List<Track> tracks;

    @Expose
    @SerializedName("osku")
    public List<Product> products;

    /**
     * One entry of the order's track list, holding operator, time and content strings.
     */
    public static class Track implements Serializable{
        @Expose
        @SerializedName("operator")
        public String operator;
        @Expose
        @SerializedName("opTime")
        public String time;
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
        /**
         * Inside a product object, the name is read from the "oremarks" key, the same key name the
         * order object uses for its remark.
         */
        @Expose
        @SerializedName("oremarks")
        public String name;
        @Expose
        @SerializedName("plink")
        public String link;
        @Expose
        @SerializedName("singlePrice")
        public double price;
    }
}
