/*
 * Runs a daemon reader thread that pulls bytes one at a time from the connection's reader and
 * buffers them until the core model's end byte arrives. The buffered bytes then become a string
 * and a local object, which goes first to the connection's packet collectors on the reader thread
 * and then to its receive listeners on a single listener thread. init must run before startup,
 * which starts the thread and resets the last-received time. The loop ends when that time is too
 * old, when shutdown sets the done flag, or on an exception; the connection is then told of an
 * error unless the reader was already done or the socket is closed.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;

/**
 * Helper class to reading information stored on the socket.
 */
class PacketReader {

	/**
	 * buffer 的初始大小
	 * */
	private static final int BUFFER_SIZE = 3072;// 3k

	/**
	 * 一条包开始.
	 */
	public static final byte PACKET_BEGIN = 35;

	/**
	 * 一条包结束.
	 */
	public static final byte PACKET_END = 10;

	/**
	 * 包解码的规则
	 */
	public static final String CHARSET = "utf-8";

	/**
	 * 连接的对象
	 */
	private NetCoreConnection mConnection;

	/**
	 * 线程
	 */
	private Thread mReaderThread;

	/**
	 * 线程池
	 */
	private ExecutorService mListenerExecutor;

	/**
	 * 标识读包是否做完
	 */
	private boolean mDone;

	private final String TAG = PacketReader.class.getSimpleName();

	/**
	 * 最后收到数据的时间点
	 * */
	private static long mLastReceivedPacketTime = System.currentTimeMillis();
	/**
	 * Holds the bytes of the packet being read; writeBuffer grows it and makePacket drains and
	 * clears it after each end byte.
	 */
	private ByteBuffer mBuffer = ByteBuffer.allocate(BUFFER_SIZE);

	/**
	 * Creates a new packet reader.
	 * 
	 * @param connection
	 *            the connection to use
	 */
	protected PacketReader(NetCoreConnection connection) {
		this.mConnection = connection;
		this.init();
	}

	/**
	 * Appends one byte. When no space remains, it allocates a buffer BUFFER_SIZE larger, copies
	 * the whole old array and then adds the byte, so a full 3072-byte buffer becomes 6144 bytes
	 * with position 3073. Any failure, such as an allocation running out of memory, is logged and
	 * rethrown as OutMemoryException, which ends the read loop.
	 */
	private void writeBuffer(byte b) throws OutMemoryException {
		try {
			if (mBuffer.hasRemaining()) {
				mBuffer.put(b);
			} else {
				// buffer 已满，扩容后复制原内容
				ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE + mBuffer.capacity());

				mBuffer.position(0);
				mBuffer.mark();
				// Copying the entire backing array matches the filled contents only because this
				// branch runs when the buffer is completely full.
				for (byte bt : mBuffer.array()) {
					buffer.put(bt);
				}
				buffer.put(b);
				mBuffer = buffer;
			}

		} catch (Exception e) {
			LogUtils.d(TAG, "Exception:PacketReader.writeBuffer->" + e.toString());
			throw new OutMemoryException(e.getMessage());
		}
	}

	/**
	 * Takes the bytes written since the last clear, decodes them with the model's charset, and
	 * drops a leading begin character when the model defines a nonzero one. On any exception it
	 * logs and returns null, and the caller passes that null on to castToLocalObject.
	 */
	private String makePacket() {
		String result = null;
		try {
			// While writing, the limit equals the capacity, so capacity minus remaining is the
			// write position, which is the packet length.
			byte[] bt = new byte[mBuffer.capacity() - mBuffer.remaining()];

			// Flips the buffer for reading: the limit goes to the end of the written data and the
			// position goes back to zero.
			mBuffer.limit(mBuffer.position());
			mBuffer.position(0);
			mBuffer.mark();
			mBuffer.get(bt);
			// clear puts the position at zero and the limit back at capacity, which the length
			// computation above needs for the next packet.
			mBuffer.clear();
			result = new String(bt, AbstractCoreModel.CHARSET);
			if (AbstractCoreModel.PACKET_BEGIN != 0 && result.length() > 0 && result.charAt(0) == (char) AbstractCoreModel.PACKET_BEGIN)
			{
				result = result.substring(1, result.length());
			}
		} catch (Exception e) {
			LogUtils.d(TAG, "Exception:PacketReader.makePacket->"
					+ e.toString());
		}
		return result;
	}

	private boolean isAlive() {
		long currenctTime = System.currentTimeMillis();
		// The connection counts as live while the last packet time is within twice
		// RECEIVED_PACKET_TIMEOUT of now. That time is static, so every reader instance shares it.
		if (currenctTime - mLastReceivedPacketTime > 2L * NetworkConstantEvn.RECEIVED_PACKET_TIMEOUT) {
			return false;
		}
		return true;
	}

	/**
	 * Initializes the reader in order to be used.
	 */
	protected void init() {
		mDone = false;
		mReaderThread = new Thread() {
			@Override
			public void run() {
				// The thread passes itself in so parsePackets can stop once a later init has
				// replaced mReaderThread.
				parsePackets(this);
			}
		};
		mReaderThread.setName("JDIM Packet Reader ("
				+ mConnection.mConnectionCounterValue + ")");
		mReaderThread.setDaemon(true);

		// Create an executor to deliver incoming packets to listeners. We'll
		// use a single
		// thread with an unbounded queue.
		mListenerExecutor = Executors
				.newSingleThreadExecutor(new ThreadFactory() {

							// Listener threads are daemons, so a pending delivery does not keep
							// the process alive.
							public Thread newThread(Runnable runnable) {
								Thread thread = new Thread(
										runnable,
										"JDIM Listener Processor ("
												+ mConnection.mConnectionCounterValue
												+ ")");
								thread.setDaemon(true);
								return thread;
							}
						});
	}

	/**
	 * 启动读包线程
	 */
	public synchronized void startup() {
		// A Thread can start only once, so calling startup again without init throws
		// IllegalThreadStateException.
		mReaderThread.start();
		// Resetting the shared time keeps an old timestamp from ending the new loop immediately.
		mLastReceivedPacketTime = System.currentTimeMillis();
	}

	/**
	 * Shuts the packet reader down.
	 */
	public void shutdown() {
		LogUtils.d(TAG, "PacketReader->shutdown()");
		// Notify connection listeners of the connection closing if done hasn't
		// already been set.
		if (!mDone) {
			// Listeners get connectionClosed only if the reader was not already done, so a
			// shutdown after an error, which already set mDone, reports no second close.
			for (IConnectionListener listener : mConnection
					.getConnectionListeners()) {
				try {
					listener.connectionClosed();
				} catch (Exception e) {
					// Catch and print any exception so we can recover
					// from a faulty listener and finish the shutdown process
					e.printStackTrace();
				}
			}
		}
		mDone = true;
		// Notifications already queued still run, and the executor rejects any submitted after
		// this.
		mListenerExecutor.shutdown();
	}

	void cleanup() {
		LogUtils.d(TAG, "PacketReader->cleanup()");
		mConnection.mRecvListeners.clear();
		mConnection.mCollectors.clear();
	}

	/**
	 * Sends out a notification that there was an error with the connection and
	 * closes the connection.
	 * 
	 * @param e
	 *            the exception that causes the connection close event.
	 */
	void notifyConnectionError(final Exception e) {
		// Setting done first makes the read loop exit and makes a later shutdown skip
		// connectionClosed.
		mDone = true;
		mConnection.notifyConnectionError(e);
	}

	private void parsePackets(Thread thread) {
		Exception exception = null;
		try {
			readLoop: {
				// 连接存活时持续读包.
				while (isAlive()) {
					try {
						// readByte blocks until a byte arrives. A socket timeout is only logged,
						// after which liveness is checked again, so a silent connection ends once
						// the isAlive window passes.
						byte b = mConnection.mReader.readByte();
						if (AbstractCoreModel.PACKET_END == b) {
							// 堆中读取包.
							String strPacket = makePacket();
							// A null string or an unparsable packet yields null here and is only
							// logged. The timestamp is refreshed either way, so any complete frame
							// counts as traffic.
							Object packet = mConnection.getNetCoreManager().getCoreModel().castToLocalObject(strPacket);
							if (packet != null) {
								LogUtils.d(TAG,"PacketReader->parsePackets() :"+ strPacket);

								processPacket(packet);

							} else {
								LogUtils.d(TAG, "包解析异常，请即时更正包修改代码 :"+ strPacket);
							}

							mLastReceivedPacketTime = System.currentTimeMillis();

						} else {
							// 保存读取到的内容进入buffer
							writeBuffer(b);
						}
					} catch (SocketTimeoutException ste) {
						LogUtils.d(TAG,
								"Exception:PacketReader parsePackets SocketTimeoutException:"
										+ ste.toString());
					}

					// A thread that init has replaced stops here, even while the connection is
					// still live.
					if (mDone || thread != mReaderThread) {
						break readLoop;
					}
				}// while

				// Reached when the liveness window expires; exception stays null on this path.
				LogUtils.d(TAG, "PacketReader.isAlive() > long time no received the packet");
			}

		} catch (IOException ioe) {
			LogUtils.d(TAG, "Exception:PacketReader parsePackets IOException:"
					+ ioe.toString());
			exception = ioe;
		} catch (OutMemoryException e) {
			LogUtils.d(TAG,
					"Exception:PacketReader parsePackets OutMemoryException:"
							+ e.toString());
			exception = e;
		} catch (Exception e) {
			LogUtils.d(TAG, "Exception:PacketReader parsePackets Exception:"
					+ e.toString());
			exception = e;
		}

		// After a liveness timeout this passes a null exception on to the connection.
		if (!mDone && !mConnection.isSocketClosed()) {
			// Close the connection and notify connection listeners of the error.
			LogUtils.d(TAG,"PacketReader.parsePackets()->Close the connection and notify connection listeners of the error.");
			notifyConnectionError(exception);
		}
	}

	/**
	 * 
	 * @param packet
	 */
	private void processPacket(Object packet) {

		// Loop through all collectors and notify the appropriate ones.
		for (PacketCollector collector : mConnection.getPacketCollectors()) {
			// Collectors run synchronously on the reader thread before delivery to the listeners
			// is queued.
			collector.processPacket(packet);
		}

		// Deliver the incoming packet to listeners.
		mListenerExecutor.submit(new ListenerNotification(packet));
	}

	/**
	 * A runnable to notify all listeners of a packet.
	 */
	private class ListenerNotification implements Runnable {

		private Object packet;

		public ListenerNotification(Object packet) {
			this.packet = packet;
		}

		public void run() {
			// All notifications share one listener thread, so listeners receive packets one at a
			// time in arrival order.
			mConnection.firePacketReceivedListeners(packet);
		}
	}

	/**
	 * 超出内存异常
	 * 
	 */
	public class OutMemoryException extends Exception {

		private static final long serialVersionUID = -4325718576800107532L;

		/**
		 * @param erro
		 */
		public OutMemoryException(String erro) {
			super(erro);

		}
	}
}
