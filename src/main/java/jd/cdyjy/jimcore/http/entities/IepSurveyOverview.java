/*
 * Gson model of shop survey figures covering traffic, reception, orders, favourites and conversion
 * rates. Each field defaults to -1 and keeps it when the response leaves out the key, so -1 tells
 * an absent figure apart from zero.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IepSurveyOverview {

    /**
     * upv, customer and order counts are long, while the favourite and order-customer counts are
     * int, so their ranges differ.
     */
    @Expose
    @SerializedName("upv")
    public long upv = -1;       //当天昨天近7天近30天 pv

    @Expose
    @SerializedName("customNum")
    public long customerCount = -1;     // 当天昨天近7天近30天 客服接待客户数

    @Expose
    @SerializedName("shopOrder")
    public long orderCount = -1;        // 当天昨天近7天近30天 店铺总订单

    @Expose
    @SerializedName("collectNum")
    public int collectCount = -1;       // 当天昨天近7天近30天 商品收藏数

    @Expose
    @SerializedName("shopCollectNum")
    public int shopCollectCount = -1;   // 当天昨天近7天近30天 店铺收藏数

    @Expose
    @SerializedName("ordCustNum")
    public int orderCustomerCount = -1; // 当天昨天近7天近30天 下单客户数

    @Expose
    @SerializedName("ordAmt")
    public double orderAmount = -1;           // 当天昨天近7天近30天 总的下单金额

    @Expose
    @SerializedName("avgCustPrice")
    public double averagePriceOfOrder = -1;   // 当天昨天近7天近30天 平均客单价

    // metric
    @Expose
    @SerializedName("custDealRate")
    public double shopDealRate = -1;

    /**
     * Metric names differ from their keys; for example firstPaymentRate is read into payRate and
     * the30ReturnRate into customerReturnRate.
     */
    @Expose
    @SerializedName("firstPaymentRate")
    public double payRate = -1;

    @Expose
    @SerializedName("the30ReturnRate")
    public double customerReturnRate = -1;

    @Expose
    @SerializedName("the30RepeatPurchaseRate")
    public double duplicateBuyRate = -1;

}
