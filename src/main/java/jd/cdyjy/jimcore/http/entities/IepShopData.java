/*
 * Serializable Gson model of shop service statistics, mostly counts and rates. Every numeric field
 * starts at -1, and Gson keeps that value when the response leaves out the key, so -1 marks a
 * missing figure and is not a real zero. Several Java names differ from their JSON keys, as the
 * annotations show.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IepShopData implements Serializable {

    /**
     * A fixed serial version keeps stored serialized copies readable; changing it breaks their
     * deserialization.
     */
    private static final long serialVersionUID = -194641175125769134L;

    /**
     * Account type codes: 27 to 29 and 17 to 19 form two parallel sets of three, the lower set
     * under POP_ names.
     */
    public static final int TYPE_MAIN_ACCOUNT = 29;
    public static final int TYPE_LEADER = 28;
    public static final int TYPE_WAITER = 27;
    public static final int TYPE_POP_MAIN_ACCOUNT = 19;
    public static final int TYPE_POP_LEADER = 18;
    public static final int TYPE_POP_WAITER = 17;

    @Expose
    @SerializedName("upv")
    public int pv = -1;

    @Expose
    @SerializedName("customNum")
    public int customerCount = -1;

    @Expose
    @SerializedName("serviceNum")
    public int serviceCount = -1;

    @Expose
    @SerializedName("satisfiedRate")
    public double satisfiedRate = -1;

    @Expose
    @SerializedName("answerRate")
    public double answerRate = -1;

    @Expose
    @SerializedName("orderNum")
    public int contributeToOrderCount = -1;

    @Expose
    @SerializedName("orderRate")
    public double contributeToOrderRate = -1;

    @Expose
    @SerializedName("orderWareNum")
    public int contributeToProductCount = -1;

    @Expose
    @SerializedName("responseRate")
    public double responseRate = -1;

    @Expose
    @SerializedName("shopOrder")
    public int orderCount = -1;

    @Expose
    @SerializedName("connectRate")
    public double connectRate = -1;

    @Expose
    @SerializedName("consultNum")
    public int consultCount = -1;
}
