/*
 * Gson model of one vender address with contact, postal code, mobile and an integer default flag;
 * key spellings such as fullAdress and concact must match the server exactly.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IeqVenderSingleLogistics {

    @Expose
    @SerializedName("fullAdress")
    public String fullAdress;

    @Expose
    @SerializedName("concact")
    public String concact;

    @Expose
    @SerializedName("zipCode")
    public String zipCode;

    @Expose
    @SerializedName("defaultFlag")
    public int defaultFlag;

    @Expose
    @SerializedName("mobile")
    public String mobile;
}
