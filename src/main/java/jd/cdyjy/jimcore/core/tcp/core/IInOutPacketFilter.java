/*
 * Each method answers yes or no for one outgoing packet, so the core model decides, packet by
 * packet, what the send path does with it.
 */
package jd.cdyjy.jimcore.core.tcp.core;

/**
 * Rules of the core model for packets going out: which may be sent before auth, which are
 * watched for a reply, queued for resend, or reported when they fail.
 */
public interface IInOutPacketFilter {

    public boolean acceptResendPacket(Packet packet);

    public boolean checkBeforeSendPacketAuthority(Packet packet);

    public boolean acceptProcessSendFailedPacket(Packet packet);

    public boolean acceptTimeoutPacket(Packet packet);
}
