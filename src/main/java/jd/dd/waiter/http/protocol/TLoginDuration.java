/*
 * Builds a POST report of login timing for the log feedback endpoint. The constructor creates a
 * RequestBody holding the app version, the brand and model, and the device id, all read through
 * the given Context. Callers then set pin, screen and network and append one Duration to process
 * per timed step. Only fields marked with Expose map to the listed JSON keys.
 */
package jd.dd.waiter.http.protocol;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.ManifestUtils;

public class TLoginDuration extends TUidProtocol {
    public RequestBody request;

    public TLoginDuration(Context context) {
        mMethod = "POST";
        // Built here, so callers can add to request.process straight after construction.
        request = new RequestBody(context);
    }

    @Override
    protected void buildUrl(int idx) {
        mUrl = SellerConstant.DOMAIN_LOG_FEEDBACK + "/log/json/api";
    }

    public static  class RequestBody {
        @SerializedName("ptype")
        @Expose
        public String ptype = "login_time_consuming";

        @SerializedName("guid")
        @Expose
        public static String uuid;

        @SerializedName("pin")
        @Expose
        public String pin;

        @SerializedName("appid")
        @Expose
        public String appid = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];

        @SerializedName("version")
        @Expose
        public String version;

        @SerializedName("client")
        @Expose
        public String client = "android";

        @SerializedName("os")
        @Expose
        public String os;

        @SerializedName("screen")
        @Expose
        public String screen;

        @SerializedName("network")
        @Expose
        public String network;

        /**
         * One timed step of the login. Its elapsed time is serialized under the key "consume" and
         * its message under "msg".
         */
        public static class Duration {
            @SerializedName("type")
            @Expose
            public String type;

            @SerializedName("code")
            @Expose
            public int code;

            @SerializedName("msg")
            @Expose
            public String message;

            @SerializedName("url")
            @Expose
            public String url;

            @SerializedName("aid")
            @Expose
            public String aid;

            @SerializedName("port")
            @Expose
            public int port;

            @SerializedName("consume")
            @Expose
            public long time;
        }

        @SerializedName("mac")
        @Expose
        public String mac;

        @SerializedName("model")
        @Expose
        public String model;


        @SerializedName("process")
        @Expose
        public List<Duration> process = new ArrayList<Duration>();


        public RequestBody(Context context) {
            version = ManifestUtils.getVersionName(context);
            // For example, brand X and model Y give "android X:Y".
            os = "android " + TelephoneUtils.getBrand() + ":" + TelephoneUtils.getModel();
            // The mac key carries the value from TelephoneUtils.getDeviceId, not a separately read
            // hardware address.
            mac = TelephoneUtils.getDeviceId(context);
        }
    }
}
