/*
 * Keeps packets waiting to be sent again, with no duplicates as judged by equals. resend drains
 * them all and passes each accepted one back through the core context's sendPacket.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Packets that could not be sent, kept in order to be sent again once the user is signed in.
 */
public class UtilsResendPacket {

    public interface IResendListener {
        public boolean acceptResendPacket(Packet packet);

        public ICoreContext getCoreContext();
    }

    private final IResendListener mListener;
    private final List<Packet> mPending = new ArrayList<Packet>();

    public UtilsResendPacket(IResendListener listener) {
        this.mListener = listener;
    }

    public synchronized void add(Packet p) {
        if (p != null && !mPending.contains(p)) {
            mPending.add(p);
        }
    }

    public synchronized void remove(Packet p) {
        mPending.remove(p);
    }

    /**
     * Sends every pending packet again; one that fails goes back to the queue by the send path.
     */
    public void resend() {
        List<Packet> copy;
        synchronized (this) {
            // Copying and clearing under the lock lets the sends run unlocked, so a failed send
            // can add its packet again while this loop runs.
            copy = new ArrayList<Packet>(mPending);
            mPending.clear();
        }
        for (Packet p : copy) {
            // A packet the listener rejects is dropped for good, because the list was already
            // cleared.
            if (mListener.acceptResendPacket(p)) {
                mListener.getCoreContext().sendPacket(p);
            }
        }
    }
}
