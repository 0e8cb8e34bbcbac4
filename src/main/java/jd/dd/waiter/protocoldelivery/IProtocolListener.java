/*
 * Marker type for listeners registered with protocol managers; it declares no methods.
 */
package jd.dd.waiter.protocoldelivery;

public interface IProtocolListener {
}
