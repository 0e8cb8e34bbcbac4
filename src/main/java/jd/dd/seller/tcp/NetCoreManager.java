/*
 * Owns the single TCP connection to the chat server and drives it through connect, login and
 * disconnect, posting each outcome as a message to the NotificationService handler. A ConnectTask
 * run on the service's executor opens the connection and attaches the receive and send listeners.
 * Login then starts a LoginTask thread that sends auth followed by in, waiting for each reply
 * through a packet collector. The flags mIsAuth and mIsLogin and the cached mMyInfo are written by
 * these background threads and cleared on disconnect, and sendPendingPackets flushes only once
 * mIsLogin is set. Packets whose send fails are kept in a pending list for that retry.
 */
package jd.dd.seller.tcp;

import android.os.Message;

import java.util.ArrayList;

import jd.dd.seller.AppConfig;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.tcp.core.CoreNetConnection;
import jd.dd.seller.tcp.core.IConnectionListener;
import jd.dd.seller.tcp.core.IPacketFilter;
import jd.dd.seller.tcp.core.IPacketListener;
import jd.dd.seller.tcp.core.PacketCollector;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.MessageFactory;
import jd.dd.seller.tcp.protocol.down.auth_result;
import jd.dd.seller.tcp.protocol.down.down_check_aid;
import jd.dd.seller.tcp.protocol.down.down_server_msg;
import jd.dd.seller.tcp.protocol.down.failure;
import jd.dd.seller.tcp.protocol.down.in_result;
import jd.dd.seller.tcp.protocol.up.TcpUpMessageChat;
import jd.dd.seller.tcp.protocol.up.auth;
import jd.dd.seller.tcp.protocol.up.check_aid;
import jd.dd.seller.tcp.protocol.up.in;
import jd.dd.seller.tcp.protocol.up.send_sts_msg;
import jd.dd.seller.util.LogUtils;
import jd.dd.seller.util.ManifestUtils;

public class NetCoreManager {
    public static final long Invalid_Connection_ID = -99;

    private static final String LOGTAG = NetCoreManager.class.getSimpleName();

    private NotificationService mNotificationService;

    //网络连接对象
    private CoreNetConnection mCoreNetConnection;
    //网络连接监听器对象
    private IConnectionListener mConnectionListener;
    //网络接收包监听
    private IPacketListener mReaderPacketListener;
    //网络发送包监听
    private IPacketListener mWriterPacketListener;

    //自己的信息
    private UserInfo mMyInfo;
    private volatile boolean mIsLogin = false;      //是否真正登录到服务器上，包括auth自动登录和用户输入pin
    /**
     * Set when the server answers auth with auth_result; the in step is attempted only while it is
     * true.
     */
    private volatile boolean mIsAuth = false;

    /**
     * The latest queued connect job, kept so that disconnect can raise its stop flag while it is
     * still retrying.
     */
    ConnectTask mConnectTask;
    /**
     * The thread running the current LoginTask; a LoginTask whose thread no longer matches this
     * field exits without logging in.
     */
    private Thread mLoginThread;
    /**
     * Packets whose send failed, in failure order, with at most one entry per message id; auth
     * packets are never stored.
     */
    private ArrayList<BaseMessage> mPendingPackets = new ArrayList<BaseMessage>();

    public NetCoreManager(NotificationService notificationService) {
        mNotificationService = notificationService;
        init();
    }

    /**
     * set UserInfo
     *
     * @param info
     */
    public void setMyInfo(UserInfo info) {
        mMyInfo = info;
    }

    /**
     * Get My UserInfo
     *
     * @return
     */
    public UserInfo getMyInfo() {
        return mMyInfo;
    }

    /**
     * clear my user info
     */
    public void clearMyInfo() {
        mMyInfo = null;
    }

    /**
     * The same listener objects are attached to every connection that ConnectTask opens over the
     * life of this manager.
     */
    private void init() {
        mConnectionListener = new PersistentConnectionListener(this);
        mReaderPacketListener = new PacketRecvProcessListener(this);
        mWriterPacketListener = new PacketSendProcessListener(this);
    }

    /**
     * Only the receive listener keeps notifications; the instanceof check skips the call if a
     * different listener type is assigned.
     */
    public void clearAllNotifi() {
        if (mReaderPacketListener != null
                && mReaderPacketListener instanceof PacketRecvProcessListener) {
            ((PacketRecvProcessListener) mReaderPacketListener)
                    .clearAllNotifation();
        }
    }

    /**
     * Queues a failed packet for retry. A packet whose id is already in the list replaces the old
     * entry and moves to the tail: queuing A, B, then A again gives B, A.
     */
    private void addPendingPacket(BaseMessage packet) {
        if (packet == null) {
            return;
        }
        // Auth packets are never queued, so a retry flush cannot resend credentials; LoginTask
        // always builds its own auth packet.
        if (packet.type.equals("auth")) {//登陆包过滤掉
            return;
        }

        LogUtils.d(LOGTAG, "NetCoreManager->addPendingPacket() packet is->" + packet.toString());
        // The list is changed inside the for-each only right before break, so the iterator is
        // never advanced after the change. Both type and id must be non-null, or equals throws.
        for (BaseMessage msg : mPendingPackets) {
            if (msg.id.equals(packet.id)) {
                mPendingPackets.remove(msg);
                break;
            }
        }
        mPendingPackets.add(packet);
    }

    /**
     * Drops the queued entry with the same id, if any, so a packet that is being sent normally is
     * not also retried later.
     */
    private void removePendingPacket(BaseMessage packet) {
        if (packet == null) {
            return;
        }
        for (BaseMessage msg : mPendingPackets) {
            if (msg.id.equals(packet.id)) {
                mPendingPackets.remove(msg);
                break;
            }
        }
    }

    /**
     * Resends queued packets in list order and stops at the first failure. It does nothing unless
     * the connection is live and mIsLogin is set.
     */
    public void sendPendingPackets() {
        if (!isConnected() || !mIsLogin) {
            return;
        }
        boolean sended;
        int success_count = 0;
        for (BaseMessage packet : mPendingPackets) {
            LogUtils.d(LOGTAG, "NetCoreManager->sendPendingPackets() packet is->" + packet.toString());
            // checkCache is false so this call does not remove entries from the list being
            // iterated. A failed send goes back through addPendingPacket, which moves that packet
            // to the tail, and the loop then stops at once.
            sended = sendMessage(packet, false);
            if (sended) {
                success_count++;
                continue;
            } else {
                break;
            }
        }
        // The first success_count entries are exactly the packets that were sent, because a failed
        // packet was moved behind them. For example, with A, B, C where B fails, the list becomes
        // A, C, B; removing one entry leaves C, B.
        while (success_count > 0 && mPendingPackets.size() > 0) {
            mPendingPackets.remove(0);
            --success_count;
        }
    }


    /**
     * Reports mIsLogin, the flag set after in_result, not mIsAuth.
     */
    public boolean isAuth() {
        return mIsLogin;
    }

    /**
     * Writes mIsLogin, the same flag that isAuth and sendPendingPackets read.
     */
    public void setAuth(boolean mIsAuth) {
        this.mIsLogin = mIsAuth;
    }

    public NotificationService getNotificationService() {
        return mNotificationService;
    }

    /**
     * Ids are the wall-clock time in milliseconds, so two calls within the same millisecond return
     * the same value.
     */
    public static long createConnectionId() {
        return System.currentTimeMillis();
    }

    /**
     * Queues a ConnectTask on the service executor only when no live connection exists; the task
     * checks again before it connects.
     */
    public void connectInRunOnExecutorService() {
        LogUtils.d(LOGTAG, "NetCoreManager->connectInRunOnExecutorService()");
        if (!isConnected()) {
            mConnectTask = new ConnectTask();
            ServiceMonitor.Connecting();
            mNotificationService.executeTask(mConnectTask);
        } else {
            LogUtils.d(LOGTAG, "NetCoreManager->connectInRunOnExecutorService.connect()...current connect state is ok");
        }
    }

    /**
     * Login state and the cached user are cleared first, so later sends are not stamped with the
     * old aid and pending packets are not flushed as logged in.
     */
    public void disconnectRunOnExecutorService() {
        LogUtils.d(LOGTAG, "NetCoreManager->disconnectRunOnExecutorService()");
        mIsLogin = false;
        mIsAuth = false;
        mMyInfo = null;
        ServiceMonitor.Disconnect();
        // Without a live connection, a connect may still be retrying, so its stop flag is raised.
        // With one, the login thread is interrupted; when this surfaces as InterruptedException,
        // LoginTask sends no notification.
        if (!isConnected()) {
            if (mConnectTask != null) {
                LogUtils.d(LOGTAG, "NetCoreManager.disconnectRunOnExecutorService->set mConnectTask=null and stop it");
                mConnectTask.stop = true;
                mConnectTask = null;
            }
            LogUtils.d(LOGTAG, "NetCoreManager.terminatePersistentConnection->the connect already disconnect");
        } else {
            if (mLoginThread != null) {
                mLoginThread.interrupt();
                mLoginThread = null;
            }
        }
        terminatePersistentConnection();
    }

    /**
     * Detaches the connection field at once, so isConnected reports false immediately, and closes
     * the old connection later on the executor instead of on the caller's thread.
     */
    private void terminatePersistentConnection() {
        LogUtils.d(LOGTAG, "terminatePersistentConnection()");

        final CoreNetConnection softReleaseConnection = mCoreNetConnection;
        mCoreNetConnection = null;
        mNotificationService.executeTask(new Runnable() {
            @Override
            public void run() {
                // The captured reference is used because by the time this runs, the field may
                // already hold a newer connection.
                if (softReleaseConnection != null && softReleaseConnection.isConnected()) {
                    softReleaseConnection.disconnect();
                }
            }
        });
    }

    public CoreNetConnection getConnection() {
        return mCoreNetConnection;
    }

    public void setConnection(CoreNetConnection connection) {
        this.mCoreNetConnection = connection;
    }

    public IConnectionListener getConnectionListener() {
        return mConnectionListener;
    }

    /**
     * A connection counts only when one is set and reports itself connected; ConnectTask sets the
     * field even after every attempt has failed.
     */
    public boolean isConnected() {
        return mCoreNetConnection != null && mCoreNetConnection.isConnected();
    }

    /**
     * Starts a fresh login on its own thread and interrupts any earlier one; without a connection
     * it posts a connection error instead.
     */
    public void Login() {
        LogUtils.d(LOGTAG, "NetCoreManager->Login()");
        if (isConnected()) {
            LogUtils.d(LOGTAG, "NetCoreManager->Login() mLoginThread connection is true");
            if (mLoginThread != null) {
                mLoginThread.interrupt();
                mLoginThread = null;
            }
            // 30 * 1000 gives each of the auth and in replies up to 30 seconds.
            LoginTask task = new LoginTask(30 * 1000);
            mLoginThread = new Thread(task);
            // The task holds its own thread so that, when it runs, it can tell whether it is still
            // the current login.
            task.setThread(mLoginThread);
            mLoginThread.start();
        } else {
            LogUtils.d(LOGTAG, "NetCoreManager->Login() mLoginThread connection is false");
            mNotificationService.mHandler.sendEmptyMessage(TcpConstant.NOTIFY_STATUS_CONNECTED_ERROR);
        }
    }

    /**
     * This overload first drops any queued copy with the same id before sending.
     */
    public boolean sendMessage(BaseMessage packet) {
        return sendMessage(packet, true);
    }

    /**
     * Send Message
     *
     * @param packet
     * @param checkCache 是否需要检查缓存包
     * @return
     */
    public boolean sendMessage(BaseMessage packet, boolean checkCache) {
        // Removing before the attempt keeps at most one copy: on failure addPendingPacket queues
        // it again, and on success nothing is left behind.
        if (checkCache) {
            removePendingPacket(packet);
        }
        boolean success = false;
        if (isConnected()) {
            // Before auth succeeds mMyInfo is null, and the packet keeps whatever aid it was built
            // with.
            if (mMyInfo != null) {
                packet.aid = mMyInfo.aid;
            }
            // sendState 1 marks an attempt. 3 below marks a failed send, which the send listener
            // stores as database state 4.
            packet.sendState = 1;
            success = mCoreNetConnection.sendPacket(packet);
        }
        if (success) {
            // Only chat and send_sts_msg packets get a timeout watch after a successful write.
            if (packet instanceof TcpUpMessageChat || packet instanceof send_sts_msg) {
                getNotificationService().sendTimeoutHandleMessage(packet);
            }
        } else {
            // A failed packet is queued for sendPendingPackets. For the same two types it is also
            // handed to the send listener, which updates the stored message and sends a
            // packet.send broadcast.
            addPendingPacket(packet);
            packet.sendState = 3;
            if (packet instanceof TcpUpMessageChat || packet instanceof send_sts_msg) {//聊天消息和服务寺消息
                mWriterPacketListener.processPacket(packet);
            }
        }
        return success;
    }

    /**
     * Asks the server, on a new thread, whether aid is valid for pin, and reports
     * CHECK_AID_SUCCESSFUL or CHECK_AID_FAILED to the handler. A connection must already be set.
     */
    public void CheckAid(final String pin, final String aid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    check_aid packet_check_aid = (check_aid) MessageFactory
                            .createCheckAidMsg(pin, aid);
                    // The collector is registered before the packet goes out, so it is in place
                    // when the reply comes back.
                    PacketCollector collector = mCoreNetConnection
                            .createPacketCollector(new IPacketFilter() {
                                @Override
                                public boolean accept(BaseMessage packet) {
                                    // failure and server_msg are accepted too, so an error reply
                                    // ends the wait early instead of running out the timeout; such
                                    // a reply is then reported as a failed check.
                                    if (packet.type.equals("check_aid"))
                                        return true;
                                    if (packet.type.equals("failure")
                                            && packet instanceof failure)
                                        return true;
                                    if (packet.type.equals("server_msg")
                                            && packet instanceof down_server_msg)
                                        return true;
                                    return false;
                                }
                            });
                    mCoreNetConnection.sendPacket(packet_check_aid);
                    // Waits up to 10000 ms; a null result or any reply other than down_check_aid
                    // counts as a failed check.
                    BaseMessage resultPacket = collector.nextResult(10000);
                    collector.cancel();

                    //检查失败发送失败的接口
                    if (null == resultPacket
                            || !(resultPacket instanceof down_check_aid)) {
                        Message msgMessage = new Message();
                        msgMessage.what = TcpConstant.NOTIFY_STATUS_CHECK_AID_FAILED;
                        mNotificationService.mHandler.sendMessage(msgMessage);
                        return;
                    }

                    if (resultPacket.mBody != null
                            && resultPacket.mBody instanceof down_check_aid.Body) {
                        down_check_aid.Body resultBody = (down_check_aid.Body) resultPacket.mBody;
                        //0：无效  1：有效
                        if (1 == resultBody.code) {
                            Message msgMessage = new Message();
                            msgMessage.what = TcpConstant.NOTIFY_STATUS_CHECK_AID_SUCCESSFUL;
                            mNotificationService.mHandler.sendMessage(msgMessage);
                        } else {
                            Message msgMessage = new Message();
                            msgMessage.what = TcpConstant.NOTIFY_STATUS_CHECK_AID_FAILED;
                            mNotificationService.mHandler.sendMessage(msgMessage);
                        }

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs the two-step login, auth then in, on the current connection. A result message goes to
     * the handler unless the attempt ends with InterruptedException.
     */
    private class LoginTask implements Runnable {
        private long timeout = 30 * 1000;
        private int mode = 1;

        private Thread thread;

        public LoginTask(int timeout) {
            this.timeout = timeout;
        }

        protected void setThread(Thread thread) {
            this.thread = thread;
        }

        private void Auth() {
            try {

                // getPendingUser supplies the credentials; run has already returned if it is null.
                UserInfo userInfo = mNotificationService.getPendingUser();
                String mac = null;

                // Maps the stored access type to the protocol's network label; any other value is
                // sent as internet.
                String netType = "internet";
                if (AppConfig.getInst().networkType
                        .equals("ACCESS_TYPE_WIFI")) {
                    netType = "wifi";
                } else if (AppConfig.getInst().networkType
                        .equals("ACCESS_TYPE_2G")) {
                    netType = "2G";
                } else if (AppConfig.getInst().networkType
                        .equals("ACCESS_TYPE_3G")) {
                    netType = "3G";
                } else if (AppConfig.getInst().networkType
                        .equals("ACCESS_TYPE_4G")) {
                    netType = "4G";
                }
                LogUtils.d("TAG", "NetCoreManager->LoginTask into runable()-----auth");
                auth packet_auth = (auth) MessageFactory.createTcpUpAuthMsg(userInfo.pin, userInfo.pwd, userInfo.presence, mac, netType, ManifestUtils
                        .getVersionName(getNotificationService()));
                // Only auth_result, or a failure or server_msg whose body type is auth, ends the
                // wait, so replies to other requests on the same connection are ignored.
                PacketCollector collector = mCoreNetConnection.createPacketCollector(new IPacketFilter() {
                    @Override
                    public boolean accept(BaseMessage packet) {
                        if (packet.type.equals("auth_result"))
                            return true;
                        if (packet.type.equals("failure")
                                && packet instanceof failure) {
                            failure message = (failure) packet;
                            failure.Body body = (failure.Body) message.mBody;
                            if (body.type.equals("auth"))
                                return true;
                        }
                        if (packet.type.equals("server_msg")
                                && packet instanceof down_server_msg) {
                            down_server_msg message = (down_server_msg) packet;
                            down_server_msg.Body body = (down_server_msg.Body) message.mBody;
                            if (body.type.equals("auth"))
                                return true;
                        }
                        return false;
                    }
                });

                mCoreNetConnection.sendPacket(packet_auth);
                BaseMessage resultPacket = collector.nextResult(timeout);
                collector.cancel();

                // On auth_result the pending user takes the server's aid, the reply's lower-cased
                // pin and its datetime, and becomes mMyInfo, so later sends are stamped with this
                // aid.
                if (null != resultPacket
                        && resultPacket instanceof auth_result) {

                    mIsAuth = true;
                    userInfo.aid = resultPacket.aid;
                    userInfo.pin = resultPacket.to.pin.toLowerCase();
                    auth_result.Body body = (auth_result.Body) resultPacket.mBody;
                    userInfo.datetime = body.datetime;
                    mMyInfo = userInfo;

                }

                // The in step runs only after auth succeeded and uses the same timeout.
                if (mIsAuth) {
                    in packet_in = (in) MessageFactory.createTcpUpInMsg(userInfo.pin, userInfo.aid, userInfo.presence,
                            ManifestUtils.getVersionName(getNotificationService()));
                    PacketCollector collector_in = mCoreNetConnection.createPacketCollector(new IPacketFilter() {
                        @Override
                        public boolean accept(BaseMessage packet) {
                            if (packet.type.equals("in"))
                                return true;
                            if (packet.type.equals("failure")
                                    && packet instanceof failure) {
                                failure message = (failure) packet;
                                failure.Body body = (failure.Body) message.mBody;
                                if (body.type.equals("in"))
                                    return true;
                            }
                            return false;
                        }
                    });

                    mCoreNetConnection.sendPacket(packet_in);
                    BaseMessage resultPacket_in = collector_in.nextResult(timeout);
                    collector_in.cancel();

                    if (null != resultPacket_in
                            && resultPacket_in instanceof in_result) {
                        mIsLogin = true;
                        in_result.Body body = (in_result.Body) resultPacket_in.mBody;
                        // The datetime from the auth reply is copied into the in reply before it
                        // is posted with LOGIN_SUCCESS.
                        body.datetime = mMyInfo.datetime;
                        Message msgMessage = new Message();
                        msgMessage.what = TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS;
                        msgMessage.obj = resultPacket_in;
                        mNotificationService.mHandler.sendMessage(msgMessage);
                    }

                    //如果没有登录成功
                    if (!mIsLogin) {
                        //登录失败
                        LogUtils.d("TAG", "NetCoreManager->LoginTask->login failed");
                        // A failed in step reports LOGIN_FAILED carrying the auth reply, not the
                        // in reply.
                        Message msgObject = new Message();
                        msgObject.what = TcpConstant.NOTIFY_STATUS_LOGIN_FAILED;
                        msgObject.obj = resultPacket;
                        mNotificationService.mHandler.sendMessage(msgObject);
                    }

                } else {
                    // Tracker info stored for the current host is deleted when the auth reply is
                    // missing or is not auth_result.
                    DbHelper.deleteTrackerInfo(AppConfig.getInst().mConnectHost);
                    //登录失败
                    LogUtils.d("TAG", "NetCoreManager->LoginTask->login failed");
                    Message msgObject = new Message();
                    msgObject.what = TcpConstant.NOTIFY_STATUS_LOGIN_FAILED;
                    msgObject.obj = resultPacket;
                    mNotificationService.mHandler.sendMessage(msgObject);
                }
            } catch (InterruptedException e) {
                // The shown interrupts come from Login or disconnect replacing or ending this
                // attempt, so no result is posted.
                LogUtils.d("TAG", "NetCoreManager->LoginTask->用户自行终止，不发送通知");
            } catch (Exception e) {
                LogUtils.d("TAG", "NetCoreManager->LoginTask->Exception:" + e.toString());
                // Any other exception is reported as LOGIN_FAILED with no packet attached.
                Message msgObject = new Message();
                msgObject.what = TcpConstant.NOTIFY_STATUS_LOGIN_FAILED;
                mNotificationService.mHandler.sendMessage(msgObject);
            }
        }

        @Override
        public void run() {
            LogUtils.d("TAG", "NetCoreManager->LoginTask into runable()");

            // State is reset before the checks, so a superseded or aborted attempt still leaves
            // the manager logged out.
            mIsLogin = false;
            mIsAuth = false;
            mMyInfo = null;
            // Exits if a newer Login replaced this thread, the connection is gone, or there is no
            // user to log in.
            if (mLoginThread != thread || !isConnected() || mNotificationService.getPendingUser() == null) {
                return;
            }
            this.Auth();
        }
    }


    /**
     * Opens a new connection to the configured host and port with up to three attempts one second
     * apart, then stores it and notifies its connection listeners.
     */
    private class ConnectTask implements Runnable {
        /**
         * Raised by disconnect to abandon the attempt; it is volatile because another thread
         * writes it.
         */
        public volatile boolean stop = false;
        final NetCoreManager netCoreMgr = NetCoreManager.this;

        @Override
        public void run() {
            stop = false;
            LogUtils.i(LOGTAG, "NetCoreManager->ConnectTask.run()...current connect state is -> " + netCoreMgr.isConnected());
            if (!netCoreMgr.isConnected()) {
                // Create the new connection
                LogUtils.d("TAG", "NetCoreManager->Create the new connection : host=" + AppConfig.getInst().mConnectHost + "  port=" + AppConfig.getInst().mTcpPort);
                CoreNetConnection connection = new CoreNetConnection(AppConfig.getInst().mConnectHost, AppConfig.getInst().mTcpPort, NetCoreManager.this);
                if (null != netCoreMgr.getConnectionListener()) {
                    connection.addConnectionListener(netCoreMgr.getConnectionListener());
                }
                int numTries = 3;
                // numTries-- > 0 starting from 3 passes for 3, 2 and 1, so connect is called at
                // most three times; the loop also ends on the first connect that returns true.
                while (!netCoreMgr.isConnected() && numTries-- > 0) {
                    if (stop) {
                        return;
                    }
                    if (connection.connect()) {
                        break;
                    }
                    // Sleep for 1 seconds.
                    try {
                        // An interrupt during the pause is only printed, and the next attempt
                        // still runs.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A stop raised during the attempts disconnects the new connection instead of
                // storing it.
                if (stop) {
                    LogUtils.i(LOGTAG, "NetCoreManager->connected stop is true:=-> the value is " + stop);
                    if (null != connection) {
                        connection.disconnect();
                    }
                    return;
                }
                // The connection is stored even when every attempt failed, so getConnection is
                // non-null in the failure branch below and its listeners can be read; isConnected
                // still reports false.
                netCoreMgr.setConnection(connection);
                if (netCoreMgr.isConnected()) {
                    LogUtils.i(LOGTAG, "NetCoreManager->connected successfully");
                    //connect success
                    connection.addPacketRecvListener(mReaderPacketListener, null);
                    connection.addPacketSendListener(mWriterPacketListener, null);
                    for (IConnectionListener connectionListener : netCoreMgr.getConnection().getConnectionListeners()) {
                        connectionListener.connectionSuccessful();
                    }
                } else {
                    LogUtils.i(LOGTAG, "NetCoreManager->connected failed");
                    //connect failed
                    for (IConnectionListener connectionListener : netCoreMgr.getConnection().getConnectionListeners()) {
                        connectionListener.connectionFailed(null);
                    }
                }
            } else {
                LogUtils.i(LOGTAG, "NetCoreManager->connected already");
            }
        }
    }
}
