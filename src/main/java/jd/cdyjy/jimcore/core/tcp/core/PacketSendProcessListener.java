/*
 * An adapter that forwards each sent packet to whatever core model the context returns when the
 * call is made.
 */
package jd.cdyjy.jimcore.core.tcp.core;

/**
 * 此类用来在发送数据包之后 处理: hands every written (or failed) packet to the core model.
 */
public class PacketSendProcessListener implements IPacketListener {

	private final ICoreContext mCoreContext;

	public PacketSendProcessListener(ICoreContext coreContext) {
		this.mCoreContext = coreContext;
	}

	@Override
	public void processPacket(Object packet) {
		mCoreContext.getCoreMode().processSendPacket(packet);
	}
}
