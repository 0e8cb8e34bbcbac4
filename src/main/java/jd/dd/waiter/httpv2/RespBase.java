/*
 * Status code and message that Gson fills from the top level of every response.
 */
package jd.dd.waiter.httpv2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RespBase {
    @Expose
    @SerializedName("code")
    public int code;

    @Expose
    @SerializedName("msg")
    public String msg;


}
