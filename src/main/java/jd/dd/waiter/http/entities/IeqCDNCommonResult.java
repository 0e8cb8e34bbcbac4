/*
 * Config result that adds a success flag and a free-form "common" map. Its accessors read that map
 * and fall back to fixed defaults when a key is missing or holds an unexpected type.
 */
package jd.dd.waiter.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class IeqCDNCommonResult extends IeqCDNBaseResult {
    @Expose
    @SerializedName("success")
    public boolean success;

    @Expose
    @SerializedName("common")
    public Map<String, Object> common;

    /** PC 扫一扫登录的功能开关 */
    public static final boolean PC_SCAN_LOGIN_SWITCH = false;
    public boolean isPCScanLogin(){
        boolean ret = PC_SCAN_LOGIN_SWITCH;
        // Only a real Boolean counts. A missing key, or a value such as the string "true", leaves
        // the default false.
        if(common != null && common.containsKey("pcScanLogin")){
            Object val = common.get("pcScanLogin");
            if(val instanceof Boolean){
                Boolean bObj = (Boolean)val;
                ret = bObj.booleanValue();
            }
        }
        return ret;
    }

    public static final int BEATS_DEFAULT = 0;
    public int getInitialHeartBeats(){
        int beats = BEATS_DEFAULT;
        if(common != null && common.containsKey("initialExtraHeartbeats")){
            Object val = common.get("initialExtraHeartbeats");
            // Gson decodes numbers inside a Map<String, Object> as Double, so Double is the only
            // type checked. Any other type keeps 0.
            if(val instanceof Double){
                Double d = (Double)val;
                beats = d.intValue();
            }
        }

        // The value is truncated and then clamped to 0..10. For example, 12.7 becomes 12 and then
        // 10, and -3 becomes 0.
        if(beats > 10){
            beats = 10;
        } else if(beats < 0){
            beats = 0;
        }
        return beats;
    }
}
