/*
 * Serializable Gson model of one waiter, identified by id, plus app-side fields for its group.
 */
package jd.cdyjy.jimcore.http.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class IepWaiter implements Serializable {

    private static final long serialVersionUID = -8018488436911393210L;

    @Expose
    @SerializedName("nickname")
    public String nickname;

    @Expose
    @SerializedName("maxServer")
    public int maxServeCount;

    @Expose
    @SerializedName("id")
    public long id;

    @Expose
    @SerializedName("serverRate")
    public float serveRate;

    @Expose
    @SerializedName("pin")
    public String pin;

    /**
     * 所在组id
     */
    public long gid;

    /**
     * 设置前一刻的同时接待人数
     */
    public int maxServeCountOriginally;

    /**
     * Transient, so neither Java serialization nor Gson writes it; the weak reference does not
     * keep the group alive.
     */
    public transient WeakReference<IepWaiterGroup> group;

    /**
     * Two waiters are equal when their ids match, whatever their other fields; any other type
     * falls back to Object identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof IepWaiter) {
            IepWaiter waiter = (IepWaiter) o;
            return waiter.id == this.id;
        }
        return super.equals(o);
    }

}
