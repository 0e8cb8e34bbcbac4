/*
 * Fetches the shop's data metrics as a flat JSON object and passes them to DDPOPDataCacheManager.
 * parseData converts the object to a string map and renames two order keys to their _today
 * variants. It then pushes the map into the cache and sets isParsed, so callers can tell whether
 * the refresh happened.
 */
package jd.dd.waiter.http.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.ui.popdata.DDPOPDataCacheManager;
import jd.dd.waiter.ui.popdata.entity.RespPopDataGroup;
import jd.dd.waiter.util.JSONUtils;

public class TGetPOPDataGroup extends TUidProtocol {
    public boolean isParsed = false;
    public boolean isRefreshManual = false;
    private List<RespPopDataGroup> mGroups;

    public List<RespPopDataGroup> getGroups(){
        return mGroups;
    }

    @Override
    protected void buildUrl(int idx) {
        mUrl = SellerConstant.DOMAIN_CLIENT_DS + "/shop/jmsdata.action";
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("account", AppConfig.getInst().getUid());
        putUrlSubjoin("aid", AppConfig.getInst().getAid());
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
    }

    @Override
    public void parseData(String data) {
        // Cleared first, so a response that is not a JSON object leaves it false.
        isParsed = false;

        // Malformed JSON makes parse throw, which propagates out of parseData with isParsed still
        // false.
        JsonElement root = new JsonParser().parse(data);
        JsonElement body = null;
        Map<String, String> dataMap = null;
        if (root.isJsonObject()) {
            body = root.getAsJsonObject();
            if (body != null) {
                dataMap = JSONUtils.getMapFromJsonElement(body);

                if (dataMap != null) {
                    // Removing and re-adding renames the key. For example,
                    // {"order_cus_num_mobile":"5"} becomes {"order_cus_num_mobile_today":"5"} with
                    // the same value.
                    if(dataMap.containsKey("order_cus_num_mobile")){
                        String val = dataMap.remove("order_cus_num_mobile");
                        dataMap.put("order_cus_num_mobile_today", val);
                    }

                    if(dataMap.containsKey("order_cus_num_pc")){
                        String val = dataMap.remove("order_cus_num_pc");
                        dataMap.put("order_cus_num_pc_today", val);
                    }
                }
                // Called even when dataMap is null. isParsed becomes true for any JSON object
                // response.
                DDPOPDataCacheManager.instance().refreshChildKeys(dataMap);
                isParsed = true;
            }
        }
    }
}
