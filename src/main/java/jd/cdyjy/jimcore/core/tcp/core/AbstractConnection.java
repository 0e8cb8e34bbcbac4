/*
 * Base class for a socket connection to a host and port. Subclasses supply connect, isConnected,
 * disconnect and sendPacket, and this class keeps the registries that traffic is dispatched to.
 * Connection listeners, packet collectors, and receive and send listeners live in concurrent
 * collections, so they can be changed from one thread while another iterates. Received packets
 * reach receive listeners through firePacketReceivedListeners, which applies each listener's
 * filter, or through firePacketReceivedListenersNoFilter, which skips it. Sent packets go through
 * firePacketSendListeners.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractConnection {
	/**
	 * Shared by all instances; each connection takes the next value at construction, so the first
	 * gets 0 and the second gets 1.
	 */
	private static final AtomicInteger connectionCounter = new AtomicInteger(
			0);

	protected DataInputStream mReader;
	protected DataOutputStream mWriter;

	protected final Collection<IConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<IConnectionListener>();

	protected final Collection<PacketCollector> mCollectors = new ConcurrentLinkedQueue<PacketCollector>();

	/**
	 * Keyed by the listener itself, so adding a listener again replaces its filter instead of
	 * adding a second entry.
	 */
	protected final Map<IPacketListener, ListenerWrapper> mRecvListeners = new ConcurrentHashMap<IPacketListener, ListenerWrapper>();
	protected final Map<IPacketListener, ListenerWrapper> mSendListeners = new ConcurrentHashMap<IPacketListener, ListenerWrapper>();

	protected String mHost;

	protected int mPort;

	protected final int mConnectionCounterValue = connectionCounter
			.getAndIncrement();

	protected AbstractConnection(String host, int port) {
		this.mHost = host;
		this.mPort = port;
	}

	/**
	 * Socket服务器IP
	 * 
	 * @return
	 */
	public String getHost() {
		return mHost;
	}

	/**
	 * Socket服务器端口
	 * 
	 * @return
	 */
	public int getPort() {
		return mPort;
	}

	/**
	 * 连接 Socket Server
	 * 
	 * @return
	 */
	public abstract boolean connect();

	/**
	 * 判断当前连接状态
	 * 
	 * @return
	 */
	public abstract boolean isConnected();

	/**
	 * 断开 Socket Server
	 */
	public abstract void disconnect();

	/**
	 * 是否允许重连接
	 * 
	 * @return
	 */
	protected boolean isReconnectionAllowed() {
		// Subclasses can override this to forbid reconnecting; the base class always allows it.
		return true;
	}

	/**
	 * 添加监听连接状态
	 * 
	 * @param connectionListener
	 */
	public void addConnectionListener(IConnectionListener connectionListener) {
		// Null listeners, and listeners already present by equals, are ignored.
		if (connectionListener != null
				&& !mConnectionListeners.contains(connectionListener)) {
			mConnectionListeners.add(connectionListener);
		}
	}

	/**
	 * 移除监听连接状态
	 * 
	 * @param connectionListener
	 */
	public void removeConnectionListener(IConnectionListener connectionListener) {
		mConnectionListeners.remove(connectionListener);
	}

	/**
	 * 列出所有连接监听器
	 * 
	 * @return
	 */
	public Collection<IConnectionListener> getConnectionListeners() {
		// Returns the live collection, so callers see later additions and removals.
		return mConnectionListeners;
	}

	/**
	 * 创建Packet接收器
	 * 
	 * @param packetFilter
	 *            Packet过滤器
	 * @return Packet接收器
	 */
	public PacketCollector createPacketCollector(IPacketFilter packetFilter) {
		// The collector is registered before it is returned, and it stays in mCollectors until
		// removePacketCollector is called with it.
		PacketCollector co = new PacketCollector(this, packetFilter);
		mCollectors.add(co);
		return co;
	}

	/**
	 * 移除Packet接收器
	 * 
	 * @param collector
	 *            Packet接收器
	 */
	protected void removePacketCollector(PacketCollector collector) {
		mCollectors.remove(collector);
	}

	/**
	 * 列出所有Packet接收器
	 * 
	 * @return
	 */
	protected Collection<PacketCollector> getPacketCollectors() {
		return mCollectors;
	}

	/**
	 * 添加Packet数据监听
	 * 
	 * @param packetListener
	 * @param packetFilter
	 */
	public void addPacketRecvListener(IPacketListener packetListener,
			IPacketFilter packetFilter) {
		// The listener must not be null, but the filter may be; a null filter makes the wrapper
		// accept every packet.
		if (packetListener == null) {
			throw new NullPointerException("Packet listener is null.");
		}

		ListenerWrapper wrapper = new ListenerWrapper(packetListener,
				packetFilter);
		mRecvListeners.put(packetListener, wrapper);
	}

	/**
	 * 移除Packet数据监听
	 * 
	 * @param packetListener
	 */
	public void removePacketRecvListener(IPacketListener packetListener) {
		mRecvListeners.remove(packetListener);
	}

	/**
	 * 列出所有PacketListeners
	 * 
	 * @return
	 */
	protected Map<IPacketListener, ListenerWrapper> getPacketListeners() {
		return mRecvListeners;
	}

	/**
	 * 触发Packet的 Listener
	 * 
	 * @param packet
	 */
	public void firePacketReceivedListeners(Object packet) {
		// Runs on the calling thread in no set order. A listener that throws stops the loop, and
		// the remaining listeners are not notified.
		for (ListenerWrapper listenerWrapper : mRecvListeners.values()) {
			listenerWrapper.notifyListener(packet);
		}
	}

	/**
	 * 触发Packet的 Listener
	 * 
	 * @param packet
	 */
	public void firePacketReceivedListenersNoFilter(Object packet) {
		// Every receive listener gets the packet, whatever its filter.
		for (ListenerWrapper listenerWrapper : mRecvListeners.values()) {
			listenerWrapper.notifyListenerNoFilter(packet);
		}
	}

	/**
	 * 添加Packet数据监听
	 * 
	 * @param packetListener
	 * @param packetFilter
	 */
	public void addPacketSendListener(IPacketListener packetListener,
			IPacketFilter packetFilter) {
		if (packetListener == null) {
			throw new NullPointerException("Packet listener is null.");
		}

		ListenerWrapper wrapper = new ListenerWrapper(packetListener,
				packetFilter);
		mSendListeners.put(packetListener, wrapper);
	}

	/**
	 * 移除Packet数据监听
	 * 
	 * @param packetListener
	 */
	public void removePacketSendListener(IPacketListener packetListener) {
		mSendListeners.remove(packetListener);
	}

	/**
	 * 列出所有PacketListeners
	 * 
	 * @return
	 */
	protected Map<IPacketListener, ListenerWrapper> getPacketSendListeners() {
		return mSendListeners;
	}

	/**
	 * 触发Packet的 Listener
	 * 
	 * @param packet
	 */
	public void firePacketSendListeners(Object packet) {
		// Send listeners have no unfiltered variant; each one is called only if its filter is null
		// or accepts the packet.
		for (ListenerWrapper listenerWrapper : mSendListeners.values()) {
			listenerWrapper.notifyListener(packet);
		}
	}

	/**
	 * 向 Socket Server发送Packet包
	 * 
	 * @param packet
	 * @return
	 */
	public abstract boolean sendPacket(Object packet);

	/**
	 * 使用监听器接口进行包装，同时添加过滤
	 */
	protected static class ListenerWrapper {

		private IPacketListener mPacketListener;
		private IPacketFilter mPacketFilter;

		public ListenerWrapper(IPacketListener packetListener,
				IPacketFilter packetFilter) {
			mPacketListener = packetListener;
			mPacketFilter = packetFilter;
		}

		public void notifyListener(Object packet) {
			// The filter is checked first, so a packet that a non-null filter rejects never
			// reaches processPacket.
			if (mPacketFilter == null || mPacketFilter.accept(packet)) {
				mPacketListener.processPacket(packet);
			}
		}

		public void notifyListenerNoFilter(Object packet) {
			mPacketListener.processPacket(packet);
		}
	}
}
