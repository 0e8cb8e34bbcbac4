/*
 * One account entry in the account-info response, identified by type and accountId.
 */
package jd.dd.waiter.httpv2.call;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RespBodyCallAccountInfo {

    @Expose
    @SerializedName("type")
    public int type;

    @Expose
    @SerializedName("balance")
    public int balance;

    @Expose
    @SerializedName("num")
    public String num;

    @Expose
    @SerializedName("accountId")
    public String accountId;


    /**
     * A zero balance counts as out of service, as does any negative value.
     */
    public boolean isOutOfService() {
        return balance <= 0;
    }


}
