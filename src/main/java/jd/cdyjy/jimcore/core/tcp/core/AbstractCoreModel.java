/*
 * Base class for the protocol layer, which declares the conversions between socket text and
 * packets and owns three helpers: a timeout monitor, an income-packet helper and a resend queue.
 * The constructor passes this object to each helper as its listener. The IInOutPacketFilter accept
 * methods decide which packets sendTimeoutHandleMessage and addResendPacket hand to those helpers.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;

/**
 * 网络抽象类
 */
public abstract class AbstractCoreModel implements
		UtilsIncomePacket.IIncomeMsgListener, UtilsTimeoutPacket.ITimeoutListener,
		UtilsResendPacket.IResendListener, IInOutPacketFilter {
	/** 字符集编码方式 */
	public static String CHARSET = "utf-8";

	public static int BUFFER_SIZE = 1024 * 4;// Socket Receiver

	public static byte PACKET_BEGIN = 0x23; // 开始字节 #

	public static byte PACKET_END = 0x0A; // 结束 \n

	public static long RECV_HEARTBEAT_ACK_TIME = 0;

	public static final String HEARTBEAT_MSG_ID = "C4A3E5E3-FBAD-4361-89E9-67E492921F74";

	protected ICoreContext mCoreContext;

	protected UtilsTimeoutPacket mMonitorMsgTimeout;

	protected UtilsIncomePacket mUtilsIncomePacket;

	protected UtilsResendPacket mResendPendingPackets;

	protected Object mHeartbeatObject;

	public AbstractCoreModel(ICoreContext coreContext) {
		this.mCoreContext = coreContext;

		// The monitor is created with the request timeout from NetworkConstantEvn, which is read
		// once here.
		this.mMonitorMsgTimeout = new UtilsTimeoutPacket(this,
				NetworkConstantEvn.TCP_PROTOCOL_REQUEST_TIMEOUT);
		this.mUtilsIncomePacket = new UtilsIncomePacket(this);
		this.mResendPendingPackets = new UtilsResendPacket(this);
	}

	public ICoreContext getCoreContext() {
		return mCoreContext;
	}

	/**
	 * 启动时效端
	 */
	public void start() {
		// Only the income-packet helper is started and stopped here; the timeout monitor and the
		// resend queue are not.
		this.mUtilsIncomePacket.start();
	}

	public void stop() {
		this.mUtilsIncomePacket.stop();
	}

	public abstract Object getHeartbeatObject();

	public abstract Object createHeartbeatObject(final UserInfo ui);

	/**
	 * Returns true only when acceptTimeoutPacket lets the packet in and it has been handed to the
	 * monitor; otherwise nothing is tracked.
	 */
	public boolean sendTimeoutHandleMessage(Packet p) {
		boolean rv = false;
		if (this.acceptTimeoutPacket(p)) {
			this.mMonitorMsgTimeout.trigger(p);
			rv = true;
		}
		return rv;
	}

	public Packet removeTimeoutHandleMessage(String msgID) {
		return this.mMonitorMsgTimeout.leave(msgID);
	}

	public boolean addResendPacket(Packet p) {
		boolean rv = false;
		// Uses the same gate with acceptResendPacket: a rejected packet is not queued, and false
		// is returned.
		if (this.acceptResendPacket(p)) {
			this.mResendPendingPackets.add(p);
			rv = true;
		}
		return rv;
	}

	public void removeResendPacket(Packet p) {
		this.mResendPendingPackets.remove(p);
	}

	public void sendResendPackets() {
		this.mResendPendingPackets.resend();
	}

	/**
	 * 向Socket Outputstream 写入数据流前预处理
	 * 
	 * @param packet
	 */
	public abstract void processSendPacket(Object packet);

	public abstract String castToSocketStream(Object packet);

	/**
	 * 接收Inputstream 数据流 根据包标识规则来构建相应的数据.
	 * 
	 * @param socketStreaming
	 */
	public abstract Packet castToLocalObject(final String socketStreaming);

	/**
	 * Socket Inputstream 接收到Packet对向出来，根据需要继续处理
	 * 
	 * @param packet
	 */
	public abstract void processReceivedPacket(Object packet);

	public abstract boolean doActionCheckAuthResult(UserInfo ui, Object packet);

	/**
	 * 发送处理动作
	 * 
	 * @param waitTime
	 * @return
	 */
	public abstract Object doActionAuth(UserInfo ui, final int waitTime)
			throws InterruptedException;

	/**
	 * Delegates to the income-packet helper only.
	 */
	public void resetStartTimeStamp() {
		this.mUtilsIncomePacket.resetStartTimeStamp();
	}
}
