/*
 * TCP connection to a server that chooses an address, opens a socket, and runs a PacketReader and
 * a PacketWriter over its streams. connect first walks the tracker addresses held in AppConfig and
 * falls back to the stored host and port. Each attempt goes through realConnect, which connects
 * the socket; initConnection then wraps the streams and starts the writer and reader before
 * marking the connection live. sendPacket passes a few handshake types at once and drops all
 * others until NetCoreManager reports auth. shutdown tears everything down and clears the
 * manager's auth state, and notifyConnectionError also reports the error to every connection
 * listener.
 */
package jd.dd.seller.tcp.core;

import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jd.dd.seller.AppConfig;
import jd.dd.seller.db.dbtable.TbTracker;
import jd.dd.seller.tcp.DefaultSSLSocketFactory;
import jd.dd.seller.tcp.NetCoreManager;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.util.LogUtils;

public class CoreNetConnection extends AbstractConnection
{
	private final String TAG = CoreNetConnection.class.getSimpleName();
	private NetCoreManager mNetCoreMgr;
	/**
	 * Becomes true only at the end of a successful initConnection; shutdown and a failed
	 * initConnection set it back to false.
	 */
	private boolean mConnected = false;
	/**
	 * Volatile so that other threads see a close. It gates the teardown in shutdown, so repeated
	 * shutdown calls only reset the manager state.
	 */
	private volatile boolean mSocketClosed = false;
	Socket mSocket;

	PacketReader mPacketReader;
	PacketWriter mPacketWriter;

	public CoreNetConnection(String host, int port, NetCoreManager netCoreMgr)
	{
		super(host, port);
		mNetCoreMgr = netCoreMgr;
	}

	public NetCoreManager getNetCoreManager()
	{
		return mNetCoreMgr;
	}

	@Override
	public boolean isConnected()
	{
		return mConnected;
	}

	public boolean isSocketClosed()
	{
		return mSocketClosed;
	}

	protected void shutdown()
	{
		LogUtils.d(TAG, "CoreNetConnection->shutdown() socketClosed value is->"
				+ mSocketClosed);

		// These two calls run on every shutdown, even when the socket is already closed.
		mNetCoreMgr.clearMyInfo();
		mNetCoreMgr.setAuth(false);

		if (!mSocketClosed)
		{
			if (mPacketReader != null)
			{
				mPacketReader.shutdown();
			}

			if (mPacketWriter != null)
			{
				mPacketWriter.shutdown();
			}

			// Gives the reader and writer a short pause after being told to stop, before the
			// socket under them is closed.
			try {
				Thread.sleep(150);
			} catch (Exception ignored) {}
			
			// Set before the socket is closed, so isSocketClosed already reports true while the
			// close is in progress.
			mSocketClosed = true;
			
			try {
				mSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mConnected = false;

            if (null != mReader)
            {
                try
                {
                    mReader.close();
                }
                catch (Throwable ignored)
                {

                }

                mReader = null;
            }

            if (null != mWriter)
            {
                try
                {
                    mWriter.close();
                }
                catch (Throwable ignored)
                {

                }

                mWriter = null;
            }

            try
            {
                mSocket.close();
            }
            catch (Exception ignored)
            {

            }
        }
    }

	@Override
	public synchronized void disconnect()
	{
		LogUtils.d(TAG, "Connection->disconnect()");

		// Local copies are taken because the fields are nulled below. If either one is missing,
		// the connection was never set up or is already disconnected, and nothing is done.
		PacketReader packetReader = mPacketReader;
		PacketWriter packetWriter = mPacketWriter;

		if (null == packetReader || null == packetWriter)
		{
			return;
		}

		// shutdown stops the reader and writer first, and cleanup runs only after that. The fields
		// are then nulled, so the next initConnection builds new instances.
		shutdown();

		packetWriter.cleanup();
		mPacketWriter = null;

		packetReader.cleanup();
		mPacketReader = null;
	}

	@Override
	public boolean sendPacket(BaseMessage packet)
	{
		// Returns false, rather than throwing, when not connected or when packet is null.
		if (!isConnected() || packet == null)
		{
			return false;
		}

		// 下面的不需要验证
		if (packet.type.equals("auth") || packet.type.equals("iq_cr")
				|| packet.type.equals("in") || packet.type.equals("check_aid"))
		{
			// These four types skip the auth check, so they can be sent before NetCoreManager
			// reports auth; packet.type must be non-null to reach this point.
			return mPacketWriter.sendPacket(packet);
		}

		if (mNetCoreMgr.isAuth())
		{
			return mPacketWriter.sendPacket(packet);
		}

		// Any other type is dropped with false until auth is set.
		return false;
	}

	// Installs the platform's default trust managers for HTTPS connections
	private static void trustAllHosts()
	{
		try
		{
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, tmf.getTrustManagers(), new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Socket createSocket(boolean encrypt)
	{
		if (encrypt)
		{
			try
			{
				// Any failure while building the TLS socket falls through to a plain Socket, so
				// the caller cannot tell which kind it received.
				return DefaultSSLSocketFactory.getSocketFactory().createSocket();
			}
			catch (Exception e)
			{

			}
		}

		return new Socket();
	}

	private boolean realConnect(String destHost, int destPort)
	{
		LogUtils.d(TAG, "realConnect.\u5f00\u59cb\u8fde\u63a5\u5230->" + destHost + ":" + destPort);

		try
		{
			// Always asks for a plain socket, and the new socket replaces any earlier one held in
			// mSocket.
			mSocket = createSocket(false);

			try
			{
				// Failures to set these options are ignored, so the connect still goes ahead.
				mSocket.setKeepAlive(true);
				mSocket.setSoTimeout(120000); // 2分钟
			}
			catch (Exception e)
			{

			}

			// Blocks for up to 30 seconds. A timeout or refusal is an IOException caught below,
			// and the method then simply returns isConnected().
			mSocket.connect(new InetSocketAddress(destHost, destPort), 30000);

			mSocketClosed = false;

			initConnection();

			// Host and port are recorded only after initConnection succeeds, so a failed attempt
			// keeps the previous values for the fallback in connect.
			mHost = destHost;
			mPort = destPort;

			if (!TextUtils.isEmpty(mHost))
			{
				// Stores the working host in AppConfig, which tryToConnectOnTracker passes to
				// decomposeIpPort on later attempts.
				AppConfig.getInst().mConnectHost = mHost;
			}

			LogUtils.d(TAG, "realConnect.\u8fde\u63a5\u6210\u529f->" + destHost + ":" + destPort);
		}
		catch (UnknownHostException uhe)
		{
			LogUtils.d(TAG, "Exception:realConnect() UnknownHostException->" + uhe.toString());
		}
        catch (IllegalArgumentException iae)
        {
            LogUtils.d(TAG, "Exception:realConnect() IllegalArgumentException->" + iae.toString());
        }
		catch (TimeoutException te)
		{
			LogUtils.d(TAG, "Exception:realConnect() TimeoutException->" + te.toString());
		}
		catch (IOException ioe)
		{
			LogUtils.d(TAG, "Exception:realConnect() IOException->" + ioe.toString());
		}
		catch (Exception e)
		{
			LogUtils.d(TAG, "Exception:realConnect() Exception->" + e.toString());
		}

		// Returns the mConnected flag, which only initConnection sets to true.
		return isConnected();
	}

	// 通过读取APNs 地址来连接服务器
	private boolean tryToConnectOnTracker()
	{
        boolean connected = false;
        
		// An empty tracker list returns false at once, so connect falls back to mHost and mPort.
		final int APNsTime = AppConfig.getInst().mAPNs.size();

		if (APNsTime <= 0)
		{
			return false;
		}

		LogUtils.d(TAG, "tryToConnectOnTracker.APNsTime is->" + APNsTime);

		if (null == AppConfig.getInst().mAPNs || AppConfig.getInst().mAPNs.size() <= 0)
		{
			return false;
		}

		for (TbTracker address : AppConfig.getInst().mAPNs)
		{
			LogUtils.d(TAG, "tryToConnectOnTracker.address is->"
					+ address.ip_adderss);
			// Each entry is split using the current connect host, and entries that do not yield
			// exactly two parts are skipped. Only ips[0] is used, and the port always comes from
			// AppConfig.mTcpPort.
			String[] ips = TbTracker.decomposeIpPort(address.ip_adderss,
					String.valueOf(AppConfig.getInst().mConnectHost));

			if (ips == null || 2 != (ips.length))
			{
				continue;
			}

			LogUtils.d(TAG, "tryToConnectOnTracker.try to connect on host is->"
					+ ips[0] + ":" + AppConfig.getInst().mTcpPort);
				
			try
			{
				// Stops at the first address that connects, so later entries are not tried.
				if (realConnect(ips[0], AppConfig.getInst().mTcpPort))
				{
					return isConnected();
				}
			}
			catch (Exception e)
			{
				LogUtils.d(TAG, "tryToConnectOnTracker.Exception->"
						+ e.toString());
			}
		}

		// connected is never changed, so reaching this line always returns false.
		return connected;
	}
	
	@Override
	public boolean connect()
	{
		// Example: with two tracker entries that both fail, realConnect runs twice inside
		// tryToConnectOnTracker and then once more here with mHost and mPort.
		if (!tryToConnectOnTracker())
		{
			// 不成功的话, 尝试老的连接
			LogUtils.d(TAG, "connect.try to default connect host is->"
					+ mHost + ":" + mPort);

			realConnect(mHost, mPort);
		}

		return isConnected();
	}

	private void initConnection() throws Exception
	{
		LogUtils.d(TAG, "CoreNetConnection.initConnection->");

		// The reader and writer objects are built once and re-initialised on later connects;
		// disconnect or a failed init nulls them, which forces new ones to be built.
		boolean isFirstInitialization = mPacketReader == null
				|| mPacketWriter == null;

		// Stream setup failures propagate without the cleanup below
		initReaderAndWriter();

		try
		{
			if (isFirstInitialization)
			{
				mPacketWriter = new PacketWriter(this);
				mPacketReader = new PacketReader(this);
			}
			else
			{
				mPacketWriter.init();
				mPacketReader.init();
			}

			// The writer starts before the reader, and mConnected becomes true only after both
			// have started.
			mPacketWriter.startup();
			mPacketReader.startup();
			mConnected = true;
		}
		catch (Exception ex)
		{
			LogUtils.d(TAG, "Exception:CoreNetConnection->initConnection() Exception->"+ex.toString());

			// Each release is wrapped on its own, so one failing close does not skip the rest. The
			// socket is nulled as well, and the exception is rethrown for realConnect to log.
			if (null != mPacketWriter)
			{
				try
				{
					mPacketWriter.shutdown();
				}
				catch (Throwable ignored)
				{

				}

				mPacketWriter = null;
			}

			if (null != mPacketReader)
			{
				try
				{
					mPacketReader.shutdown();
				}
				catch (Throwable ignored)
				{

				}

				mPacketReader = null;
			}

			if (null != mReader)
			{
				try
				{
					mReader.close();
				}
				catch (Throwable ignored)
				{

				}

				mReader = null;
			}

			if (null != mWriter)
			{
				try
				{
					mWriter.close();
				}
				catch (Throwable ignored)
				{

				}

				mWriter = null;
			}

            if (null != mSocket)
            {
                try
                {
                    mSocket.close();
                }
                catch (Exception ignored)
                {

                }

                mSocket = null;
            }

            mConnected = false;
            throw ex;
        }

    }

	private void initReaderAndWriter() throws IOException
	{
		try
		{
			// Must run after mSocket.connect; these streams are closed by shutdown or by a failed
			// initConnection.
			mReader = new DataInputStream(mSocket.getInputStream());
			mWriter = new DataOutputStream(mSocket.getOutputStream());
		}
		catch (IOException ioe)
		{
			LogUtils.d(TAG, "Exception:CoreNetConnection->initReaderAndWriter() IOException->"+ioe.toString());
			throw ioe;
		}
	}

	public void startKeepAlive()
	{
		// Throws NullPointerException if called before initConnection has created the writer or
		// after disconnect has nulled it.
		mPacketWriter.startKeepAliveProcess();
	}

	public void notifyConnectionError(Exception e)
	{
		if (null != e)
		{
			LogUtils.d(TAG, "CoreNetConnection->notifyConnectionError->Closes the connection temporary.and Exception is->"
					+ e.toString());
		}
		else
		{
            LogUtils.d(TAG, "CoreNetConnection->notifyConnectionError->Closes the connection temporary");
		}

		// Tears down before notifying; e may be null and is passed to the listeners unchanged.
		shutdown();

		// The copy-on-write list is iterated as a snapshot, so listeners added during this loop
		// are not called this time.
		for (IConnectionListener listener : mConnectionListeners)
		{
			try
			{
				listener.connectionClosedOnError(e);
			}
			catch (Exception e2)
			{
				// 防止某个 listener 错误，影响其他的
				e2.printStackTrace();
			}
		}
	}
}
