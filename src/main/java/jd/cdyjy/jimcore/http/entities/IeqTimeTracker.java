/*
 * Gathers request timing records for login and reports them with device and account details. init
 * fills the descriptive fields from platform and app state and creates the list, so it must run
 * before addTimeTracker, which keeps one record per type. reset empties the list, and isValidate
 * accepts only two or three records.
 */
package jd.cdyjy.jimcore.http.entities;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;

// tcp加载时间追踪
public class IeqTimeTracker {

    /**
     * Upper bound checked by isValidate; a list with more records than this is rejected.
     */
    private static int MAX_SZIE = 3;

    @Expose
    @SerializedName("version")
    public String version;
    @Expose
    @SerializedName("ptype")
    public String ptype;
    @Expose
    @SerializedName("client")
    public String client;
    @Expose
    @SerializedName("os")
    public String os;
    @Expose
    @SerializedName("model")
    public String model;
    @Expose
    @SerializedName("pin")
    public String pin;
    @Expose
    @SerializedName("appid")
    public String appid;
    @Expose
    @SerializedName("process")
    public List<TimeTracker> process;

    // 此处需要进行初始化操作
    public void init() {
        ptype = "login_time_consuming";
        appid = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
        pin = MyInfo.mMy.pin;
        client = "android";
        version = TelephoneUtils.getVersionName(App.getAppContext());
        os = String.valueOf(Build.VERSION.SDK_INT);
        model = Build.MODEL;
        // 接口地址，请求完成时间，请求类型，请求的业务
        process = new ArrayList<>();
    }

    // 请求重置操作
    public void reset() {
        // Skips the clear when init has not run, so calling reset before init is allowed.
        if (process != null) {
            process.clear();
        }
    }

    // 添加请求时间跟踪信息，同类型的旧记录会被替换
    public void addTimeTracker(String type,String url,int consume,int code) {
        // Equality uses type only, so contains finds any earlier record of the same type. Removing
        // that record and appending moves the newest to the end; for example, two records of one
        // type leave only the later one.
        TimeTracker currentTime = new TimeTracker(url,consume,type,code);
        if (process.contains(currentTime)) {
            process.remove(currentTime);
        }
        process.add(currentTime);
    }

    public boolean isValidate() {
        // Example: sizes 0 and 1 fail, 2 and 3 pass, and 4 fails; a null list also fails.
        if (process == null || process.size() <= 1 || process.size() >MAX_SZIE ) {
            return false;
        }
        return true;
    }

    public class TimeTracker {

        @Expose
        @SerializedName("url")
        public String url;
        @Expose
        @SerializedName("consume")
        public int consume;
        @Expose
        @SerializedName("type")
        public String type;
        @Expose
        @SerializedName("code")
        public int code;

        public TimeTracker(String url, int consume, String type,int code) {
            this.url = url;
            this.consume = consume;
            this.type = type;
            this.code = code;
        }

        /**
         * Compares type alone, with null matching null, and hashCode agrees with this, so url,
         * consume and code are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TimeTracker that = (TimeTracker) o;

            return type != null ? type.equals(that.type) : that.type == null;

        }

        @Override
        public int hashCode() {
            return type != null ? type.hashCode() : 0;
        }
    }
}
