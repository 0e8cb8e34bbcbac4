package jd.dd.seller.tcp.core;

import jd.dd.seller.tcp.protocol.BaseMessage;

/**
 * Defines a way to listen for packets.
 */
public interface IPacketListener {
    /**
     * Process the next packet sent to this packet listener.
     * 
     * @param packet
     *            the packet to process.
     */
    public void processPacket(BaseMessage packet);
}
