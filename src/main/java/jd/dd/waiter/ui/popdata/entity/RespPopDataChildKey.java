/*
 * One value slot of a metric row: RespPopDataChild finds key in its string map and writes the
 * parsed number to val, and label names the slot.
 */
package jd.dd.waiter.ui.popdata.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RespPopDataChildKey {
    /**
     * 值
     */
    @Expose
    @SerializedName("val")
    public double val;

    /**
     * 标签名
     */
    @Expose
    @SerializedName("label")
    public String label;

    /**
     * 关键字
     */
    @Expose
    @SerializedName("key")
    public String key;

    public RespPopDataChildKey(String key, String label) {
        this.key = key;
        this.label = label;
    }
}
