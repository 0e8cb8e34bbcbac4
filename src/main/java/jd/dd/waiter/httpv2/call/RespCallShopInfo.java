/*
 * Shop-info response; getAccountId yields an empty string when the body is absent.
 */
package jd.dd.waiter.httpv2.call;

public class RespCallShopInfo extends RespCallBase<RespBodyCallShopInfo> {

    public String getAccountId() {
        return body != null ? body.getAccountId() : "";
    }

}
