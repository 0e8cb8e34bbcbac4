/*
 * Fetches several plugin statistics in one request and merges them into one key-value map. Callers
 * collect type names with putTypes, calling clearTypes first when they reuse the object.
 * putUrlSubjoins joins the names into one comma-separated types parameter for today's date.
 * parseData reads the reply as a list of string maps, reformats each map's values according to its
 * ft entry and merges them into mDateMap.data, with later maps overwriting earlier ones on shared
 * keys.
 */
package jd.dd.waiter.http.protocol;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepPluginDataMap;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.CommonCallBack;
import jd.dd.waiter.util.DataUtils;
import jd.dd.waiter.util.DateUtils;

import org.json.JSONException;

/**
 * @brief 插件数据接口
 */
public class TPluginDataBatch extends TUidProtocol {

    /**
     * Keeps insertion order and, when filled through putTypes, holds no duplicates.
     */
    public List<String> dataTypes = new ArrayList<String>();

    public boolean isRefreshManual = false;

    @Override
    protected void buildUrl(int retryCounter) {
        mUrl = SellerConstant.DOMAIN_PLUGIN + "/data/take.do";
    }

    public void clearTypes() {
        dataTypes.clear();
    }

    /**
     * A type that is already present is ignored, so each name appears once in the types parameter.
     */
    public void putTypes(String data) {
        if (!dataTypes.contains(data)) {
            dataTypes.add(data);
        }
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("pin", uid);
        StringBuilder sb = new StringBuilder();
        for (String dt : dataTypes) {
            sb.append(dt).append(',');
        }
        // Drops the trailing comma, so types a and b give "a,b"; an empty list sends an empty
        // string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        putUrlSubjoin("types", sb.toString());
        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("begin", DateUtils.getTodayYYYYMMDD());
        putUrlSubjoin("end", DateUtils.getTodayYYYYMMDD());
    }

    public IepPluginDataMap mDateMap;

    @Override
    public void parseData(String body) throws JSONException {
        // Cleared first so that a reply failing JSON parsing leaves mDateMap null rather than
        // holding the previous result.
        mDateMap = null;

        try {
            IepPluginDataMap dataMap = new IepPluginDataMap();
            Gson gson = BaseGson.instance().gson();
            Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {
            }.getType();
            dataMap.dataList = gson.fromJson(body, type);

            if (dataMap != null) {
                final Map<String, String> result = new HashMap<String, String>();
                List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

                // Only a non-empty list is copied into dataList, so an empty reply produces an
                // empty data map rather than an error.
                if (CollectionUtils.isListNotEmpty(dataMap.dataList)) {
                    dataList.addAll(dataMap.dataList);
                }

                CollectionUtils.apply(dataList, new CommonCallBack<Map<String, String>>() {
                    @Override
                    public void apply(Map<String, String> val, int tag) {
                        if (val != null) {
                            // "ft" selects the value format: 1 = percent, 2 = ten-thousand units
                            if (val.containsKey("ft")) {
                                // ft is removed before formatting, so it is neither formatted
                                // itself nor carried into the merged result.
                                Object rawFt = val.remove("ft");
                                if (rawFt != null) {
                                    // A non-numeric ft leaves ft at 0, which matches neither
                                    // format and keeps the map's values unchanged.
                                    int ft = 0;
                                    try {
                                        ft = Integer.parseInt(rawFt.toString());
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    Iterator<Map.Entry<String, String>> iter = val
                                            .entrySet().iterator();
                                    while (iter.hasNext()) {
                                        Map.Entry<String, String> entry = iter
                                                .next();
                                        String rawVal = entry.getValue();
                                        // With ft 1, a value of 12.5 becomes "12.5%"; every
                                        // remaining value in the same map gets the same treatment.
                                        if (ft == 1) {
                                            entry.setValue(rawVal + "%");
                                        } else if (ft == 2) {
                                            entry.setValue(DataUtils
                                                    .getFormatAsTenThousand(rawVal));
                                        }
                                    }
                                }
                            }
                            if (result != null) {
                                result.putAll(val);
                            }
                        }
                    }
                });

                if (result != null) {
                    dataMap.data = new HashMap<String, String>();
                    dataMap.data.putAll(result);
                }
            }

            mDateMap = dataMap;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
