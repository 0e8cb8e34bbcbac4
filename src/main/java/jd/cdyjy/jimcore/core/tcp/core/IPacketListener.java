package jd.cdyjy.jimcore.core.tcp.core;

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
    public void processPacket(Object packet);
}
