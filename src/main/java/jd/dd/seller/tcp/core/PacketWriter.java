package jd.dd.seller.tcp.core;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import jd.dd.seller.monitor.ProtocolRecorder;
import jd.dd.seller.tcp.UserInfo;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.MessageFactory;
import jd.dd.seller.util.LogUtils;

/**
 * Low level class that sends packets to the server
 */
class PacketWriter {

	/**
	 * 连接的对象
	 */
	private CoreNetConnection mConnection;

	/**
	 * PackerWriter 日志输出Tag
	 */
	private final String TAG = PacketWriter.class.getSimpleName();

	/**
	 * 发送包队列
	 */
	private final BlockingQueue<BaseMessage> mQueue;

	/**
	 * 线程
	 */
	private Thread mWriterThread;

	/**
	 * keepalive包用
	 */
	private Thread mKeepAliveThread;

	/**
	 * 写入流对象
	 */
	private DataOutputStream mWriter;

	/**
	 * 标识写包是否做完
	 */
	private boolean mDone;

	/**
	 * Creates a new packet writer with the specified connection.
	 * 
	 * @param connection
	 *            the connection
	 */
	protected PacketWriter(CoreNetConnection connection) {
		this.mQueue = new ArrayBlockingQueue<BaseMessage>(500, true);
		this.mConnection = connection;
		this.init();
	}

	/**
	 * Initializes the writer in order to be used.
	 */
	protected void init() {
		mWriter = mConnection.mWriter;
		mDone = false;

		mWriterThread = new Thread() {
			@Override
			public void run() {
				writePackets(this);
			}
		};
		mWriterThread.setName("Packet Writer ("
				+ mConnection.mConnectionCounterValue + ")");
		mWriterThread.setDaemon(true);
	}

	/**
	 * 包发送.
	 * 
	 * @param packet
	 *            包对象
	 */
	public boolean sendPacket(BaseMessage packet) {
		boolean result = false;
		if (!mDone) {
			try {
				mQueue.put(packet);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
				return result;
			}
			synchronized (mQueue) {
				mQueue.notifyAll();
			}

			result = true;
		}

		return result;
	}

	/**
	 * 线程启动
	 */
	public void startup() {
		mWriterThread.start();
	}

	/**
	 * 通知连接的异常
	 * 
	 * @param ex
	 * 
	 * @param sendingPacket
	 */
	public void notifyConnectionError(Exception ex, BaseMessage sendingPacket) {
		if (sendingPacket != null) {
			sendingPacket.sendState = 3;
			mConnection.firePacketSendListeners(sendingPacket);
		}

		while (!mQueue.isEmpty()) {
			BaseMessage leftPacket = mQueue.remove();
			if (leftPacket != null) {
				leftPacket.sendState = 3;
				mConnection.firePacketSendListeners(leftPacket);
			}
		}
		mQueue.clear();

		if (!mDone && !mConnection.isSocketClosed()) {
			mDone = true;
			if (mConnection.mPacketReader != null) {
				mConnection.mPacketReader.notifyConnectionError(ex);
			}
		}
	}

	/**
	 * 单独开线程来发送心跳包.
	 */
	public void startKeepAliveProcess() {
		int interval = 60000;
		if (interval > 0) {
			if (mKeepAliveThread == null) {
				KeepAliveTask task = new KeepAliveTask(interval);
				mKeepAliveThread = new Thread(task);
				mKeepAliveThread.setPriority(Thread.NORM_PRIORITY + 2);
				task.setThread(mKeepAliveThread);
				mKeepAliveThread.setDaemon(true);
				mKeepAliveThread.setName("Keep Alive ("
						+ mConnection.mConnectionCounterValue + ")");
			}

			if (!mKeepAliveThread.isAlive()) {
				try {
					mKeepAliveThread.start();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Replaces the output stream used to write packets.
	 */
	void setWriter(DataOutputStream writer) {
		this.mWriter = writer;
	}

	/**
	 * Shuts down the packet writer.
	 */
	public void shutdown() {
		mDone = true;
		synchronized (mQueue) {
			mQueue.notifyAll();
		}

		if (mKeepAliveThread != null) {
			mKeepAliveThread.interrupt();
		}
	}

	/**
	 * 每次连接重连时候需要做清理动作
	 */
	void cleanup() {
		mConnection.mSendListeners.clear();
	}

	/**
	 * 找到下一个要发送的包.
	 * 
	 * @return
	 */
	private BaseMessage nextPacket() {
		BaseMessage packet = null;
		// Wait until there's a packet or we're done.
		while (!mDone) {
			packet = mQueue.poll();
			if (packet != null) {
				break;
			}

			try {
				synchronized (mQueue) {
					mQueue.wait();
				}
			} catch (InterruptedException ie) {
			}
		}

		return packet;
	}

	/**
	 * 写包.
	 * 
	 * @param strPacket
	 * @throws IOException
	 */
	private void writePacket(String strPacket) throws IOException {
		mWriter.write(strPacket.getBytes("utf-8"));
		mWriter.writeByte(PacketReader.PACKET_END);
		mWriter.flush();

		if (ProtocolRecorder.record) {
			ProtocolRecorder.save(mConnection.getNetCoreManager()
					.getNotificationService(), ProtocolRecorder
					.formatUpFileName(), strPacket);
		}

	}

	/**
	 * 写包.
	 * 
	 * @param packet
	 * @throws IOException
	 */
	private void writePacket(BaseMessage packet) throws IOException {
		String packetString = MessageFactory.toJson(packet);
		if (!TextUtils.isEmpty(packetString)) {
			LogUtils.d(TAG, "PacketWriter->writePackets()" + packetString);

			synchronized (mWriter) {
				// 发送
				writePacket(packetString);
			}
			// 触发 发送消息事件.
			mConnection.firePacketSendListeners(packet);
		}
	}

	/**
	 * 写包线程
	 * 
	 * @param thisThread
	 */
	private void writePackets(Thread thisThread) {

		BaseMessage sendingPacket = null;

		try {

			while (!mDone && (mWriterThread == thisThread)) {
				sendingPacket = nextPacket();
				if (sendingPacket != null) {
					writePacket(sendingPacket);
					sendingPacket = null;
				}
			}

			// Flush out the packet queue.
			while (!mQueue.isEmpty()) {
				sendingPacket = mQueue.remove();
				if (sendingPacket != null) {
					writePacket(sendingPacket);
					sendingPacket = null;
				}
			}

			// 清除掉队列
			mQueue.clear();

			try {
				// 关闭流
				mWriter.close();
			} catch (Exception e) {
			}
		} catch (IOException ioe) {
			LogUtils.d(TAG, "Exception:PacketWriter->IOException:"
					+ ioe.toString() + "     done->" + mDone
					+ "    isSocketClosed->" + mConnection.isSocketClosed());
			notifyConnectionError(ioe, sendingPacket);
		}

	}

	/**
	 * 心跳包线程
	 * 
	 */
	private class KeepAliveTask implements Runnable {

		String msg;
		BaseMessage packet;
		private int delay;
		private Thread thread;

		public KeepAliveTask(int delay) {
			this.delay = delay;
			createhbMsg();
		}

		private void createhbMsg() {
			UserInfo userInfo = mConnection.getNetCoreManager().getMyInfo();
			if (userInfo != null) {
				packet = MessageFactory.createTcpUpPresenceMsg(userInfo.aid,
						userInfo.pin, "client_heartbeat", null);
				msg = MessageFactory.toJson(packet);
			}

		}

		protected void setThread(Thread thread) {
			this.thread = thread;
		}

		public void run() {
			LogUtils.e(TAG, "-->>PacketWriter KeepAliveTask.run()");
			if (TextUtils.isEmpty(msg)) {
				this.createhbMsg();
			}
			if (!TextUtils.isEmpty(msg)) {
				while (!mDone && mKeepAliveThread == thread) {
					synchronized (mWriter) {
						try {
							LogUtils.e(TAG, "PacketWriter:Send heartbeat->发送心跳包"
									+ msg);
							writePacket(msg);
						} catch (Exception e) {
							// 发现异常，则通知连接异常.
							LogUtils.e(TAG,
									"Exception:PacketWriter.heartbeat exception:"
											+ e.toString());
							notifyConnectionError(e, null);
						}
					}

					try {
						Thread.sleep(this.delay);
					} catch (InterruptedException e) {
						LogUtils.e(TAG, "PacketWriter:Send heartbeat->心跳包用户中止异常发生");
					}
				}
			}
			LogUtils.e(TAG, "PacketWriter:Send heartbeat->退出心跳发送线程");
			if (mDone) {
				LogUtils.e(TAG,
						"PacketWriter:Send heartbeat->退出心跳发送线程----------mDone");
			}

			if (mKeepAliveThread != thread) {
				LogUtils.e(TAG,
						"PacketWriter:Send heartbeat->退出心跳发送线程----------mKeepAliveThread != thread");
			}

			notifyConnectionError(null, null);

		}
	}

}
