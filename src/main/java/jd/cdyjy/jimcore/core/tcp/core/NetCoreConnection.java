/*
 * Opens and tears down one TCP connection for the messaging core, trying each endpoint from
 * HostTracePools in order until one accepts. connect walks the pool through
 * tryToConnectOnConnectPool and realConnect. A successful socket connect runs initConnection,
 * which wraps the socket streams and creates or re-inits the PacketWriter and PacketReader threads
 * before marking the connection live. Listeners inherited from AbstractConnection hear of each
 * reachable endpoint, each failed endpoint, and errors reported later through
 * notifyConnectionError. shutdown and disconnect stop the reader and writer, close the socket and
 * streams, and clear the owning NetCoreManager's login state.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jd.cdyjy.jimcore.core.tracker.HostTracePools;
import jd.cdyjy.jimcore.core.tracker.TbTracker;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;

public class NetCoreConnection extends AbstractConnection {
    public PacketReader mPacketReader;
    public PacketWriter mPacketWriter;
    /**
     * Socket of the latest attempt: realConnect replaces it on every endpoint tried, and
     * initConnection sets it to null when stream or thread setup fails.
     */
    Socket mSocket;
    private final String TAG = NetCoreConnection.class.getSimpleName();
    /**
     * 连接是否已经处于连接状态
     */
    private       boolean       mConnected      = false;
    /**
     * socket是否已经被关闭
     */
    private       volatile boolean       mSocketClosed   = false;
    /**
     * 停止重连标志
     */
    private volatile boolean       mStop           = false;
    /**
     * Owner whose user info and auth flag are cleared on every shutdown of this connection.
     */
    private NetCoreManager mNetCoreMgr;

    public NetCoreConnection(String host, int port, NetCoreManager netCoreMgr) {
        super(host, port);
        this.mNetCoreMgr = netCoreMgr;
    }

    /**
     * 停止重连
     */
    public void stop() {
        // Read only by tryToConnectOnConnectPool before each endpoint, so an attempt already
        // inside realConnect runs to its own end before the walk stops.
        this.mStop = true;
    }

    public NetCoreManager getNetCoreManager() {
        return mNetCoreMgr;
    }

    @Override
    public boolean isConnected() {
        // True only after initConnection has started both packet threads; shutdown and a failed
        // initConnection set it back to false.
        return mConnected;
    }

    /**
     * 是否socket已经被关闭
     */
    public boolean isSocketClosed() {
        return this.mSocketClosed;
    }

    protected void shutdown() {
        LogUtils.d(TAG, "CoreNetConnection->shutdown() socketClosed value is->" + this.mSocketClosed);
        //当前用户信息不存在了
        mNetCoreMgr.clearMyInfo();
        // Login state is dropped even when the socket was already closed, because this runs before
        // the mSocketClosed check.
        mNetCoreMgr.setAuth(false);

        // The guard lets shutdown be reached from both notifyConnectionError and disconnect while
        // releasing resources only once.
        if (this.mSocketClosed == false) {
            if (this.mPacketReader != null) {
                this.mPacketReader.shutdown();
            }

            if (this.mPacketWriter != null) {
                this.mPacketWriter.shutdown();
            }

            try {
                // Waits 150 ms after the reader and writer are told to stop, before the socket and
                // streams they use are closed.
                Thread.sleep(150);
            } catch (Exception ex) {

            }

            // Set before the close calls, so a second shutdown arriving now skips this whole
            // block.
            this.mSocketClosed = true;

            try {
                this.mSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.mConnected = false;

            if (this.mReader != null) {
                try {
                    this.mReader.close();
                } catch (Throwable throwable) {
                }
                this.mReader = null;
            }

            if (this.mWriter != null) {
                try {
                    this.mWriter.close();
                } catch (Throwable throwable) {
                }
                this.mWriter = null;
            }

            try {
                mSocket.close();
            } catch (Exception e) {

            }
        }

    }

    @Override
    public synchronized void disconnect() {
        LogUtils.d(TAG, "Connection->disconnect()");
        PacketReader reader = this.mPacketReader;
        PacketWriter writer = this.mPacketWriter;

        // Only a connection whose writer and reader were both created is shut down; otherwise
        // disconnect does nothing. shutdown runs before cleanup, so the threads are stopped before
        // their state is cleaned and the fields are nulled.
        if ((reader != null) && (writer != null)) {
            shutdown();
            writer.cleanup();
            this.mPacketWriter = null;

            reader.cleanup();
            this.mPacketReader = null;
        }
    }

    @Override
    public boolean sendPacket(Object obj) {
        // Delegates to PacketWriter; mPacketWriter is null before the first successful setup and
        // after disconnect, so callers check isConnected first, as NetCoreManager.sendMessage
        // does.
        return this.mPacketWriter.sendPacket(obj);
    }

    private static void trustAllHosts() {
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            @Override
            public void checkClientTrusted(
                    X509Certificate[] chain,
                    String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(
                    X509Certificate[] chain,
                    String authType) throws CertificateException {
            }
        }};
        // Install the all-trusting trust manager
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc
                    .getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws an unchecked exception when SSL is requested but the factory throws, so an encrypted
     * connection is never replaced by a plain socket.
     */
    private Socket createSocket(boolean needSSL) {
        Socket socket = null;
        if (needSSL) {
            try {
                socket = DefaultSSLSocketFactory.getSocketFactory().createSocket();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // A plain socket is used only when SSL was not requested or the SSL factory returned null.
        if (socket == null) socket = new Socket();

        return socket;
    }

    /**
     * Reports a failed endpoint to each listener; an exception from one listener is logged and the
     * rest are still called.
     */
    private void connectionExceptionListener(InetSocketAddress remoteNetSocketAddress, Exception e) {
        Iterator iterator;
        iterator = this.mConnectionListeners.iterator();
        while(iterator.hasNext()) {
            IConnectionListener connectionListener = (IConnectionListener) iterator.next();
            try {
                connectionListener.connectionException(remoteNetSocketAddress, e);
            }catch (Exception te) {
                te.printStackTrace();
                LogUtils.d(TAG, "Exception:realConnect.connectReachable=" + te.toString());
            }
        }
    }

    private boolean realConnect(String host,String address,int port, boolean needSSL) {
        LogUtils.d(TAG, "realConnect->host=" + host + "  #  address=" + address + "  #  port=" + port + "  #  encrypt=" + needSSL);
        // A null or empty pre-resolved address falls back to the host name. This is built outside
        // the try, so a port outside 0..65535 throws IllegalArgumentException to
        // tryToConnectOnConnectPool, which logs it and moves on without telling listeners.
        InetSocketAddress remoteNetSocketAddress = new InetSocketAddress(TextUtils.isEmpty(address) ? host : address, port);
        try {
            this.mSocket = createSocket(needSSL);
            // Failures setting keep-alive or the read timeout are ignored, and the attempt
            // continues without them.
            try {
                //防断线重连
                this.mSocket.setKeepAlive(true);
                this.mSocket.setSoTimeout(NetworkConstantEvn.TCP_SOCKET_SO_TIMEOUT);
            } catch (Exception e) {
            }
            LogUtils.d(TAG, "realConnect.开始连接到->host=" + remoteNetSocketAddress.toString());
            mSocket.connect(remoteNetSocketAddress, NetworkConstantEvn.TCP_CONNECT_TIMEOUT);
            // Cleared before initConnection so that a later shutdown of this fresh socket is not
            // skipped by a closed flag left from the previous socket.
            this.mSocketClosed = false;
            // Throws when stream or thread setup fails; that lands in the catches below as a
            // failed endpoint with mConnected still false.
            initConnection();
            // Host and port are recorded only after setup succeeded.
            this.mHost = host;
            this.mPort = port;

            InetAddress remoteNetAddress = mSocket.getInetAddress();
            for (IConnectionListener listener : this.mConnectionListeners) {
                try {
                    // Each listener gets the configured host name plus the IP address the socket
                    // actually reached.
                    listener.connectReachable(host, remoteNetAddress.getHostAddress(), port);
                } catch (Exception te) {
                    te.printStackTrace();
                    LogUtils.d(TAG, "Exception:realConnect.connectReachable=" + te.toString());
                }
            }
        } catch (UnknownHostException e) {
            LogUtils.d(TAG, "Exception:realConnect() UnknownHostException->" + e.toString());
            connectionExceptionListener(remoteNetSocketAddress, e);
        } catch (IllegalArgumentException e) {
            LogUtils.d(TAG, "Exception:realConnect() IllegalArgumentException->" + e.toString());
            connectionExceptionListener(remoteNetSocketAddress, e);
        } catch (TimeoutException e) {
            LogUtils.d(TAG, "Exception:realConnect() TimeoutException->" + e.toString());
            connectionExceptionListener(remoteNetSocketAddress, e);
        } catch (IOException e) {
            LogUtils.d(TAG, "Exception:realConnect() IOException->" + e.toString());
            connectionExceptionListener(remoteNetSocketAddress, e);
        } catch (Exception e) {
            LogUtils.d(TAG, "Exception:realConnect() Exception->" + e.toString());
            connectionExceptionListener(remoteNetSocketAddress, e);
        }
        // The result is the mConnected flag, which only initConnection sets to true.
        return isConnected();
    }

    /**
     * Walks the pool in order and returns at the first endpoint that connects. It returns false
     * when every endpoint fails, when the pool is empty, or when stop was requested before the
     * next endpoint.
     */
    private boolean tryToConnectOnConnectPool() {
        boolean ret = false;
        ArrayList<TbTracker> tcpAPNs = HostTracePools.getTrackerTcpAPNs();
        LogUtils.d(TAG, "tryToConnectOnConnectPool.begin=" + tcpAPNs.size());
        int index = 0;
        for (TbTracker tbTracker : tcpAPNs) {
            index++;
            LogUtils.d(TAG, "tryToConnectOnConnectPool.ap=" + tbTracker.toString() + "  #  index=" + index);
            if (mStop) return ret;

            boolean isSSL = false;
            try {
                // An ssl value of 1 selects an SSL socket; any other value dials plain TCP.
                if (1 == tbTracker.ssl) {
                    isSSL = true;
                }
                if (!realConnect(tbTracker.host, tbTracker.address, tbTracker.port, isSSL)) {
                    LogUtils.e(TAG, "tryToConnectOnConnectPool.连接失败" + tbTracker.toString());
                } else {
                    LogUtils.d(TAG, "tryToConnectOnConnectPool.成功连接到->" + tbTracker.toString());
                    ret = isConnected();
                    return ret;
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "tryToConnectOnConnectPool.Exception->" + e.toString());
            }
        }
        LogUtils.d(TAG, "tryToConnectOnConnectPool.end");
        return ret;
    }

    @Override
    public boolean connect() {
        // The boolean from the pool walk is not used; the connected flag alone gives the result.
        tryToConnectOnConnectPool();
        return isConnected();
    }

    /**
     * When both packet objects already exist they are re-initialised with init, otherwise new ones
     * are built. The writer is started before the reader, and mConnected becomes true only after
     * both start.
     */
    private void initConnection() throws Exception {
        Exception initException = null;
        boolean isFirstInitialization = true;
        LogUtils.d(TAG, "CoreNetConnection.initConnection->");

        if (this.mPacketReader == null || this.mPacketWriter == null) {
            initException = null;
        } else {
            isFirstInitialization = false;
        }

        // This is outside the try, so an IOException from opening the streams propagates straight
        // to realConnect without running the cleanup block below.
        initReaderAndWriter();
        try {
            if (isFirstInitialization) {
                this.mPacketWriter = new PacketWriter(this);
                this.mPacketReader = new PacketReader(this);
            } else {
                this.mPacketWriter.init();
                this.mPacketReader.init();
            }

            this.mPacketWriter.startup();
            this.mPacketReader.startup();
            this.mConnected = true;
        } catch (Exception e) {
            initException = e;
        }

        // Any setup failure tears down everything built so far and nulls the packet objects, so
        // the next attempt constructs fresh ones; then the exception is rethrown to realConnect.
        if (initException != null) {
            LogUtils.d(TAG, "Exception:CoreNetConnection->initConnection() Exception->" + initException.toString());
            if (this.mPacketWriter != null) {
                try {
                    this.mPacketWriter.shutdown();
                } catch (Throwable ignored) {
                }
                this.mPacketWriter = null;
            }

            if (this.mPacketReader != null) {
                try {
                    this.mPacketReader.shutdown();
                } catch (Throwable ignored) {
                }
                this.mPacketReader = null;
            }

            if (this.mReader != null) {
                try {
                    this.mReader.close();
                } catch (Throwable ignored) {
                }
                this.mReader = null;
            }

            if (this.mWriter != null) {
                try {
                    this.mWriter.close();
                } catch (Throwable ignored) {
                }
                this.mWriter = null;
            }

            if (this.mSocket != null) {
                try {
                    this.mSocket.close();
                } catch (Exception ignored) {
                }
                this.mSocket = null;
            }
            this.mConnected = false;

            throw initException;
        }
    }

    private void initReaderAndWriter()throws IOException {
        try {
            this.mReader = new DataInputStream(this.mSocket.getInputStream());
            this.mWriter = new DataOutputStream(this.mSocket.getOutputStream());
        } catch (IOException e) {
            LogUtils.d(TAG, "Exception:CoreNetConnection->initReaderAndWriter() IOException->" + e.toString());
            throw e;
        }
    }

    /**
     * Has no effect until a connection has created its writer.
     */
    public void startKeepAlive() {
        if (this.mPacketWriter != null) {
            this.mPacketWriter.startKeepAliveProcess();
        }
    }

    /**
     * Returns false when there is no writer, otherwise the writer's own check result.
     */
    public boolean keepAliveCheck() {
        if (mPacketWriter == null) return false;

        return mPacketWriter.keepAliveCheck();
    }

    public void notifyConnectionError(Exception e) {
        if (e != null) {
            LogUtils.d(TAG, "CoreNetConnection->notifyConnectionError->Exception->" + e.toString());
        } else {
            LogUtils.d(TAG, "CoreNetConnection->notifyConnectionError->Closes the connection temporary");
        }

        // shutdown runs before the listeners are told, so they see the connection already closed
        // and the login state cleared.
        shutdown();

        // A null e means a temporary close, and each listener receives that null as well.
        Iterator<IConnectionListener> itrConnectionListener = mConnectionListeners.iterator();
        while (itrConnectionListener.hasNext()) {
            IConnectionListener listener = itrConnectionListener.next();
            try {
                listener.connectionClosedOnError(e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
