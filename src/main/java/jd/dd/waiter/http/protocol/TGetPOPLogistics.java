/*
 * Loads the list of delivery companies with a POST to the order domain and separates out those
 * that support pay-later. The constructor fixes the URL and method, and putUrlSubjoins adds
 * account and action parameters after the base ones. parseData accepts either an object holding a
 * "result" array or a bare array. It wraps each entry in a DDBaseData titled with its name and
 * publishes the lists that the three getters return.
 */
package jd.dd.waiter.http.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IeqLogistics;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.temp.RandomUtils;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.CollectionUtils;

public class TGetPOPLogistics extends TUidProtocol {
    public boolean isRefreshed = false;
    /**
     * Every company from the last parse, in response order. It is cleared at the start of each
     * parse.
     */
    private List<DDBaseData> mGroups;
    private List<DDBaseData> mGroupsPayBefore;
    /**
     * Holds only companies whose isSupportPayLater is true. It is empty, not null, after a parse
     * where none are.
     */
    private List<DDBaseData> mGroupsPayLater;// 支持货到付款的物流公司

    public List<DDBaseData> getGroups() {
        return mGroups;
    }

    public List<DDBaseData> getPaidGroup() {
        return mGroupsPayBefore;
    }

    public List<DDBaseData> getUnPayGroup() {
        return mGroupsPayLater;
    }

    /**
     * The URL and method are set once here instead of in buildUrl, so every call goes to the same
     * endpoint.
     */
    public TGetPOPLogistics() {
        mUrl = SellerConstant.DOMIN_ORDER;
        mMethod = "POST";
        mFixUrl = true;
    }

    @Override
    public void putUrlSubjoins() {
        // The base parameters are added first, then this request's own.
        super.putUrlSubjoins();
        putUrlSubjoin("venderId", AppConfig.getInst().getVenderId());
        putUrlSubjoin("_pin_", uid);
        putUrlSubjoin("_token_", aid);
        putUrlSubjoin("pin", uid);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("action", "deliveryCompany");
        putUrlSubjoin("dataType", "order");
        putUrlSubjoin("clientType", "android");
    }

    @Override
    public void parseData(String data) {
        isRefreshed = false;
        mGroups = null;

        List<IeqLogistics> list = null;
        JsonElement rootElement = new JsonParser().parse(data);
        if (rootElement.isJsonObject()) {
            JsonObject result = rootElement.getAsJsonObject();
            // First accepted shape is {"result":[...]}. If result is missing or not an array, list
            // stays null and the fallback below runs.
            if (result.has("result")) {
                JsonElement ele = result.get("result");
                if (ele.isJsonArray()) {
                    list = BaseGson.instance().gson().fromJson(ele, new TypeToken<ArrayList<IeqLogistics>>() {
                    }.getType());
                }
            }
        }
        // Fallback for a response that is itself the array of companies.
        if (list == null) {
            list = BaseGson.instance().gson().fromJson(data, new TypeToken<ArrayList<IeqLogistics>>() {
            }.getType());
        }
        int size = CollectionUtils.size(list);
        List<DDBaseData> ret = new ArrayList<DDBaseData>();
        List<DDBaseData> retPayBefore = new ArrayList<DDBaseData>();
        List<DDBaseData> retPayLater = new ArrayList<DDBaseData>();
        for (int i = 0; i < size; i++) {
            IeqLogistics logistics = list.get(i);
            DDBaseData child = new DDBaseData();
            child.title = logistics.name;
            // The original IeqLogistics is kept as target, so each DDBaseData carries the full
            // entity alongside its title.
            child.target = logistics;
            ret.add(child);
            // Every company goes into ret, and into the pay-later list or the pay-before list
            // depending on this flag.
            if (logistics.isSupportPayLater()) {
                retPayLater.add(child);
            } else {
                retPayBefore.add(child);
            }
        }

        mGroups = ret;
        mGroupsPayBefore = ret;
        mGroupsPayLater = retPayLater;
    }

    private void fakeData() {
        List<DDBaseData> ret = new ArrayList<DDBaseData>();
        int size = RandomUtils.getRaddomInRange(2, 10);
        for (int i = 0; i < size; i++) {
            DDBaseData item = new DDBaseData();
            item.title = "快递快到碗里来" + "---" + i;
            ret.add(item);
        }

        mGroups = ret;
    }
}
