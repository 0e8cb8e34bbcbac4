/*
 * Waiter-permission response whose body lists permission entries. parsePermission must run after
 * parsing to set isPermissionTelAvailable, which becomes true if any entry has authorityType 1 and
 * otherwise stays false, including when the body is null.
 */
package jd.dd.waiter.httpv2.call;

import java.util.ArrayList;
import java.util.List;

public class RespCallWaiterPermission extends RespCallBase<ArrayList<RespBodyCallWaiterPermission>> {

    public boolean isPermissionTelAvailable = false;

    public void parsePermission() {
        List<RespBodyCallWaiterPermission> permissions = body;
        if (permissions != null) {
            for (int i = 0; i < permissions.size(); i++) {
                RespBodyCallWaiterPermission permission = permissions.get(i);
                if (permission.authorityType == 1) {
                    isPermissionTelAvailable = true;
                }
            }
        }
    }

}
