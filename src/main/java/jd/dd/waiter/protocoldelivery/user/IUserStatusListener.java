/*
 * Callbacks for user status; DDUserStatusManager calls onUserOverShopSupportStatus with 0, 1 or
 * -1.
 */
package jd.dd.waiter.protocoldelivery.user;

import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.dd.waiter.protocoldelivery.IProtocolListener;

public interface IUserStatusListener extends IProtocolListener {

    void onUserOverShopSupportStatus(int supportStatus);
    void onUserLoginSuccess(UserInfo userInfo);
    void onUserLogout(UserInfo userInfo);

}
