/*
 * Requests a shop's data overview for the range beginTime to endTime and turns the flat key/value
 * reply into one IepSurveyOverview. parseData flattens the JSON object into a string map, renames
 * the two order-customer keys that arrive without a day suffix, and hands the map to innerParse.
 * innerParse compares the two dates: a single-day or reversed range reads only the
 * yesterday-suffixed figures, while a longer range adds yesterday and today figures. Each metric
 * is the sum of its pc and mobile entries, and missing or unparsable entries count as zero.
 */
package jd.dd.waiter.http.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepSurveyOverview;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.DateUtils;
import jd.dd.waiter.util.JSONUtils;

/**
 * 概览接口信息
 */
public class TSurveyOverview extends TUidProtocol {

    /**
     * Filled by parseData; not assigned when the reply is not a JSON object with at least one
     * entry.
     */
    public IepSurveyOverview mSurveyOverive;
    /**
     * 开始时间
     */
    public String beginTime;
    /**
     * 结束时间
     */
    public String endTime;

    @Override
    protected void buildUrl(int type) {
        mUrl = SellerConstant.DOMAIN_CLIENT_DS + "/shop/jmsdata.action";
    }

    @Override
    public void putUrlSubjoins() {
        // uid and aid are the fields TUidProtocol.onWillRequest copies from AppConfig; this method
        // does not call super.putUrlSubjoins, so only the parameters listed here are added.
        putUrlSubjoin("account", uid);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        // beginTime and endTime go out as sd and ed and are parsed again in innerParse with
        // DateUtils.DATE_FORMATTER, so both must match that formatter's pattern.
        putUrlSubjoin("sd", beginTime);
        putUrlSubjoin("ed", endTime);
    }


    @Override
    public void parseData(String data) {
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(data);
        // A reply that is a JSON array or primitive is ignored: no result is set and code is left
        // unchanged.
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object != null) {
                Map<String, String> dataMap = JSONUtils.getMapFromJsonElement(object);
                if (dataMap != null && !dataMap.isEmpty()) {
                    // These two keys arrive without a day suffix; renaming them to ..._today lets
                    // the today lookups find them, e.g. prefix order_cus_num then reads
                    // order_cus_num_mobile_today and order_cus_num_pc_today.
                    if (dataMap.containsKey("order_cus_num_mobile")) {
                        String orderCusNumMobile = dataMap.remove("order_cus_num_mobile");
                        dataMap.put("order_cus_num_mobile_today", orderCusNumMobile);
                    }
                    if (dataMap.containsKey("order_cus_num_pc")) {
                        String orderCusNumPC = dataMap.remove("order_cus_num_pc");
                        dataMap.put("order_cus_num_pc_today", orderCusNumPC);
                    }
                    this.mSurveyOverive = innerParse(dataMap);
                } else {
                    // An empty or null map marks the response as failed and leaves mSurveyOverive
                    // unset.
                    code = -1;
                }
            }
        }
    }

    /**
     * Returns the number stored under key, or 0 when the key is absent or its value does not parse
     * (a null value also lands in the catch), e.g. "12.5" gives 12.5 and "abc" gives 0.
     */
    private double getValFromMapAtKey(Map<String, String> dataMap, String key) {
        double ret = 0.0D;
        if (dataMap.containsKey(key)) {
            String valStr = dataMap.get(key);
            try {
                double val = Double.parseDouble(valStr);
                ret += val;
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Adds the yesterday and today sums for the prefix through BigDecimal, so the two doubles are
     * added exactly and rounded back to a double once, e.g. 3 + 4 gives 7.
     */
    private double getPlatFromTotalValFromMapAtKeyPrefix(Map<String, String> dataMap, String key) {
        double yesterday = getPlatFromYesterdayValFromMapAtKeyPrefix(dataMap, key);
        double today = getPlatFromTodayValFromMapAtKeyPrefix(dataMap, key);
        BigDecimal yesterday_ = new BigDecimal(yesterday);
        BigDecimal today_ = new BigDecimal(today);
        return yesterday_.add(today_).doubleValue();
    }

    /**
     * Sums key_pc_yesterday and key_mobile_yesterday; either may be missing and then counts as 0.
     */
    private double getPlatFromYesterdayValFromMapAtKeyPrefix(Map<String, String> dataMap, String key) {
        String pcKey = key + "_pc_yesterday";
        String mobileKey = key + "_mobile_yesterday";
        double ret = 0.0D;
        ret += getValFromMapAtKey(dataMap, pcKey);
        ret += getValFromMapAtKey(dataMap, mobileKey);
        return ret;
    }

    /**
     * Same as the yesterday variant but over key_pc_today and key_mobile_today.
     */
    private double getPlatFromTodayValFromMapAtKeyPrefix(Map<String, String> dataMap, String key) {
        String pcKey = key + "_pc_today";
        String mobileKey = key + "_mobile_today";
        double ret = 0.0D;
        ret += getValFromMapAtKey(dataMap, pcKey);
        ret += getValFromMapAtKey(dataMap, mobileKey);
        return ret;
    }

    private double getPlatFromValFromMapAtKeyPrefix(Map<String, String> dataMap, String key) {
        String pcKey = key + "_pc";
        String mobileKey = key + "_mobile";
        double ret = 0.0D;
        ret += getValFromMapAtKey(dataMap, pcKey);
        ret += getValFromMapAtKey(dataMap, mobileKey);
        return ret;
    }

    private IepSurveyOverview innerParse(Map<String, String> dataMap) {
        IepSurveyOverview iepSurveyOverview = new IepSurveyOverview();
        // Stays true, selecting the yesterday-only figures, when either date fails to parse.
        boolean isToday = true;
        try {
            //noinspection Since15
            Date beginTime = DateUtils.DATE_FORMATTER.parse(this.beginTime);
            //noinspection Since15
            Date endTime = DateUtils.DATE_FORMATTER.parse(this.endTime);
            // Equal dates, or a begin after the end, count as a single day; only a begin strictly
            // before the end takes the summed path.
            isToday = !beginTime.before(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dataMap != null) {
            if (isToday) {
                // 如果以今天为时间点, 还是使用的昨天的数据
                // 当天UV
                iepSurveyOverview.upv = (long) getPlatFromYesterdayValFromMapAtKeyPrefix(dataMap, "browse");
                // 客流量
                iepSurveyOverview.customerCount = (long) getPlatFromYesterdayValFromMapAtKeyPrefix(dataMap, "access");
                // 当天下单金额
                iepSurveyOverview.orderAmount = getPlatFromYesterdayValFromMapAtKeyPrefix(dataMap, "income");
                // 当天下单量
                iepSurveyOverview.orderCount = (int) getPlatFromYesterdayValFromMapAtKeyPrefix(dataMap, "order");
                // 当天下单人数
                iepSurveyOverview.orderCustomerCount = (int) getPlatFromYesterdayValFromMapAtKeyPrefix(dataMap, "order_cus_num");
                // 当天客单价
                if (iepSurveyOverview.orderCustomerCount == 0) {
                    // A zero customer count would make BigDecimal.divide throw
                    // ArithmeticException, so the average is set to 0; the count is a double sum
                    // cast to int, so a total below 1 also lands here.
                    iepSurveyOverview.averagePriceOfOrder = 0;
                } else {
                    BigDecimal bigDecimal = new BigDecimal(iepSurveyOverview.orderAmount);
                    // Average order value is amount divided by customers, rounded half-up to two
                    // places, e.g. 100.0 / 3 gives 33.33 and 10.0 / 4 gives 2.5.
                    iepSurveyOverview.averagePriceOfOrder = bigDecimal.divide(
                            new BigDecimal(iepSurveyOverview.orderCustomerCount), 2, BigDecimal.ROUND_HALF_UP
                    ).doubleValue();
                }
            } else {
                // 具体时间
                // 当天UV
                iepSurveyOverview.upv = (long) getPlatFromTotalValFromMapAtKeyPrefix(dataMap, "browse");
                // 客流量
                iepSurveyOverview.customerCount = (long) getPlatFromTotalValFromMapAtKeyPrefix(dataMap, "access");
                // 当天下单金额
                iepSurveyOverview.orderAmount = getPlatFromTotalValFromMapAtKeyPrefix(dataMap, "income");
                ;
                // 当天下单量
                iepSurveyOverview.orderCount = (int) getPlatFromTotalValFromMapAtKeyPrefix(dataMap, "order");
                // 当天下单人数
                iepSurveyOverview.orderCustomerCount = (int) getPlatFromTotalValFromMapAtKeyPrefix(dataMap, "order_cus_num");
                // 当天客单价
                if (iepSurveyOverview.orderCustomerCount == 0) {
                    // Same zero guard as the single-day path, here over the summed yesterday and
                    // today counts.
                    iepSurveyOverview.averagePriceOfOrder = 0;
                } else {
                    BigDecimal bigDecimal = new BigDecimal(iepSurveyOverview.orderAmount);
                    iepSurveyOverview.averagePriceOfOrder = bigDecimal.divide(
                            new BigDecimal(iepSurveyOverview.orderCustomerCount), 2, BigDecimal.ROUND_HALF_UP
                    ).doubleValue();
                }
            }
        }
        // When dataMap is null the object comes back with its default field values.
        return iepSurveyOverview;
    }
}
