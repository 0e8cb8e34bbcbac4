/*
 * Fetches the shop's waiter groups with ptype shop_wm_get and prepares them for use. parseData
 * reads a JSON array of groups, then visits each group through CollectionUtils.apply: every waiter
 * gets a back-reference and the group id, its original maximum serve count is kept, and the group
 * total is the sum of those counts. Groups whose waiter list is empty end up with a new empty
 * list.
 */
package jd.dd.waiter.http.protocol;

import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepWaiter;
import jd.cdyjy.jimcore.http.entities.IepWaiterGroup;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.CommonCallBack;

public class TWaiterGroupList extends TUidProtocol {
    public TWaiterGroupList() {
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

    @Override
    public void parseData(String data) {
        waiterList = BaseGson.instance().gson().fromJson(data, new TypeToken<ArrayList<IepWaiterGroup>>() {
        }.getType());

        CollectionUtils.apply(waiterList, new CommonCallBack<IepWaiterGroup>() {
            @Override
            public void apply(IepWaiterGroup group, int tag) {
                // For waiters with maxServeCount 3 and 5 the group's maxGroupServeCount becomes 8;
                // a null list skips the loop and leaves the total unset.
                ArrayList<IepWaiter> waiters = group.waiters;
                if (waiters != null) {
                    int maxGroupServeCount = 0;
                    //将maxServeCountOriginally赋值
                    for (int i = 0; i < waiters.size(); i++) {
                        IepWaiter waiter = waiters.get(i);
                        waiter.maxServeCountOriginally = waiter.maxServeCount;
                        // A WeakReference lets the waiter reach its group without keeping the
                        // group reachable on its own.
                        waiter.group = new WeakReference<>(group);
                        waiter.gid = group.groupId;
                        maxGroupServeCount += waiter.maxServeCountOriginally;
                    }
                    group.maxGroupServeCount = maxGroupServeCount;
                }

                // A list that CollectionUtils.isListEmpty reports as empty is replaced with a new
                // ArrayList.
                if (CollectionUtils.isListEmpty(waiters)) {
                    group.waiters = new ArrayList<>();
                }
            }
        });
    }
}
