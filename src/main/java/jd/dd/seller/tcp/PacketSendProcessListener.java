/*
 * Attached to each connection as its send listener, and also called directly by NetCoreManager for
 * failed chat sends. It updates the stored state of chat messages and rebroadcasts every packet
 * except heartbeats as a packet.send intent, with the packet under obj1.
 */
package jd.dd.seller.tcp;

import android.content.Intent;

import jd.dd.seller.db.DbHelper;
import jd.dd.seller.tcp.core.IPacketListener;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.up.client_heartbeat;

/**
 * 此类用来在发送数据包之前 预处理
 */
public class PacketSendProcessListener implements IPacketListener {

	private final NetCoreManager mNetCoreMgr;

	public PacketSendProcessListener(NetCoreManager netCoreMgr) {

		this.mNetCoreMgr = netCoreMgr;
	}

	@Override
	public void processPacket(BaseMessage packet) {
		boolean isNotify = preprocessPacket(packet);
		if (isNotify) {
			Intent intent = new Intent("packet.send");
			intent.putExtra("obj1", packet);
			mNetCoreMgr.getNotificationService().sendExBroadcast(intent);
		}
	}

	/**
	 * 处理需要更新UI或要额外处理的包
	 * 
	 * @param message
	 *            要发送的包
	 * @return true:更新UI处理
	 */
	private boolean preprocessPacket(BaseMessage message) {
		// Defaults to true, so every type other than client_heartbeat is broadcast.
		boolean isUserNeedIt = true;
		if (message.type.equals("single_notice")) {
			isUserNeedIt = true;
		} else if ("client_heartbeat".equals(message.type)) {
			client_heartbeat cHeartbeat = (client_heartbeat) message;
			if (cHeartbeat.type.equals("client_heartbeat")) {
				isUserNeedIt = false;
			}
		} else if (message.type.equals("chat") || message.type.equals("send_sts_msg")) {//聊天消息和服务寺消息
			// Send state 3, a failed send, is stored as state 4, and state 4 is stored as 3; any
			// other state leaves the database unchanged.
			if (3 == message.sendState) {//发送失败
				DbHelper.updateChatMessageState(message.id, 4);
			} else if (4 == message.sendState) {
				DbHelper.updateChatMessageState(message.id, 3);
			}
		}
		return isUserNeedIt;
	}

}
