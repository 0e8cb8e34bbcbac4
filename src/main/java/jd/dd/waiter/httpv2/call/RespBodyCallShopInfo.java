/*
 * Body of the shop-info response: a customer id and a list of account entries, of which only the
 * first is read.
 */
package jd.dd.waiter.httpv2.call;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import jd.cdyjy.jimcore.tools.CollectionUtils;

public class RespBodyCallShopInfo {
    @Expose
    @SerializedName("customerId")
    public String customerId;

    @Expose
    @SerializedName("accountInfo")
    public List<AccountInfo> accountInfo;

    /**
     * Falls back to an empty string, not null, when no first entry is returned.
     */
    public String getAccountId() {
        AccountInfo first = CollectionUtils.objectAtIndex(accountInfo, 0);
        return first != null ? first.accountId : "";
    }

    static class AccountInfo {
        @Expose
        @SerializedName("accountId")
        public String accountId;
    }

}
