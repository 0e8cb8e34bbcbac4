/*
 * Adds a generically typed body to RespBase, so one class serves every payload shape.
 */
package jd.dd.waiter.httpv2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RespJsonBody<T> extends RespBase {

    @Expose
    @SerializedName("body")
    public T body;
}
