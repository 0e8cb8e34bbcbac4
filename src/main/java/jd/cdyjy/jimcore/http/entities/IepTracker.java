/*
 * Gson model carrying only a string code from the response.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IepTracker {

    @Expose
    @SerializedName("code")
    public String code;
}
