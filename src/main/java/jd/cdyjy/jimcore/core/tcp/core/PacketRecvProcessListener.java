/*
 * An adapter that forwards each received packet to whatever core model the context returns at the
 * moment of the call.
 */
package jd.cdyjy.jimcore.core.tcp.core;

/**
 * Hands every received packet to the core model, on the reader's listener thread.
 */
public class PacketRecvProcessListener implements IPacketListener {

	private final ICoreContext mCoreContext;

	public PacketRecvProcessListener(ICoreContext coreContext) {
		this.mCoreContext = coreContext;
	}

	@Override
	public void processPacket(Object packet) {
		mCoreContext.getCoreMode().processReceivedPacket(packet);
	}
}
