/*
 * Tracker lookup: the pin and the client type for the current core mode go to the tracker host.
 * parseExceptVariablesData turns the answer into the two host lists when the answer reports
 * success.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.http.HttpType;
import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tracker.TbTracker;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import okhttp3.Callback;

/**
 * Asks the tracker which chat and HTTP hosts this pin should use. Answer:
 * {"code":1,"tcp":[{host,address,port,ssl}],"http":[{host,address,port,ssl}]}.
 */
public class TTrackerGet extends TBaseProtocol {
    public String pin;

    /**
     * Both lists stay null until a successful answer is parsed. An unsuccessful or unreadable
     * answer leaves them as they were.
     */
    public ArrayList<TbTracker> mTcpTrackers;
    public ArrayList<TbTracker> mHttpTrackers;

    static class Result {
        @Expose
        @SerializedName(value = "code", alternate = {"returnCode"})
        int code = -1;
        @Expose
        @SerializedName("tcp")
        ArrayList<TbTracker> tcp;
        @Expose
        @SerializedName("http")
        ArrayList<TbTracker> http;
    }

    public TTrackerGet() {
        super(true);
        mFixUrl = true;
        mUrl = HttpType.TRACKER_HOST;
    }

    /**
     * The callback gets the raw answer on the HTTP thread.
     */
    public void setOnEventInThreadListener(Callback callback) {
        mCallBack = callback;
    }

    public void cancle() {
        cancel();
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("pin", pin);
        putUrlSubjoin("clientType", TcpConstant.KEY_CLIENT_TYPE_TRACKER[TcpConstant.CORE_MODE]);
    }

    @Override
    public void parseExceptVariablesData(String jsonContent) {
        try {
            Result result = JsonUtils.getInstance().fromJson(jsonContent, Result.class);
            // Only code 1 counts as success. A null result, such as Gson gives for empty input, is
            // skipped.
            if (result != null && result.code == 1) {
                mTcpTrackers = result.tcp;
                mHttpTrackers = result.http;
            }
        } catch (Exception e) {
            LogUtils.e("TTrackerGet", "parse " + e.toString());
        }
    }
}
