/*
 * Builds or updates the recent-contact row of a chat from its newest packet, on the caller's row
 * or a fresh one.
 */
package jd.cdyjy.jimcore.tools;

import android.content.Context;
import android.text.TextUtils;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * Chat helpers of the core.
 */
public class ChatMessageSendUtils {

	/**
	 * Fills the recent-contact row of a chat from its newest message and returns it to be saved.
	 * A chat with no gid is single (1) and one with a gid is a group (2).
	 */
	public static TbLastMessage progressLastMsg(Context context, final TbLastMessage lastMsgItem, final BaseMessage msg,
			String mTo, String app, TbChatMessages lastMsg) {
		// Reuses the caller's row so fields not set below keep their old values; only a null row
		// gets a fresh TbLastMessage.
		TbLastMessage lastMsgTmp = lastMsgItem;
		if (lastMsgTmp == null) {
			lastMsgTmp = new TbLastMessage();
		}
		// A null lastMsg skips the content copy, so the row keeps any earlier content.
		if (lastMsg != null) {
			lastMsgTmp.newLastMsg(lastMsg);
		}
		lastMsgTmp.lastMsgTarget = mTo;
		lastMsgTmp.app = app;
		lastMsgTmp.app_pin = CoreCommonUtils.formatAppPin(mTo, app);
		// msg must not be null; the gid decides the type, and groupId is written only when a gid
		// is present, so a single chat keeps any older groupId.
		lastMsgTmp.chatType = TextUtils.isEmpty(msg.gid) ? 1 : 2;
		if (!TextUtils.isEmpty(msg.gid)) {
			lastMsgTmp.groupId = msg.gid;
		}
		lastMsgTmp.lastMsgMid = msg.mid;
		if (!TextUtils.isEmpty(msg.datetime)) {
			lastMsgTmp.lastMsgTime = msg.datetime;
		}
		lastMsgTmp.mypin = MyInfo.mMy.pin;
		// Compares pins ignoring case and gives false when the packet has no sender; MyInfo.mMy
		// must be set before this runs.
		lastMsgTmp.isSent = msg.from != null && MyInfo.mMy.pin.equalsIgnoreCase(msg.from.pin);
		lastMsgTmp.visible = 1;
		return lastMsgTmp;
	}
}
