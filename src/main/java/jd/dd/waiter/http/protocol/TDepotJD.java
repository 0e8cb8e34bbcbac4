/*
 * Builds a POST request with action "outStock" that carries a comma-joined list of order ids and a
 * comma-joined list of delivery ids, then reads back a code-and-message result. The URL is fixed
 * in the constructor. Callers fill the public lists, the logistics value and the collect flag, and
 * may add extra parameters, before putUrlSubjoins turns them into request parameters. After
 * parseData stores mResult, isSuccess and getMsg interpret it for the caller.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.cdyjy.jimcore.http.entities.IeqSimple;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.CollectionUtils;

/**
 * 出京东仓库或者京东合作仓库（使用POST，返回只有code和msg）
 */
public class TDepotJD extends TUidProtocol {
    public IeqSimple mResult;
    /**
     * Sent as "true" or "false" through String.valueOf; defaults to false.
     */
    public boolean collect;
    /**
     * Optional extra parameters; when null or empty, nothing extra is added.
     */
    private Map<String, String> mParams;
    public List<String> orderIdList;
    public List<String> yunDanHaoList;
    public String logistics;
    public IepCustomerOrder order;

    public TDepotJD(){
        // The endpoint, the method and the fixed-URL flag are set once here, because this class
        // does not override buildUrl.
        mUrl = SellerConstant.DOMIN_ORDER;
        mMethod = "POST";
        mFixUrl = true;
    }

    public void setAdditionalParams(Map<String, String> params){
        mParams = params;
    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();

        // Caller-supplied extras are added before the fixed keys below.
        if(mParams!= null && mParams.size() > 0){
            Iterator<Map.Entry<String, String>> iter = mParams.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                putUrlSubjoin(entry.getKey(), entry.getValue());
            }
        }

        putUrlSubjoin("venderId", AppConfig.getInst().getVenderId());
        putUrlSubjoin("_pin_", uid);
        putUrlSubjoin("_token_", aid);
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("action", "outStock");
        putUrlSubjoin("dataType", "order");
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("guarantee", "false");
        putUrlSubjoin("guranteeMount", "0");
        putUrlSubjoin("collect", String.valueOf(collect));

        // Joins the order ids with commas and no spaces, e.g. ["101","102"] becomes "101,102"; a
        // list with no elements gives an empty string.
        StringBuilder sb = new StringBuilder();
        int len = CollectionUtils.size(orderIdList);
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(orderIdList.get(i));
        }
        putUrlSubjoin("orderId", sb.toString());

        // Joins the delivery ids the same way and sends them under "deliveryId".
        sb = new StringBuilder();
        len = CollectionUtils.size(yunDanHaoList);
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(yunDanHaoList.get(i));
        }
        putUrlSubjoin("deliveryId", sb.toString());
        putUrlSubjoin("logistics", logistics);
    }

    public boolean isSuccess(){
        // Code 198 is accepted as well as 1. Any other code, or no parsed result, counts as
        // failure.
        return (null != mResult) && ((mResult.code == 1) || (mResult.code == 198));
    }

    /**
     * Falls back in order: a null result gives the network-failure string, and an empty msg gives
     * the formatted error code. For example, code 3 with msg "" yields the fmt_http_error_code
     * text filled with 3.
     */
    public String getMsg() {
        String ret;
        if(null == mResult) {
            ret = App.string(R.string.net_failed);
        }else{
            ret = mResult.msg;
        }
        if(TextUtils.isEmpty(ret)){
            if(null == mResult){
                ret = App.string(R.string.net_failed);
            }else{
                ret = App.stringWithFormat(R.string.fmt_http_error_code, mResult.code);
            }
        }
        return ret;
    }

    @Override
    public void parseData(String dataStr) {
        mResult = BaseGson.instance().gson().fromJson(dataStr, IeqSimple.class);
    }
}
