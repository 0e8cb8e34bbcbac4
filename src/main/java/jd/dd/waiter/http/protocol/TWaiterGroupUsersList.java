/*
 * Fetches the same group listing as TWaiterGroupList and flattens it into one list of rows. parse
 * first lets the base class handle the reply, then reads the top-level level field from the raw
 * text, which isLevelLimit checks. parseData keeps the parsed groups in waiterList and builds
 * groupWithWiter from them.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepWaiter;
import jd.cdyjy.jimcore.http.entities.IepWaiterGroup;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.CommonCallBack;

import org.json.JSONException;

/**
 * 获取用户下的客服和小组
 */
public class TWaiterGroupUsersList extends TUidProtocol {
    public static final int FLAG_ME = -2;
    public static final int FLAG_USER = -1;

    /**
     * Maps only the level field of the full response; Gson ignores the other fields.
     */
    public class TLevel extends TBaseProtocol.TBase {
        @SerializedName("level")
        @Expose
        public int level;
    }

    public TWaiterGroupUsersList() {
        ptype = "shop_wm_get";
    }

    @Override
    protected void buildUrl(int type) {
        mUrl = SellerConstant.DOMAIN_GUANJIA;
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("ptype", ptype);
        putUrlSubjoin("clientsid", aid);
        putUrlSubjoin("clientPin", uid);
        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
    }

    public ArrayList<IepWaiterGroup> waiterList;
    public ArrayList<IepWaiter> groupWithWiter;

    /**
     * 店铺等级，27 和 17 受限
     */
    private int level;

    public boolean isLevelLimit() {
        return level == 27 || level == 17;
    }

    @Override
    public void parse(String responseContent) throws JSONException {
        // The base parse runs first; reading level afterwards is optional, and any error there is
        // swallowed, leaving level at its previous value, 0 on a new instance.
        super.parse(responseContent);
        if (!TextUtils.isEmpty(responseContent)) {
            try {
                TLevel level = BaseGson.instance().gson().fromJson(responseContent, TLevel.class);
                if (level != null) {
                    this.level = level.level;
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void parseData(String data) {
        waiterList = BaseGson.instance().gson().fromJson(data, new TypeToken<ArrayList<IepWaiterGroup>>() {
        }.getType());
        // Rebuilt on each call: a row per group with the group name as pin and the group id, then
        // one row per waiter. For groups A (id 5; waiters x, y) and B (id 7; none) it holds A/5,
        // x/-1, y/-1, B/7.
        groupWithWiter = new ArrayList<>();
        CollectionUtils.apply(waiterList, new CommonCallBack<IepWaiterGroup>() {
            @Override
            public void apply(IepWaiterGroup group, int tag) {
                IepWaiter groupWaiter = new IepWaiter();
                groupWaiter.pin = group.groupName;
                groupWaiter.id = group.groupId;
                // The row is appended, so it follows the waiters of any earlier group.
                groupWithWiter.add(groupWaiter);
                CollectionUtils.apply(group.waiters, new CommonCallBack<IepWaiter>() {
                    @Override
                    public void apply(IepWaiter waite, int tag) {
                        // 客服条目以 FLAG_USER 作为 id
                        IepWaiter waiter = new IepWaiter();
                        // Only the waiter's pin is copied into a new object; the parsed waiter
                        // itself is not added.
                        waiter.pin = waite.pin;
                        waiter.id = FLAG_USER;
                        groupWithWiter.add(waiter);
                    }
                });
            }
        });
    }
}
