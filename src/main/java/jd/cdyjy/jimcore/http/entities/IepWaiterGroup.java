/*
 * Serializable Gson model of a named waiter group, holding its waiter list and an app-side group
 * maximum.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.tools.CollectionUtils;

public class IepWaiterGroup implements Serializable {

    private static final long serialVersionUID = 4916372860240810870L;

    @Expose
    @SerializedName("groupId")
    public long groupId;

    @Expose
    @SerializedName("groupName")
    public String groupName;

    @Expose
    @SerializedName("waiterList")
    public ArrayList<IepWaiter> waiters;

    /**
     * 组最大接单数
     */
    public int maxGroupServeCount;

    /**
     * Passes the waiters list to CollectionUtils.isListEmpty; the list is null when the response
     * has no waiterList key.
     */
    public boolean isEmpty() {
        return CollectionUtils.isListEmpty(waiters);
    }
}
