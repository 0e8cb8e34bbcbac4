/*
 * processPacket queues incoming packets that the filter accepts. A waiting caller takes them with
 * nextResult, and cancel detaches the collector from its connection.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Collects the received packets that pass its filter, for a caller waiting on a reply.
 */
public class PacketCollector {
    private final AbstractConnection mConnection;
    private final IPacketFilter mPacketFilter;
    /**
     * Bounded to 64 packets, so a collector that nobody reads cannot grow without limit.
     */
    private final LinkedBlockingQueue<Object> mResultQueue = new LinkedBlockingQueue<Object>(64);
    private volatile boolean mCancelled = false;

    protected PacketCollector(AbstractConnection connection, IPacketFilter packetFilter) {
        this.mConnection = connection;
        this.mPacketFilter = packetFilter;
    }

    /**
     * Stops collecting and leaves the connection.
     */
    public void cancel() {
        // The flag makes cancel act once; a second call does not touch the connection.
        if (!mCancelled) {
            mCancelled = true;
            mConnection.removePacketCollector(this);
        }
    }

    /**
     * The next collected packet, or null when none comes within timeout milliseconds.
     */
    public Object nextResult(long timeout) throws InterruptedException {
        return mResultQueue.poll(timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Takes a received packet when it passes the filter; the oldest is dropped when full.
     */
    protected void processPacket(Object packet) {
        if (packet == null || mCancelled) {
            return;
        }
        // A null filter accepts every packet.
        if (mPacketFilter == null || mPacketFilter.accept(packet)) {
            // When the queue is full, the oldest packet is removed until the new one fits, so the
            // 64 newest are kept.
            while (!mResultQueue.offer(packet)) {
                mResultQueue.poll();
            }
        }
    }
}
