/*
 * Gson model of a phone number, pin and vid. The @Expose marks matter only when Gson is set to
 * require them.
 */
package jd.dd.waiter.ui.security;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DDDeviceSecurityInfo {
    @SerializedName("phoneNumber")
    @Expose
    public String phoneNumber;

    @SerializedName("pin")
    @Expose
    public String pin;

    @SerializedName("vid")
    @Expose
    public String vid;
}
