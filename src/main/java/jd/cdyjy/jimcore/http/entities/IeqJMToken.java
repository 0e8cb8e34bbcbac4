/*
 * Gson model of a return code, a data string and a description that Gson reads from either
 * returnDescription or errorDescription.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IeqJMToken {

    @Expose
    @SerializedName("returnCode")
    public int returnCode;

    @Expose
    @SerializedName(value = "returnDescription", alternate = "errorDescription")
    public String returnDescription;

    @Expose
    @SerializedName("data")
    public String data;
}
