/*
 * Serializable Gson model of an order invoice's title, type, content, state and expected pick
 * time.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IeqCustomerOrderInvoice implements Serializable {

    @Expose
    @SerializedName("invoiceTitle")
    public String invoiceTitle;

    @Expose
    @SerializedName("idInvoiceTypeName")
    public String invoiceTypeName;

    @Expose
    @SerializedName("idInvoiceContentName")
    public String invoiceContentName;

    @Expose
    @SerializedName("idInvoiceState")
    public int idInvoiceState;

    @Expose
    @SerializedName("expectPickTime")
    public String expectPickTime;

    /**
     * Any state other than 3 counts as available; for example 0 or 1 returns true and 3 returns
     * false.
     */
    public boolean isInvoiceAvailable() {
        return this.idInvoiceState != 3;
    }
}
