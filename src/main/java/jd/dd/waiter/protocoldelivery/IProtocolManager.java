/*
 * Contract for a handler that declares which int command types and string message types it
 * receives, and accepts their dispatch.
 */
package jd.dd.waiter.protocoldelivery;

import android.content.Intent;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public interface IProtocolManager {

    void dispatchProtocol(final int cmdType, final Object extra1, final Object extra2, Intent intent);
    void dispatchMessage(String messageType, BaseMessage msg, Intent intent);
    int[] getProtocolTypes();
    String[] getMessageTypes();
    void clear();

}
