/*
 * Handles login-related events for the user status service. On a login success command it sends
 * optional heartbeat packets and then a request for the transfer_is_over_shop state. The reply
 * packet sets overShopStatus, and the value is pushed to every IUserStatusListener. A
 * forced-logout command stores a flag and the server's message in preferences. A listener added
 * later receives the last known status at once, so it does not miss a reply that arrived before it
 * registered.
 */
package jd.dd.waiter.protocoldelivery.user;

import android.content.Intent;

import java.lang.ref.WeakReference;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.down.auth_result;
import jd.cdyjy.jimcore.tcp.protocol.down.down_server_msg;
import jd.cdyjy.jimcore.tcp.protocol.down.down_transfer_is_over_shop;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.dd.waiter.AppLabConfig;
import jd.dd.waiter.AppPreference;
import jd.dd.waiter.protocoldelivery.BaseProtocolManager;
import jd.dd.waiter.protocoldelivery.IProtocolListener;
import jd.dd.waiter.ui.cdn.DDCDNConfig;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.jss.StringUtils;

public class DDUserStatusManager extends BaseProtocolManager {

    // 0: not yet known, 1: supported, -1: not supported
    private int overShopStatus = 0;

    /**
     * ProtocolDeliveryManager indexes this manager under these two command types.
     */
    @Override
    public int[] getProtocolTypes() {
        return new int[]{
                TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS
                , TcpConstant.NOTIFY_FAILURE_88
        };
    }

    /**
     * A new status listener is told the current overShopStatus immediately, which is 0 if no reply
     * has arrived yet.
     */
    @Override
    protected void addProtocolListener(IProtocolListener l) {
        super.addProtocolListener(l);

        if (l instanceof IUserStatusListener) {
            //如果有，则进行通知
            dispatcherOverShopSupport(l);
        }
    }

    /**
     * Registering this type is what lets ProtocolDeliveryManager pass transfer_is_over_shop
     * packets through its filter.
     */
    @Override
    public String[] getMessageTypes() {
        return new String[]{
                "transfer_is_over_shop"
        };
    }

    @Override
    public void dispatchProtocol(final int cmdType, final Object extra1, final Object extra2, Intent intent) {
        switch (cmdType) {
            case TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS:
                if (extra1 instanceof auth_result) {
                    auth_result userInfo = (auth_result)extra1;
                    dispatchUserLoginSucceed(userInfo);
                }
                break;
            case TcpConstant.NOTIFY_FAILURE_88:
                // The flag is stored before the message is extracted, so it is set even when
                // extra1 carries no known body.
                AppPreference.putBoolean(App.getAppContext(), AppPreference.checkKey("force.logout"), true);
                // Stays empty when extra1 is null or neither body type, and the empty string is
                // still stored as the hint.
                String message = "";
                if (extra1 != null
                        && extra1 instanceof failure.Body) {
                    failure.Body body = (failure.Body) extra1;
                    message = body.msg;
                } else if (extra1 != null
                        && extra1 instanceof down_server_msg.Body) {
                    down_server_msg.Body body = (down_server_msg.Body) extra1;
                    message = body.msg;
                }
                AppPreference.putString(App.getAppContext(), AppPreference.checkKey("force.logoutHint"), message);
                break;
        }
    }

    @Override
    public void dispatchMessage(final String messageType, final BaseMessage msg, final Intent intent) {
        if (StringUtils.isStringEquals(messageType, "transfer_is_over_shop")) {
            if (msg instanceof down_transfer_is_over_shop) {
                down_transfer_is_over_shop packet = (down_transfer_is_over_shop) msg;
                // Maps the reply to 1 or -1; once set, the status never returns to 0.
                boolean isOverShopSupport = packet.isOverShopSupport();
                if (isOverShopSupport) {
                    overShopStatus = 1;
                } else {
                    overShopStatus = -1;
                }
                dispatcherOverShopSupport();
            }
        }
    }

    private void dispatcherOverShopSupport() {
        // Walks listeners from newest to oldest. A cleared weak reference yields null, which the
        // instanceof check in the single-listener overload skips.
        int index = CollectionUtils.size(mListenersRef) - 1;
        for (int i = index; i >= 0; i--) {
            WeakReference<IProtocolListener> ref = mListenersRef.get(i);
            if (ref != null) {
                IProtocolListener l = ref.get();
                dispatcherOverShopSupport(l);
            }
        }
    }

    private void dispatcherOverShopSupport(IProtocolListener l) {
        if (l instanceof IUserStatusListener) {
            IUserStatusListener statusListener = (IUserStatusListener)l;
            statusListener.onUserOverShopSupportStatus(overShopStatus);
        }
    }

    public void dispatchUserLoginSucceed(auth_result userInfo) {
        sendUserInitPacket(userInfo);
    }

    /**
     * Reads the pin from userInfo.to, so both userInfo and its to field must be non-null.
     */
    private void sendUserInitPacket(auth_result userInfo) {
        String aid = userInfo.aid;
        String from = userInfo.to.pin;

        // For example, a configured value of 0 with chatHeartsSend3TimesAfterAuth on gives 3
        // heartbeats; 0 with the flag off sends none; 5 sends 5 whatever the flag is.
        int heartBeats = DDCDNConfig.instance().getInitialExtraHeartbeats();
        if (heartBeats <= 0
                && AppLabConfig.chatHeartsSend3TimesAfterAuth){
            heartBeats = 3;
        }

        if (heartBeats > 0) {
            for (int i = 0; i < heartBeats; i++) {
                //发包1:发送心跳
                BaseMessage heartBeat = MessageFactory.createHeartbeatMsg(aid, from);
                ServiceManager.getInstance().sendPacket(heartBeat);
            }
        }

        //发包2:获取自动分流的信息
        BaseMessage msg = MessageFactory.createTransferIsOverShopMessage(aid, from);
        // The over-shop request is sent after the heartbeats and on every login success, whatever
        // the heartbeat count.
        ServiceManager.getInstance().sendPacket(msg);
    }

}
