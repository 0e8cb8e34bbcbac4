/*
 * Base for a connection that holds the shared registries a concrete transport needs: connection
 * listeners, packet collectors, and two filtered listener maps, one for received packets and one
 * for sent packets. Subclasses supply connect, disconnect, sendPacket and isConnected, and they
 * open the mReader and mWriter streams. As traffic passes, they call firePacketReceivedListeners
 * or firePacketSendListeners, and each call walks its map so that every ListenerWrapper applies
 * its filter before invoking its listener. All registries are concurrent collections, so other
 * threads can add or remove entries while a fire loop is iterating.
 */
package jd.dd.seller.tcp.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import jd.dd.seller.tcp.protocol.BaseMessage;

public abstract class AbstractConnection {
	private static final AtomicInteger connectionCounter = new AtomicInteger(0);
	/**
	 * Copy-on-write iteration works on a snapshot, so a listener removed during a notification
	 * pass may still be called once in that pass.
	 */
	protected final Collection<IConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<IConnectionListener>();// 置监听器集合
	protected final Collection<PacketCollector> mCollectors = new ConcurrentLinkedQueue<PacketCollector>();
	/**
	 * Keyed by listener, so adding the same listener again replaces its wrapper and its filter
	 * instead of registering it twice.
	 */
	protected final Map<IPacketListener, ListenerWrapper> mRecvListeners = new ConcurrentHashMap<IPacketListener, ListenerWrapper>();
	protected final Map<IPacketListener, ListenerWrapper> mSendListeners = new ConcurrentHashMap<IPacketListener, ListenerWrapper>();
	/**
	 * Assigned once at construction by getAndIncrement, so the first connection gets 0, the second
	 * gets 1, and so on for the whole process.
	 */
	protected final int mConnectionCounterValue = connectionCounter.getAndIncrement();
	/**
	 * Start as the constructor values; subclasses may overwrite them with the address that was
	 * actually used.
	 */
	protected String mHost;
	protected int mPort;

	/**
	 * Left null here; subclasses create these streams from their socket and close them.
	 */
	protected DataInputStream mReader;
	protected DataOutputStream mWriter;

	protected AbstractConnection(String host, int port) {
		mHost = host;
		mPort = port;
	}

	public String getHost() {
		return mHost;
	}

	public int getPort() {
		return mPort;
	}

	public abstract boolean isConnected();

	/**
	 * Always true here; subclasses may override it to forbid reconnection.
	 */
	protected boolean isReconnectionAllowed() {
		return true;
	}

	/***************************************************************
	 * IConnectionListener
	 **************************************************************/

	/**
	 * Adds a connection listener to this connection that will be notified when
	 * the connection closes or fails.
	 * 
	 * @param connectionListener
	 *            a connection listener.
	 */
	public void addConnectionListener(IConnectionListener connectionListener) {
		// A null listener is ignored silently, unlike addPacketRecvListener, which throws.
		if (connectionListener == null) {
			return;
		}
		// The contains check keeps each listener in the list at most once.
		if (!mConnectionListeners.contains(connectionListener)) {
			mConnectionListeners.add(connectionListener);
		}
	}

	/**
	 * Removes a connection listener from this connection.
	 * 
	 * @param connectionListener
	 *            a connection listener.
	 */
	public void removeConnectionListener(IConnectionListener connectionListener) {
		mConnectionListeners.remove(connectionListener);
	}

	/**
	 * Returns the connection listeners.
	 * 
	 * @return the connection listeners.
	 */
	public Collection<IConnectionListener> getConnectionListeners() {
		// Returns the live collection, not a copy, so callers can iterate over it or change it
		// directly.
		return mConnectionListeners;
	}

	/***************************************************************
	 * PacketCollector
	 **************************************************************/

	public PacketCollector createPacketCollector(IPacketFilter packetFilter) {
		// Each call registers a new collector, even for an equal filter, and it stays in
		// mCollectors until removePacketCollector is called.
		PacketCollector collector = new PacketCollector(this, packetFilter);
		mCollectors.add(collector);
		return collector;
	}

	protected void removePacketCollector(PacketCollector collector) {
		mCollectors.remove(collector);
	}

	protected Collection<PacketCollector> getPacketCollectors() {
		return mCollectors;
	}

	/***************************************************************
	 * PacketListener
	 **************************************************************/

	public void addPacketRecvListener(IPacketListener packetListener,
			IPacketFilter packetFilter) {
		if (packetListener == null) {
			throw new NullPointerException("Packet listener is null.");
		}
		ListenerWrapper wrapper = new ListenerWrapper(packetListener,
				packetFilter);
		mRecvListeners.put(packetListener, wrapper);
	}

	/**
	 * Only removes from the receive map; a send listener must be removed through
	 * removePacketSendListener.
	 */
	public void removePacketListener(IPacketListener packetListener) {
		mRecvListeners.remove(packetListener);
	}

	protected Map<IPacketListener, ListenerWrapper> getPacketListeners() {
		return mRecvListeners;
	}

	public void firePacketReceivedListeners(BaseMessage packet) {
		// Runs on the caller's thread with no catch, so an exception from one listener stops the
		// remaining listeners from being notified.
		for (ListenerWrapper listenerWrapper : mRecvListeners.values()) {
			listenerWrapper.notifyListener(packet);
		}
	}

	/***************************************************************
	 * PacketSendListeners
	 **************************************************************/

	public void addPacketSendListener(IPacketListener packetListener,
			IPacketFilter packetFilter) {
		if (packetListener == null) {
			throw new NullPointerException("Packet listener is null.");
		}
		ListenerWrapper wrapper = new ListenerWrapper(packetListener,
				packetFilter);
		mSendListeners.put(packetListener, wrapper);
	}

	public void removePacketSendListener(IPacketListener packetListener) {
		mSendListeners.remove(packetListener);
	}

	protected Map<IPacketListener, ListenerWrapper> getPacketSendListeners() {
		return mSendListeners;
	}

	public void firePacketSendListeners(BaseMessage packet) {
		for (ListenerWrapper listenerWrapper : mSendListeners.values()) {
			listenerWrapper.notifyListener(packet);
		}
	}

	/**
	 * A wrapper class to associate a packet filter with a listener.
	 */
	protected static class ListenerWrapper {

		private IPacketListener mPacketListener;
		private IPacketFilter mPacketFilter;

		/**
		 * Creates a new packet listener with a packet filter.
		 * 
		 * @param packetListener
		 *            the packet listener to notify of new packets.
		 * @param packetFilter
		 *            the packet filter to filter packets,
		 */
		public ListenerWrapper(IPacketListener packetListener,
				IPacketFilter packetFilter) {
			mPacketListener = packetListener;
			mPacketFilter = packetFilter;
		}

		public void notifyListener(BaseMessage packet) {
			// A null filter accepts every packet; otherwise the listener runs only when accept
			// returns true.
			if (mPacketFilter == null || mPacketFilter.accept(packet)) {
				mPacketListener.processPacket(packet);
			}
		}
	}

	public abstract void disconnect();

	public abstract boolean sendPacket(BaseMessage packet);// 发出一数据包

	public abstract boolean connect();

}
