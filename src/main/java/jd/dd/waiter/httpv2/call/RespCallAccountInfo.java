/*
 * Account-info response whose body is a list of account entries. parsePermission must be called
 * after deserialization, before isPermissionTelAvailable or getTelAccountInfo reflect the data.
 */
package jd.dd.waiter.httpv2.call;

import java.util.ArrayList;
import java.util.List;

public class RespCallAccountInfo extends RespCallBase<ArrayList<RespBodyCallAccountInfo>> {

    public boolean isPermissionTelAvailable = false;

    private RespBodyCallAccountInfo accountInfoTel;

    public void parsePermission() {
        List<RespBodyCallAccountInfo> tmp = body;
        if (tmp != null) {
            for (int i = 0; i < tmp.size(); i++) {
                RespBodyCallAccountInfo permission = tmp.get(i);
                // The loop does not break, so when several type-1 entries have a positive balance,
                // the last one in the list becomes the telephone account.
                if (permission.type == 1 && !permission.isOutOfService()) {
                    isPermissionTelAvailable = true;
                    accountInfoTel = permission;
                }
            }
        }
    }

    public String getTelAccountInfo() {
        String ret = "";
        if (accountInfoTel != null) {
            ret = accountInfoTel.num;
        }
        return ret;
    }

}
