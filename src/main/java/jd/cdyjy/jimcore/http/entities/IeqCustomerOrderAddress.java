/*
 * Serializable Gson model of an address given as four region ids (province, city, county and
 * town), each kept as a string.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IeqCustomerOrderAddress implements Serializable {

    @Expose
    @SerializedName("provinceId")
    public String provinceId;
    @Expose
    @SerializedName("cityId")
    public String cityId;
    @Expose
    @SerializedName("countyId")
    public String countyId;
    @Expose
    @SerializedName("townId")
    public String townId;
}
