/*
 * One permission entry in the waiter-permission response; RespCallWaiterPermission treats an
 * authorityType of 1 as granting telephone use.
 */
package jd.dd.waiter.httpv2.call;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RespBodyCallWaiterPermission {
    @Expose
    @SerializedName("pin")
    public String pin;

    @Expose
    @SerializedName("mallId")
    public String mallId;

    @Expose
    @SerializedName("tel")
    public String tel;

    @Expose
    @SerializedName("authorityType")
    public int authorityType;

}
