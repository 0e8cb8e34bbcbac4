/*
 * trigger stamps a deadline on the packet and files it by id, and leave removes it when the reply
 * comes. A daemon thread, started on demand, scans the map every 500 ms, removing and reporting
 * each packet past its deadline. It ends once the map is empty, and the next trigger starts a new
 * one.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches sent packets for their reply: a packet still waiting after the timeout is handed to
 * the listener once, then forgotten.
 */
public class UtilsTimeoutPacket {

    public interface ITimeoutListener {
        public void onTimeoutEvent(Packet packet);
    }

    private final ITimeoutListener mListener;
    /**
     * Milliseconds added to the current time at trigger.
     */
    private final int mTimeout;
    private final Map<String, Packet> mWaiting = new ConcurrentHashMap<String, Packet>();
    private Thread mThread;

    public UtilsTimeoutPacket(ITimeoutListener listener, int timeout) {
        this.mListener = listener;
        this.mTimeout = timeout;
    }

    /**
     * Starts (or restarts) the wait of a packet, keyed by its id.
     */
    public void trigger(Packet p) {
        if (p == null || p.id == null) {
            return;
        }
        // Example: mTimeout 10000 at time T gives a deadline of T+10000; triggering the same id
        // again replaces the entry and its deadline.
        p.timeoutTimestamp = System.currentTimeMillis() + mTimeout;
        mWaiting.put(p.id, p);
        ensureThread();
    }

    /**
     * Ends the wait of the packet with this id and returns it, or null when none waits.
     */
    public Packet leave(String msgID) {
        if (msgID == null) {
            return null;
        }
        return mWaiting.remove(msgID);
    }

    /**
     * Synchronized, so two concurrent triggers cannot both start a thread.
     */
    private synchronized void ensureThread() {
        if (mThread != null && mThread.isAlive()) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mWaiting.isEmpty()) {
                    long now = System.currentTimeMillis();
                    Iterator<Map.Entry<String, Packet>> it = mWaiting.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Packet> e = it.next();
                        Packet p = e.getValue();
                        // The two-argument remove fails when leave has taken the packet or another
                        // packet has replaced it under that id, so each packet is reported at most
                        // once.
                        if (p.timeoutTimestamp <= now && mWaiting.remove(e.getKey(), p)) {
                            try {
                                mListener.onTimeoutEvent(p);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        return;
                    }
                }
            }
        }, "Packet Timeout");
        mThread.setDaemon(true);
        mThread.start();
    }
}
