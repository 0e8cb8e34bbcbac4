/*
 * Gson model of an integer code paired with a single string result.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IeqResult {

    @Expose
    @SerializedName("code")
    public int code;

    @Expose
    @SerializedName("result")
    public String result;
}
