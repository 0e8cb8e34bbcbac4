/*
 * Gson model of a return code, description, data and effective time; the description is accepted
 * under either of two keys.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IeqDeviceSecurity {

    @Expose
    @SerializedName(value = "returnDescription", alternate = "errorDescription")
    public String returnDescription;

    @Expose
    @SerializedName("data")
    public String data;

    @Expose
    @SerializedName("returnCode")
    public int returnCode;

    @Expose
    @SerializedName("sn")
    public String sn;

    @Expose
    @SerializedName("effectiveTime")
    public int effectiveTime;

    /**
     * Clamps a negative value to 1 and stores it back, so -5 gives 1 from then on; zero is
     * returned unchanged.
     */
    public int getEffectiveTime() {
        // 负数时改为 1
        if (this.effectiveTime < 0) {
            this.effectiveTime = 1;
        }
        return this.effectiveTime;
    }
}
