package jd.cdyjy.jimcore.core.tcp.core;

/**
 * Defines a way to filter packets.
 */
public interface IPacketFilter {
    /**
     * Tests whether or not the specified packet should pass the filter.
     * 
     * @param packet
     *            the packet to test.
     * @return true if and only if <tt>packet</tt> passes the filter.
     */
    public boolean accept(Object packet);
}
