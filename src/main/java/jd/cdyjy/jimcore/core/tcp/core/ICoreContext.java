/*
 * The contract between the connection layer and the service that hosts it. Through it the
 * connection reaches the core model, a task executor and the service handler. It also reports
 * login results, sends packets, opens packet collectors, and asks whether the link is connected
 * and authenticated.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import android.content.Context;
import android.os.Message;

import jd.cdyjy.jimcore.core.tcp.UserInfo;

/**
 * What the connection and the core model need from the service that hosts them.
 */
public interface ICoreContext {

    public Context getContext();

    public AbstractCoreModel getCoreMode();

    public void executeTask(Runnable task);

    public void restart();

    public void sendHandlerMessage(Message msg);

    public void sendHandlerMessage(int what);

    public void sendHandlerMessageDelayed(Message msg, long delayMillis);

    public void onLoginSucceedListener(UserInfo userInfo, Object authResult);

    public void onLoginFailedListener(Object authResult);

    public PacketCollector createPacketCollector(IPacketFilter packetFilter);

    public boolean sendPacket(Object packet);

    public boolean isAuth();

    public boolean isConnected();
}
