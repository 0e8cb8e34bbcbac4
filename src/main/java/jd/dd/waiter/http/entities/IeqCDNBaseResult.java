/*
 * Base for CDN config results: a "ts" timestamp read from JSON, plus an empty pre-save hook that
 * subclasses override.
 */
package jd.dd.waiter.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IeqCDNBaseResult {
    @Expose
    @SerializedName("ts")
    public long ts;

    /**
     * 保存之前做一些处理
     * */
    public void onWillSave(){}
}
