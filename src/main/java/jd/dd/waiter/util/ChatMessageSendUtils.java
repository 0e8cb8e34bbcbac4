/*
 * Builds chat message records for the signed-in user (MyInfo.mMy) and hands them to ServiceManager
 * or MessageFactory. The send methods set the state at creation from whether the network is up, so
 * a message made offline is failed from the start. The create methods build messages that the
 * caller sends later; createGoodsMsg builds a marketing record directly. getRoamMid and
 * getRoamUUIDData build the strings used to ask the server for history that is missing locally.
 */
package jd.dd.waiter.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.ipc_global.ServerTime;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatInfo;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;

public class ChatMessageSendUtils {

	/**
	 * 单独发一条消息给服务器。
	 */
	public static void sendChatPacket(BaseMessage packet){
		// The packet is handed over as given; no state is set and nothing is stored here.
		ServiceManager.getInstance().sendPacket(packet);
	}

	/**
	 * A local text row (state 3), built and stored but not sent; msgid may be null.
	 */
	public static BaseMessage createTextMessage(String msgid, final String text, String uid, String gid, String app, int mt){
		
		// Built with state 3 and no network check, unlike the send methods.
		return MessageFactory.createMessageChat("text", msgid, MyInfo.mMy.aid, MyInfo.mMy.pin, uid, gid, app, ServerTime.getServerTime(), 0L, TbChatMessages.MS_SENDED, text,
				mt, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
	}
	public static BaseMessage createTextMessage(final String text, String uid, String gid, String app, int mt){
		return createTextMessage(null, text, uid, gid, app, mt);
	}
	public static BaseMessage sendTextMessage(final String text,String uid,String gid,String app){
		
		// With no network the message is made already failed, so it shows as unsent instead of
		// staying in sending.
		int state = NetUtils.isNetworkAvailable(App.getAppContext())? TbChatMessages.MS_SENDING : TbChatMessages.MS_FAILED;

		// The many trailing nulls are unused fields of a text message; the message built is
		// returned to the caller.
		BaseMessage msgBaseMessage = ServiceManager.getInstance().sendMessageChat("text", null, MyInfo.mMy.aid, MyInfo.mMy.pin, uid, gid, app, ServerTime.getServerTime(), 0L, state,
				text, 0, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
		return msgBaseMessage;
	}
	/**
	 * An automatic reply: sent like a typed text.
	 */
	public static BaseMessage sendReplyTextMessage(final String text,String uid,String gid,String app){
		// An automatic reply goes through exactly the same path and state rules as a text the user
		// types.
		return sendTextMessage(text, uid, gid, app);
	}
	public static BaseMessage sendWorkmateTextMessage(final String text,String uid,String gid,String app){
		
		int state = NetUtils.isNetworkAvailable(App.getAppContext())? TbChatMessages.MS_SENDING : TbChatMessages.MS_FAILED;

		// The workmate call takes one argument fewer than sendMessageChat after the text, so the
		// argument lists are not interchangeable.
		BaseMessage msgBaseMessage = ServiceManager.getInstance().sendWorkmateMessageChat("text", null, MyInfo.mMy.aid, MyInfo.mMy.pin, uid, gid, app, ServerTime.getServerTime(), 0L, state,
				text, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
		return msgBaseMessage;
	}

	/**
	 * Text rows for each text, stored but not sent (the caller sends them).
	 */
	public static List<BaseMessage> createMessageChatBatch(List<String> texts, String uid, String gid, String app) {
		// The network is checked once for the whole batch, so every message gets the same state;
		// each still takes its own server time.
		int state = NetUtils.isNetworkAvailable(App.getAppContext()) ? TbChatMessages.MS_SENDING : TbChatMessages.MS_FAILED;
		List<BaseMessage> msgs = new ArrayList<BaseMessage>();
		for (String text : texts) {
			// An empty list gives an empty result.
			msgs.add(MessageFactory.createMessageChat("text", null, MyInfo.mMy.aid, MyInfo.mMy.pin, uid, gid, app, ServerTime.getServerTime(), 0L, state,
					text, 0, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
		}
		return msgs;
	}

	/**
	 * An image row for a local picture, stored but not sent: it is sent once uploaded.
	 */
	public static BaseMessage createImageMessage(String text, String thumbnail, String path, String width, String height, String to, String gid, String app) {
		int state = NetUtils.isNetworkAvailable(App.getAppContext()) ? TbChatMessages.MS_SENDING : TbChatMessages.MS_FAILED;
		// The width and height are passed as strings, just as the caller gave them.
		BaseMessage msgBaseMessage = MessageFactory.createMessageChat("image", null, MyInfo.mMy.aid, MyInfo.mMy.pin, to, gid, app, ServerTime.getServerTime(), 0L, state,
				text, 0, null, width, height, thumbnail, path, null, null, null, null, null, null, null, null, null, null, null);
		return msgBaseMessage;
	}
	public static BaseMessage createWorkmateImageMessage(String text, String thumbnail, String path, String width, String height, String to, String gid, String app) {
		int state = NetUtils.isNetworkAvailable(App.getAppContext()) ? TbChatMessages.MS_SENDING : TbChatMessages.MS_FAILED;
		BaseMessage msgBaseMessage = MessageFactory.createWorkmateMessageChat("image", null, MyInfo.mMy.aid, MyInfo.mMy.pin, to, gid, app, ServerTime.getServerTime(), 0L, state,
				text, null, width, height, thumbnail, path, null, null, null, null, null, null, null, null, null, null, null);
		return msgBaseMessage;
	}
	/**
	 * 创建一条营销消息记录.
	 */
	public static TbChatMessages createGoodsMsg(String from, String to, String appPin, String reserve, String gid, String content, TbChatInfo chatinfo, String datetime) {
		TbChatMessages msg = new TbChatMessages();
		msg.from2 = from;
		msg.reserve1 = reserve;
		// The receiver is always the current user, whatever the to argument holds.
		msg.to2 = MyInfo.mMy.pin;
		msg.app_pin = appPin;
		msg.gid = gid;
		msg.chatinfo = chatinfo;
		// Marketing records always use state 7.
		msg.state = 7;
		msg.mypin = MyInfo.mMy.pin;
		msg.content = content;
		// Every marketing record gets a new msgid, so two records with the same content are still
		// distinct.
		msg.msgid = MessageFactory.createMsgId();
		if (TextUtils.isEmpty(datetime)) {
			msg.datetime = ServerTime.getServerTime();
		} else {
			// Example: a datetime that parses to 1000 ms is stored as 1001 ms, formatted back into
			// a full date.
			long time = DateUtils.convertDateTime2TimeMsec(datetime);
			// Placed one millisecond after the given time, so it sorts after the message it
			// belongs to.
			time += 1;
			msg.datetime = DateUtils.convertLong2FullDate(time);
		}
		// The message type is worked out only after all the fields are set, because it is derived
		// from the record itself.
		msg.msg_type = CoreCommonUtils.getMsgType(msg);
		return msg;
	}
	
	/**
	 * 保存一条草稿到互动框
	 */
	public static BaseMessage createDraftMsg(String text, String to, String gid, String groupKind, String app){
		BaseMessage msg = null;
		// Without a signed-in user nothing is deleted and null is returned.
		if (MyInfo.mMy != null) {
			// Any old draft for this chat is deleted first, so an empty text just clears the draft
			// and returns null.
			DbHelper.deleteDraftMessages(MyInfo.mMy.pin, CoreCommonUtils.formatAppPin(to, app), gid);
			if (!TextUtils.isEmpty(text)) {
				msg = ServiceManager.getInstance().createDraftMessage(text, to, gid, app, groupKind);
			}
		}
		return msg;
	}

	/**
	 * 返回本地不存在的消息 mid 列表.
	 */
	public static String getRoamMid(String uid, String app, final long start_mid) {
		
		// Messages are looked up under this combined key, so the same uid under a different app
		// counts as another chat.
		String appPin = CoreCommonUtils.formatAppPin(uid, app);
		long current_mid = start_mid;
		
		ArrayList<Long> result = new ArrayList<Long> ();
		//先查第一个消息.
		if(DbHelper.isChatMsgExist(appPin, null, current_mid)==false){
			// The start id comes first in the result, then any missing lower ids in descending
			// order. Example: start 15 with only 15 and 13 stored gives 14, 12, 11, 10, 9, 8, 7
			// and 6.
			result.add(current_mid);
		}
		// For a start above 10 it checks start-1 to start-9. Otherwise it checks down to 1 and
		// never goes to 0 or below. For example, start 4 checks 4, 3, 2 and 1.
		if (current_mid > 10) {
			// 开始时候消息大于10 , 依次检查之前的九条消息, 没有的就添加 .
			for (int i = 1; i < 10; i++) {
				if(DbHelper.isChatMsgExist(appPin, null, current_mid-i)==false){
					result.add(current_mid-i);
				}
			}
		} else { //开始的时候,消息不足十条 
			// For a start of 1 or less this loop does not run, so only the start id itself is
			// checked.
			for (int i = 1; i < current_mid; i++) {
				if(DbHelper.isChatMsgExist(appPin, null, current_mid-i)==false){
					result.add(current_mid-i);
				}
			}
			
		}
		// The missing ids are joined with commas inside square brackets.
		return CoreCommonUtils.makeToArrayLong(result, ",", "[", "]");
	}

	/**
	 * Where a page of a session's history starts: the message id and its time.
	 */
	public static String getRoamUUIDData(String uid, String app, String datetime, String msgId) {
		// The four values go under fixed keys: customer, appId, msgId and datetime.
		JSONObject data = new JSONObject();
		try {
			data.put("customer", uid);
			data.put("appId", app);
			data.put("msgId", msgId);
			data.put("datetime", datetime);
		} catch (JSONException e) {
			// If a put fails, the values added so far are still returned as JSON.
			e.printStackTrace();
		}
		return data.toString();
	}
}
