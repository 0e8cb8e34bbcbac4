/*
 * Owns the current NetCoreConnection and the user's login state, and runs connecting and logging
 * in on their own threads. startConnect replaces any running ConnectTask. That task makes one pass
 * over the endpoint pool, installs the new connection with setConnection, attaches the shared
 * receive and send packet listeners, and notifies connection listeners of success or failure.
 * startAuth likewise replaces any LoginTask, which sends the auth request through the core model
 * and reports the outcome to the core context. A replaced or terminated connection is detached and
 * disconnected on the context's executor instead of the caller's thread, and sendMessage hands
 * failed packets back to the core model for resending.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Iterator;

import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;

public class NetCoreManager {
    private static final String TAG = NetCoreManager.class.getSimpleName();
    /**
     * Set to false by each connection shutdown and by disconnectRunOnExecutorService; within this
     * code only setAuth can set it to true.
     */
    private volatile boolean mIsAuth = false;
    /**
     * 当前用户信息
     */
    private volatile UserInfo mMyInfo;
    /**
     * 连接线程对象
     */
    private ConnectTask mConnectTask;
    /**
     * 登录线程对象
     */
    private LoginTask   mLoginTask;
    /**
     * TCP连接程序
     */
    private NetCoreConnection mNetCoreConnection;
    /**
     * 同步对象
     */
    private final Object mSyncObject = new Object();
    /**
     * 读取流处理程序
     */
    private IPacketListener        mReaderPacketListener;
    /**
     * 写入流处理程序
     */
    private IPacketListener        mWriterPacketListener;
    private IConnectionListener    mConnectionListener;
    private ICoreContext           mCoreContext;
    /**
     * Cached from the context once at construction and used by sendMessage and both tasks.
     */
    private AbstractCoreModel      mCoreModel;

    public NetCoreManager(ICoreContext coreContext, IConnectionListener connectionListener) {
        this.mCoreContext = coreContext;
        this.mConnectionListener = connectionListener;
        this.mCoreModel = mCoreContext.getCoreMode();
        init();
    }

    private void init() {
        // These two listener instances are attached to every new connection and removed from each
        // replaced one.
        mReaderPacketListener = new PacketRecvProcessListener(getCoreContext());
        mWriterPacketListener = new PacketSendProcessListener(getCoreContext());
    }

    public void setMyInfo(UserInfo ui) {
        this.mMyInfo = ui;
    }

    public UserInfo getMyInfo() {
        return mMyInfo;
    }

    public void clearMyInfo() {
        this.mMyInfo = null;
    }

    public boolean isAuth() {
        return mIsAuth;
    }

    public void setAuth(boolean isAuth) {
        this.mIsAuth = isAuth;
    }

    public ICoreContext getCoreContext() {
        return mCoreContext;
    }

    /**
     * 开始连接到服务器
     */
    public void startConnect() {
        // Each call starts a new connect thread. An earlier task is stopped before it is replaced
        // in the field.
        CoreState.Connecting();
        synchronized (mSyncObject) {
            stopConnectTask();
            // Built and started inside the lock, so two concurrent startConnect calls cannot both
            // leave a running task recorded in the field.
            ConnectTask task = new ConnectTask(this, 3000);
            // A null name keeps the default thread name, and false makes it a non-daemon thread.
            task.start(null, false);
            mConnectTask = task;
        }
    }

    /**
     * 停止连接任务
     */
    private void stopConnectTask() {
        synchronized (mSyncObject) {
            if (mConnectTask != null) {
                // Sets the field directly rather than calling stop, so the task notices only at
                // its own mStop checks, and the connection's own stop flag is not set.
                mConnectTask.mStop = true;
            }
            mConnectTask = null;
        }
    }

    public void startAuth(UserInfo userInfo) {
        synchronized (mSyncObject) {
            stopAuthTask();
            // Each auth request waits up to the protocol request timeout.
            LoginTask task = new LoginTask(mCoreContext, userInfo, NetworkConstantEvn.TCP_PROTOCOL_REQUEST_TIMEOUT);
            task.start(null, false);
            mLoginTask = task;
        }
    }

    /**
     * 停止登录任务
     */
    private void stopAuthTask() {
        synchronized (mSyncObject) {
            if (mLoginTask != null) {
                // BaseTask.stop sets mStop before interrupting, so the interrupted LoginTask sees
                // the flag and fires no failure callback.
                mLoginTask.stop();
            }
            mLoginTask = null;
        }
    }

    /**
     * State is cleared and both tasks are stopped before the connection is released, so a
     * ConnectTask that reaches its mStop check afterwards does not install a new connection.
     */
    public void disconnectRunOnExecutorService() {
        LogUtils.d(TAG, "NetCoreManager->disconnectRunOnExecutorService()");
        //终止状态
        mIsAuth = false;
        mMyInfo = null;

        //停止连接任务的处理
        stopConnectTask();

        //停止登录任务的处理
        stopAuthTask();

        //停止所有的连接
        terminatePersistentConnection();
        CoreState.Disconnect();
    }

    private void terminatePersistentConnection() {
        LogUtils.d(TAG, "terminatePersistentConnection()");
        final NetCoreConnection softReleaseConnection = getConnection();
        // The field is cleared at once so isConnected and sendMessage stop using the connection
        // immediately; listener removal and disconnect happen later on the executor.
        mNetCoreConnection = null;
        if (softReleaseConnection != null) {
            mCoreContext.executeTask(new Runnable() {
                @Override
                public void run() {
                    softReleaseConnection.removePacketRecvListener(mReaderPacketListener);
                    softReleaseConnection.removePacketSendListener(mWriterPacketListener);
                    // disconnect is skipped for a connection that is not connected.
                    if (softReleaseConnection.isConnected())
                        softReleaseConnection.disconnect();
                }
            });
        }
    }

    /**
     * 开始执行heartBeat动作
     */
    public void startKeepAlive() {
        if (mNetCoreConnection != null) {
            mNetCoreConnection.startKeepAlive();
        }
    }

    public NetCoreConnection getConnection() {
        return mNetCoreConnection;
    }

    /**
     * Synchronized on the manager rather than mSyncObject. The previous connection is released on
     * the executor the same way as in terminatePersistentConnection.
     */
    private synchronized void setConnection(NetCoreConnection connection) {
        final NetCoreConnection softReleaseConnection = mNetCoreConnection;
        mNetCoreConnection = connection;
        if(softReleaseConnection != null) {
            mCoreContext.executeTask(new Runnable() {
                @Override
                public void run() {
                    softReleaseConnection.removePacketRecvListener(mReaderPacketListener);
                    softReleaseConnection.removePacketSendListener(mWriterPacketListener);
                    if (softReleaseConnection.isConnected())
                        softReleaseConnection.disconnect();
                }
            });
        }
    }

    public IConnectionListener getConnectionListener() {
        return mConnectionListener;
    }

    public boolean isConnected() {
        NetCoreConnection attachedConn = getConnection();
        return (attachedConn != null && attachedConn.isConnected());
    }

    /**
     * Marks the packet as sending and attaches the user's aid when known. It passes the packet to
     * the connection only if the core model authorizes it, and registers a timeout watch before
     * the send.
     */
    public boolean sendMessage(Packet packet) {
        boolean ret = false;
        NetCoreConnection softConnection = getConnection();
        // Dropped from the resend set on every attempt and put back below only when this attempt
        // fails.
        mCoreModel.removeResendPacket(packet);
        packet.sendState = Packet.SS_SENDING;

        if (softConnection != null && softConnection.isConnected()) {
            if (mMyInfo != null) {
                packet.aid = mMyInfo.aid;
            }
            if (mCoreModel.checkBeforeSendPacketAuthority(packet)) {
                //加入到定时器
                mCoreContext.getCoreMode().sendTimeoutHandleMessage(packet);

                //执行网络的数据发送
                ret = softConnection.sendPacket(packet);
            }
        }

        // Failure covers a missing or disconnected connection, a refused authority check, or a
        // writer that refused the packet. The timeout watch is cancelled and the packet is marked
        // failed and queued for resending.
        if(ret == false) {
            packet.sendState = Packet.SS_FAILED;
            mCoreModel.addResendPacket(packet);
            mCoreModel.removeTimeoutHandleMessage(packet.id);

            //只有在状态没有改变的情况下，才执行数据包的发送失败动作
            if(mCoreModel.acceptProcessSendFailedPacket(packet)) {
                mWriterPacketListener.processPacket(packet);
            }
        }

        return ret;
    }

    public AbstractCoreModel getCoreModel() {
        return mCoreModel;
    }

    /**
     * Each start runs the task on a new thread; mStop is the cancel flag that subclasses check
     * themselves.
     */
    private abstract class BaseTask implements Runnable {
        protected Thread mThread;
        /**
         * The constructor always overwrites this; LoginTask passes it to each auth request.
         */
        protected int mTimeout = 30000;
        public volatile boolean mStop = false;

        public BaseTask(int delay) {
            mTimeout = delay;
        }

        public void start(String name, boolean daemon) {
            mThread = new Thread(this);
            if (!TextUtils.isEmpty(name)) {
                mThread.setName(name);
            }
            mThread.setDaemon(daemon);
            mThread.start();
        }

        public void stop() {
            try {
                mStop = true;
                if (mThread != null) {
                    Thread th = mThread;
                    // The field is cleared before interrupting, so a second stop sets the flag
                    // again but does not interrupt a second time.
                    mThread = null;
                    LogUtils.d(TAG, "BaseTask->interrupt the task");
                    th.interrupt();
                }
            } catch (Exception e) {

            }
        }

        public abstract void run();
    }

    private class LoginTask extends BaseTask {
        private ICoreContext mNetCore;
        private UserInfo mUserInfo;

        public LoginTask(ICoreContext netCore, UserInfo userInfo, int timeout) {
            super(timeout);
            mUserInfo = userInfo;
            mNetCore = netCore;
        }

        public void run() {
            LogUtils.d(TAG, "Enter LoginTask Task");
            try {
                final UserInfo userInfo = mUserInfo;
                if (userInfo != null) {
                    // The attempt limit is 1 when aid is empty and 3 otherwise. A null response
                    // retries and any non-null response ends the loop; for example, with aid set
                    // and two null replies, the third call is the last.
                    final int forceBreakCount = TextUtils.isEmpty(userInfo.aid) ? 1 : 3;
                    boolean returnValue = false;
                    Object response = null;
                    int retryTime = 0;
                    while (true) {
                        if (++retryTime > forceBreakCount) {
                            LogUtils.d(TAG, "time out for login count.info is forceBreakCount > 3");
                            break;
                        }
                        response = mCoreModel.doActionAuth(userInfo, mTimeout);
                        if (response != null) {
                            returnValue = mCoreModel.doActionCheckAuthResult(userInfo, response);
                            break;
                        }
                    }

                    if (returnValue) {
                        LogUtils.d(TAG, "NetCoreManager->LoginTask->login success");
                        // Result callbacks are suppressed once the task has been stopped, so a
                        // superseded login never reports.
                        if (!mStop) {
                            mNetCore.onLoginSucceedListener(userInfo, response);
                        }
                    } else {
                        LogUtils.d(TAG, "NetCoreManager->LoginTask->login failed");
                        if (!mStop) {
                            mNetCore.onLoginFailedListener(response);
                        }
                    }
                }
            } catch (InterruptedException e) {
                if (!mStop) {
                    mNetCore.onLoginFailedListener(null);
                }
            }
        }
    }

    private class ConnectTask extends BaseTask {

        private NetCoreConnection mConnection;
        private final NetCoreManager mNetCoreMgr;

        public ConnectTask(NetCoreManager netCoreMgr, int timeout) {
            super(timeout);
            this.mNetCoreMgr = netCoreMgr;
        }

        /**
         * Also stops the connection, so its pool walk ends before the next endpoint.
         */
        @Override
        public void stop() {
            this.mStop = true;
            if (this.mConnection != null) {
                this.mConnection.stop();
            }
        }

        @Override
        public void run() {
            NetCoreConnection connection = null;
            Collection<IConnectionListener> connectionListener = null;
            try {
                LogUtils.i(TAG, "NetCoreManager->ConnectTask.run()...current connect state is -> " + mNetCoreMgr.isConnected());
                //创建一个新的连接
                connection = new NetCoreConnection(null, 0, NetCoreManager.this);
                if (mNetCoreMgr.getConnectionListener() != null) {
                    connection.addConnectionListener(mNetCoreMgr.getConnectionListener());
                }

                //提供该连接给停止任务中执行停止动作
                mConnection = connection;
                // Starting at 1, the first pass decrements the count to 0 and calls connect once.
                // The sleep is skipped because the count is already 0, and the next loop check
                // breaks, so there is a single pass; a higher start value adds passes with a
                // one-second pause between them.
                int retryMaxCount = 1;
                do {
                    if (connection.isConnected()) {
                        break;
                    }
                    if (retryMaxCount-- <= 0) {
                        break;
                    }
                    if (mStop) return;
                    //一家家partner的进行connect，如果partner全部失败了且还有重试次数，那么等待1秒，然后再次发起connect处理
                    if (!connection.connect() && retryMaxCount > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                while (true);

                //因为如果是用户取消连接的话，那么就不需要再次初始化
                mConnection = null;
                // Captured here for the failure notice at the end. If an exception occurs before
                // this line it stays null, and no listener hears connectionFailed.
                connectionListener = connection.getConnectionListeners();
                if (!mStop) {
                    // Installed even when the pass failed, which replaces and releases the
                    // previous connection.
                    mNetCoreMgr.setConnection(connection);
                    //如果连接已经可以正常使用时，那么加入到数据处理对象
                    if (connection.isConnected()) {
                        LogUtils.i(TAG, "NetCoreManager->connected successfully");

                        // Packet listeners are attached only to a connection that came up.
                        connection.addPacketRecvListener(mReaderPacketListener, null);
                        connection.addPacketSendListener(mWriterPacketListener, null);

                        if (connectionListener != null) {
                            Iterator<IConnectionListener> itrConnectionListener = connectionListener.iterator();
                            while (itrConnectionListener.hasNext()) {
                                IConnectionListener listener = itrConnectionListener.next();
                                listener.connectionSuccessful();
                            }
                        }
                        return;
                    } else {
                        LogUtils.i(TAG, "NetCoreManager->connected failed");
                    }
                } else {
                    LogUtils.i(TAG, "NetCoreManager->connected mStop is true");
                    if (connection != null)
                        connection.disconnect();
                }

                if (mStop)
                    return;
            } catch (Exception e) {
                LogUtils.i(TAG, "NetCoreManager->connected Exception=" + e.toString());

                if (connection != null)
                    connection.disconnect();
                if (mStop) return;
            }

            // Reached after a failed pass, or after an exception, while the task is not stopped.
            if (connectionListener != null) {
                Iterator<IConnectionListener> itrConnectionListener = connectionListener.iterator();
                while (itrConnectionListener.hasNext()) {
                    IConnectionListener listener = itrConnectionListener.next();
                    listener.connectionFailed(null);
                }
            }
        }
    }
}
