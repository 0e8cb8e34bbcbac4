/*
 * Decides which outgoing packets are announced as sent. processPacket runs a packet through a type
 * whitelist in filter and then through preprocessPacket, which may rewrite the stored chat message
 * state or hold the packet back. Only packets that pass both checks are logged and broadcast
 * through ExBroadcast.
 */
package jd.cdyjy.jimcore.tcp;

import jd.cdyjy.jimcore.core.tcp.core.AbstractCoreModel;
import jd.cdyjy.jimcore.core.tcp.core.ExBroadcast;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.up.client_heartbeat;

public class SendProcesser {
	private static final String TAG = SendProcesser.class.getSimpleName();
	private final AbstractCoreModel mCoreModel;

	public boolean filter(BaseMessage packet) {
		// The match is exact and case-sensitive, and any other type makes processPacket drop the
		// packet; a null type throws NullPointerException here.
		if (packet.type.equals("single_notice")
				|| packet.type.equals("chat_message")
				|| packet.type.equals("send_sts_msg")
				|| packet.type.equals("staff_message")
				|| packet.type.equals("client_heartbeat")
				|| packet.type.equals("broadcast")) {
			return true;
		}

		return false;
	}

	public SendProcesser(AbstractCoreModel coreMode) {
		mCoreModel = coreMode;
	}

	public void processPacket(BaseMessage packet) {
		if (!filter(packet)) {
			return;
		}

		// This runs before the broadcast, so for chat and staff messages the database state is
		// already written when listeners hear of the send.
		if (!preprocessPacket(packet)) {
			return;
		}

		LogUtils.d(TAG, "processPacket.packet=" + packet.toString());
		ExBroadcast.notifyBROADCAST_PACKET_SENT(packet);
	}

	private boolean preprocessPacket(BaseMessage packet) {
		// Every branch except the heartbeat one leaves this true, so single_notice, send_sts_msg,
		// broadcast, chat and staff packets all reach the broadcast.
		boolean result = true;

		if (packet.type.equals("single_notice")) {
			// 不作处理
		} else if (packet instanceof client_heartbeat) {
			// 过滤心跳包
			// A client heartbeat packet is held back, so it is never announced as sent.
			result = false;
		} else if (packet.type.equals("chat_message")
				|| packet.type.equals("staff_message")) {
			// 发送状态 3 与 4 互换后写回数据库
			if (3 == packet.sendState) {
				DbHelper.updateChatMessageState(packet.id, 4);
			} else if (4 == packet.sendState) {
				DbHelper.updateChatMessageState(packet.id, 3);
			}
		}

		return result;
	}
}
