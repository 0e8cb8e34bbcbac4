/*
 * Gson model of a code and a list of vender address entries, each parsed as
 * IeqVenderSingleLogistics.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IeqVenderTotalLogistics {

    @Expose
    @SerializedName("code")
    public int code;

    @Expose
    @SerializedName("result")
    public List<IeqVenderSingleLogistics> result;

}
