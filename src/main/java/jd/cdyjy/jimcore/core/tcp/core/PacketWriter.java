/*
 * Queues outgoing objects in a bounded queue and drains them on a daemon writer thread. Each
 * object becomes a string through the core model, is written framed by the model's begin and end
 * bytes to the connection's stream, and is reported to the send listeners. The writer sleeps on
 * the queue's monitor, which sendPacket and shutdown notify, and init must run before startup. An
 * optional keep-alive thread sends a heartbeat through the manager every HEARTBEAT_INTERVAL_SEND
 * milliseconds. On an IOException the pending packets are marked failed and reported, and the
 * reader is told of the error.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;

/**
 * Low level class that sends packets to the server
 */
class PacketWriter {

	/**
	 * 连接的对象
	 */
	private NetCoreConnection mConnection;

	/**
	 * PackerWriter 日志输出Tag
	 */
	private final String TAG = PacketWriter.class.getSimpleName();

	/**
	 * 发送包队列
	 */
	private final BlockingQueue<Object> mQueue;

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
	protected PacketWriter(NetCoreConnection connection) {
		// Capacity 500 with fair ordering: sendPacket blocks while the queue is full, and blocked
		// senders go ahead in arrival order.
		this.mQueue = new ArrayBlockingQueue<Object>(500, true);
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
				// Passing its own thread lets writePackets stop once a later init has replaced
				// mWriterThread.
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
	public boolean sendPacket(Object packet) {
		// Returns true once the packet is queued. It returns false when the writer is done or the
		// blocking put is interrupted.
		boolean result = false;
		if (!mDone) {
			try {
				mQueue.put(packet);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
				return result;
			}
			// Wakes the writer if it is waiting in nextPacket.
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
	public void notifyConnectionError(Exception ex, Object sendingPacket) {
		// The failed packet and every queued Packet get sendState 3 and are reported to the send
		// listeners. Queued objects that are not Packets are dropped without a report.
		if (sendingPacket instanceof Packet) {
			((Packet) sendingPacket).sendState = 3;
			mConnection.firePacketSendListeners(sendingPacket);
		}

		while (!mQueue.isEmpty()) {
			Object leftPacket = mQueue.remove();
			if (leftPacket instanceof Packet) {
				((Packet) leftPacket).sendState = 3;
				mConnection.firePacketSendListeners(leftPacket);
			}
		}
		mQueue.clear();

		// Only the first error while the socket is open sets done and forwards the error to the
		// reader, which passes it on to the connection.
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
		int interval = NetworkConstantEvn.HEARTBEAT_INTERVAL_SEND;
		// A zero or negative interval turns heartbeats off.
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

			// The thread is created once and reused. An exception from start, such as for a thread
			// that has already finished, is swallowed, so a finished keep-alive thread is never
			// restarted.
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
		// Setting done and then notifying makes nextPacket return null. The interrupt breaks the
		// keep-alive thread out of its sleep.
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
	private Object nextPacket() {
		Object packet = null;
		// Wait until there's a packet or we're done.
		while (!mDone) {
			packet = mQueue.poll();
			if (packet != null) {
				break;
			}

			try {
				synchronized (mQueue) {
					// Checking inside the lock closes the gap between poll and wait. sendPacket
					// puts before it takes this lock to notify, so a packet added after the check
					// wakes this wait. An interrupt is ignored and the loop polls again.
					if (mQueue.isEmpty() && !mDone) {
						mQueue.wait();
					}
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
		// The frame is the optional nonzero begin byte, the charset-encoded text and the end byte,
		// which is the layout PacketReader splits on and strips. The flush sends each packet at
		// once.
		if (AbstractCoreModel.PACKET_BEGIN != 0) {
			mWriter.writeByte(AbstractCoreModel.PACKET_BEGIN);
		}
		mWriter.write(strPacket.getBytes(AbstractCoreModel.CHARSET));
		mWriter.writeByte(AbstractCoreModel.PACKET_END);
		mWriter.flush();

	}

	/**
	 * 写包.
	 * 
	 * @param packet
	 * @throws IOException
	 */
	private void writePacket(Object packet) throws IOException {
		// A null or empty string skips both the write and the send listeners.
		String packetString = mConnection.getNetCoreManager().getCoreModel().castToSocketStream(packet);
		if (!TextUtils.isEmpty(packetString)) {
			LogUtils.d(TAG, "PacketWriter->writePackets()" + packetString);

			// The lock keeps one packet's bytes from interleaving with any other write that locks
			// the same stream.
			synchronized (mWriter) {
				// 发送
				writePacket(packetString);
			}
			// 触发 发送消息事件.
			if (packet instanceof Packet) {
				((Packet) packet).sendState = Packet.SS_SUCCESSFUL;
			}
			// Listeners fire for every written object, including ones that are not Packets and
			// whose state is left unset.
			mConnection.firePacketSendListeners(packet);
		}
	}

	/**
	 * 写包线程
	 * 
	 * @param thisThread
	 */
	private void writePackets(Thread thisThread) {

		Object sendingPacket = null;

		try {

			// Runs until shutdown or replacement. Whatever is still queued is then written and the
			// stream is closed, with any close error ignored.
			while (!mDone && (mWriterThread == thisThread)) {
				sendingPacket = nextPacket();
				if (sendingPacket != null) {
					writePacket(sendingPacket);
					// Clearing after a successful write means an IOException reports only the
					// packet that failed.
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
			// On an IOException, which can come from the queue drain as well, the pending packets
			// are failed and the error is forwarded.
			notifyConnectionError(ioe, sendingPacket);
		}

	}

	/**
	 * Sends a heartbeat now, through the core's send path (which watches it for its ack).
	 * False when the writer is done or there is no signed-in user to send it for.
	 */
	public boolean keepAliveCheck() {
		if (mDone) {
			return false;
		}
		// A null or non-Packet heartbeat from the model returns false without sending.
		Object heartbeat = mConnection.getNetCoreManager().getCoreModel().getHeartbeatObject();
		if (!(heartbeat instanceof Packet)) {
			return false;
		}
		return mConnection.getNetCoreManager().sendMessage((Packet) heartbeat);
	}

	/**
	 * 心跳包线程: a heartbeat every interval while the writer runs.
	 */
	private class KeepAliveTask implements Runnable {

		private int delay;
		private Thread thread;

		public KeepAliveTask(int delay) {
			this.delay = delay;
		}

		protected void setThread(Thread thread) {
			this.thread = thread;
		}

		public void run() {
			LogUtils.d(TAG, "-->>PacketWriter KeepAliveTask.run()");
			// Sleeping comes first, so the first heartbeat goes out one interval after start. The
			// checks after waking keep a shutdown or replacement during the sleep from sending
			// anything.
			while (!mDone && mKeepAliveThread == thread) {
				try {
					Thread.sleep(this.delay);
				} catch (InterruptedException e) {
					LogUtils.d(TAG, "PacketWriter:Send heartbeat->心跳包用户中止异常发生");
					break;
				}
				if (mDone || mKeepAliveThread != thread) {
					break;
				}
				LogUtils.d(TAG, "PacketWriter:Send heartbeat->发送心跳包");
				keepAliveCheck();
			}
			LogUtils.d(TAG, "PacketWriter:Send heartbeat->退出心跳发送线程");
		}
	}

}
