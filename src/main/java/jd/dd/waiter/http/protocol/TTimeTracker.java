/*
 * Posts time-tracking data as JSON to a fixed logging endpoint; the constructor sets the full URL,
 * POST and mFixUrl, and parseData reads the JSON reply into result.
 */
package jd.dd.waiter.http.protocol;

import java.net.HttpURLConnection;

import jd.cdyjy.jimcore.core.http.HttpType;
import jd.cdyjy.jimcore.http.entities.IeqSimple;
import jd.dd.waiter.util.BaseGson;

/**
 * 时长埋点上报请求
 */
public class TTimeTracker extends TUidProtocol {

    /**
     * 上报时长数据
     */
    public String req;

    private IeqSimple result;

    public TTimeTracker() {
        mUrl = HttpType.HTTP_TYPE + "logs.vendor.example/log/json/api";
        mMethod = "POST";
        mFixUrl = true;
    }

    /**
     * Declares the body as UTF-8 JSON and sends an empty Content-Encoding header.
     */
    public void onWillConnect(HttpURLConnection connection) {
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        connection.setRequestProperty("Content-Encoding", "");
    }

    @Override
    public void parseData(String data) {
        result = BaseGson.instance().gson().fromJson(data, IeqSimple.class);
    }
}
