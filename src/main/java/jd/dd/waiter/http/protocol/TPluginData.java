/*
 * Requests one plugin statistic of the given dataType, for the span from the start of today to the
 * start of tomorrow, at a URL the caller supplies. parseData keeps the reply body as raw text in
 * data.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.dd.waiter.util.DateUtils;

import org.json.JSONException;

/**
 * @brief 插件数据接口
 */
public class TPluginData  extends TUidProtocol {
    
    public String dataType;

    public TPluginData(String url,String dataType) {
        this.mUrl = url;
        this.dataType = dataType;
    }

    /**
     * Does nothing, which leaves the mUrl passed to the constructor unchanged.
     */
    @Override
    protected void buildUrl(int retryCounter) {
        
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("pin", uid);
        putUrlSubjoin("type", dataType);
        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("begin", DateUtils.getTodayInital());
        putUrlSubjoin("end", DateUtils.getTomorrowInital());
    }

    public String data;

    @Override
    public void parseData(String body) throws JSONException {
        this.data = body;
        
        // An empty body or the literal text null is stored as "0", so those cases read as zero.
        if(TextUtils.isEmpty(this.data) || "null".equals(this.data)) {
            this.data = String.valueOf(0);
        }
    }
}
