/*
 * Producers call putMsg from any thread. A single daemon worker, run between start and stop, wakes
 * on notifyStart or once a second and hands the queued chat messages and the per-type global map
 * to the listener. The listener decides the type code and whether a message must wait for an
 * action. Messages in mWaitActionMsgCollector move back into the queue once isWaitForActionEnd
 * holds, and read receipts are merged per session rather than replaced.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import jd.cdyjy.jimcore.tcp.protocol.down.msg_read_ack;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;

/**
 * Stores received packets on one worker thread. Chat messages (income type 1) are queued and
 * stored in batches, waiting for their thumbnails first; other kinds are merged per type into a
 * global entry the listener handles (and removes) when it is ready.
 */
public class UtilsIncomePacket {

    public interface IIncomeMsgListener {
        public int incomeMsgType(String type);

        public void putIncomeMsg(String type, Object packet);

        public boolean checkWaitForAction(Object obj);

        public void doWaitForAction(Object obj);

        public boolean isWaitForActionEnd(Object obj);

        public void processIncomeMsg(Queue<Object> queue, List<Object> waitActionMsgCollector);

        public void processIncomeGlobalMsg(Map<String, Object> globalMessages);
    }

    /**
     * The longest sleep of an idle worker, in milliseconds; a put wakes it sooner.
     */
    private static final long IDLE_WAIT = 1000;

    private final IIncomeMsgListener mListener;
    private final Queue<Object> mQueue = new ConcurrentLinkedQueue<Object>();
    /**
     * Guarded by its own monitor, and handed to the listener while that lock is held.
     */
    private final List<Object> mWaitActionMsgCollector = new ArrayList<Object>();
    // access order: a type goes last each time it comes, so the types are handled in the order they came
    private final Map<String, Object> mGlobalMessages = new LinkedHashMap<String, Object>(16, 0.75f, true);
    private final Object mLock = new Object();
    private volatile boolean mRunning = false;
    private volatile long mStartTimeStamp = System.currentTimeMillis();
    private Thread mThread;

    public UtilsIncomePacket(IIncomeMsgListener listener) {
        this.mListener = listener;
    }

    public void start() {
        synchronized (mLock) {
            if (mRunning) {
                return;
            }
            mRunning = true;
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            }, "Income Packet");
            // A daemon thread, so the worker never keeps the process alive.
            mThread.setDaemon(true);
            mThread.start();
        }
    }

    public void stop() {
        synchronized (mLock) {
            // Clearing the flag and notifying under the lock wakes an idle worker, which then
            // leaves its loop. A worker busy in the listener finishes that pass first.
            mRunning = false;
            mLock.notifyAll();
        }
    }

    public long getStartTimeStamp() {
        return mStartTimeStamp;
    }

    public void resetStartTimeStamp() {
        mStartTimeStamp = System.currentTimeMillis();
    }

    /**
     * Wakes the worker, e.g. when a thumbnail a message waited for has arrived.
     */
    public void notifyStart() {
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }

    /**
     * Type-1 messages join the queue (starting their wait action when they have one); any other
     * type replaces the global entry of its type.
     */
    public void putMsg(String type, Object msg) {
        if (msg == null) {
            return;
        }
        // The wait action starts before the message is queued, so the worker never sees the
        // message before its wait has begun.
        if (1 == mListener.incomeMsgType(type)) {
            if (mListener.checkWaitForAction(msg)) {
                mListener.doWaitForAction(msg);
            }
            mQueue.add(msg);
        } else if ("msg_read_ack".equals(type) && msg instanceof List) {
            mergeReadAck((List<msg_read_ack.BodyRead>) msg);
        } else {
            // Two packets of the same non-chat type that arrive before the worker runs leave only
            // the later one.
            synchronized (mGlobalMessages) {
                mGlobalMessages.put(type, msg);
            }
        }
        notifyStart();
    }

    /**
     * Read receipts are kept per session (app_pin), only the highest mid of each.
     */
    private void mergeReadAck(List<msg_read_ack.BodyRead> list) {
        synchronized (mGlobalMessages) {
            Map<String, msg_read_ack.BodyRead> map = (Map<String, msg_read_ack.BodyRead>) mGlobalMessages.get("msg_read_ack");
            if (map == null) {
                map = new HashMap<String, msg_read_ack.BodyRead>();
                mGlobalMessages.put("msg_read_ack", map);
            }
            for (msg_read_ack.BodyRead read : list) {
                String key = CoreCommonUtils.formatAppPin(read.sender, read.app);
                // Receipts whose sender and app yield no key are dropped.
                if (key == null) {
                    continue;
                }
                msg_read_ack.BodyRead old = map.get(key);
                // Example: with mid 40 stored, a new mid 35 keeps 40, while a new mid 52 replaces
                // it.
                if (old == null || old.mid < read.mid) {
                    map.put(key, read);
                }
            }
        }
    }

    /**
     * Reads without removing; on this access-ordered map, a get also moves the type to the end.
     */
    public Object getGlobalMsg(String type) {
        synchronized (mGlobalMessages) {
            return mGlobalMessages.get(type);
        }
    }

    private void loop() {
        while (mRunning) {
            try {
                // messages whose wait has ended go back to the queue
                synchronized (mWaitActionMsgCollector) {
                    Iterator<Object> it = mWaitActionMsgCollector.iterator();
                    while (it.hasNext()) {
                        Object o = it.next();
                        if (mListener.isWaitForActionEnd(o)) {
                            it.remove();
                            mQueue.add(o);
                        }
                    }
                }
                // Runs only when the queue is not empty. The listener receives the live queue and
                // collector, not copies.
                if (!mQueue.isEmpty()) {
                    synchronized (mWaitActionMsgCollector) {
                        mListener.processIncomeMsg(mQueue, mWaitActionMsgCollector);
                    }
                }
                // The whole map is handed over while its lock is held, so putMsg on other threads
                // blocks until the listener returns.
                synchronized (mGlobalMessages) {
                    if (!mGlobalMessages.isEmpty()) {
                        mListener.processIncomeGlobalMsg(mGlobalMessages);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            synchronized (mLock) {
                // The worker sleeps only when the queue is empty; with messages left it runs
                // another pass at once. Waiting messages and global entries alone are checked
                // again at least every IDLE_WAIT.
                if (mRunning && mQueue.isEmpty()) {
                    try {
                        mLock.wait(IDLE_WAIT);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
