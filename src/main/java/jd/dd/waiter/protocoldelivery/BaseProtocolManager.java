/*
 * No-op base for protocol managers that keeps a list of weakly referenced listeners. Subclasses
 * override the dispatch and type methods they need and register listeners through the protected
 * add and remove methods, which ProtocolDeliveryManager calls from posted tasks.
 */
package jd.dd.waiter.protocoldelivery;

import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.dd.waiter.util.CollectionUtils;

public class BaseProtocolManager implements IProtocolManager {

    /**
     * Weak references let a listener be collected without being removed first; nothing in this
     * class prunes entries whose referent is gone.
     */
    protected List<WeakReference<IProtocolListener>> mListenersRef = new ArrayList<>();

    protected void addProtocolListener(IProtocolListener l) {
        if (!CollectionUtils.isContains(mListenersRef, l)) {
            mListenersRef.add(new WeakReference<>(l));
        }
    }

    protected void removeProtocolListener(IProtocolListener l) {
        int index = CollectionUtils.indexOfTarget(mListenersRef, l);
        if (index >= 0) {
            mListenersRef.remove(index);
        }
    }

    @Override
    public void dispatchProtocol(final int cmdType, final Object extra1, final Object extra2, Intent intent) {
    }

    @Override
    public void dispatchMessage(final String messageType, final BaseMessage msg, Intent intent) {
    }

    @Override
    public int[] getProtocolTypes() {
        // An empty array means no command types. The null returned by getMessageTypes is also
        // accepted by the registry, which skips null arrays.
        return new int[0];
    }

    @Override
    public String[] getMessageTypes() {
        return null;
    }

    @Override
    public void clear() {
    }

}
