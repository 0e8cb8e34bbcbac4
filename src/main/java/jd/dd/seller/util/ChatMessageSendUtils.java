/*
 * Static helpers that build or send chat messages through ServiceManager and MessageFactory,
 * replace a conversation's stored draft, list message ids missing from the local database, and
 * fill a recent-conversation row from an incoming or outgoing message. Most send and create
 * helpers set the message state from the network, 2 when CommonUtil.isNetworkAvailable is true and
 * 4 otherwise, so the same call gives a different state offline. The two progressLastMsg overloads
 * share their logic and differ only in the kind, state and unread count they record.
 */
package jd.dd.seller.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import jd.dd.seller.AppConfig;
import jd.dd.seller.CommonUtil;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbChatMessages;
import jd.dd.seller.db.dbtable.TbCustomer;
import jd.dd.seller.db.dbtable.TbLastMessage;
import jd.dd.seller.tcp.ServiceManager;
import jd.dd.seller.tcp.TcpConstant;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.MessageFactory;
import jd.dd.seller.tcp.protocol.down.TcpDownMessageChat;
import jd.dd.seller.tcp.protocol.up.TcpUpMessageChat;
import jd.dd.seller.util.jss.StringUtils;

public class ChatMessageSendUtils {

	/**
	 * 单独发一条消息给服务器。
	 */
	public static void sendChatPacket(BaseMessage packet){
		// Only forwards the packet to ServiceManager; unlike the helpers below it builds nothing
		// and sets no state.
		ServiceManager.getInstance().sendPacket(packet);
	}

	public static BaseMessage sendImageMessage(String text, String fileid, String thumbfileid, String uid, String gid, String mChatType) {
		int state = CommonUtil.isNetworkAvailable() ? 2 : 4;
		// Passes a null message id and a null datetime, with kind 1, duration 0 and both file ids.
		return ServiceManager.getInstance().sendMessageChat(null, uid, gid, text, 1, 0, null, state, fileid, thumbfileid);
	}

	public static BaseMessage createTextMessage(final String text, String uid, String gid){
		
		// Only builds the message, with the own account's aid and pin as sender, the synchronized
		// time and a fixed state of 3 whatever the network; it is not passed to ServiceManager.
		return MessageFactory.createMessageChat(null, AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin, uid, gid, text, 1, AppConfig.getInst().getSynchronizedTime(), 0, 0L, 3, null,null);
	}
	public static BaseMessage sendTextMessage(final String text,String uid,String gid){
		
		int state = CommonUtil.isNetworkAvailable()? 2 : 4;

		// Unlike sendImageMessage, stamps the message with AppConfig's synchronized time instead
		// of passing null.
		return ServiceManager.getInstance().sendMessageChat(null, uid, gid, text, 1, 0, AppConfig.getInst().getSynchronizedTime(), state, null, null);
	}
	public static BaseMessage sendWorkmateTextMessage(final String text,String uid,String gid){
		
		int state = CommonUtil.isNetworkAvailable()? 2 : 4;

		// Same as sendTextMessage but routed through sendWorkmateMessageChat.
		return ServiceManager.getInstance().sendWorkmateMessageChat(null, uid, gid, text, 1, 0, AppConfig.getInst().getSynchronizedTime(), state, null, null);
	}
	public static BaseMessage resendTextMessage(final String msgid ,final String mTo,final String mGid,final String content, final int kind,final int duration,final String datetime) {
		int state = CommonUtil.isNetworkAvailable() ? 2 : 4;
		// Keeps the caller's message id, kind, duration and datetime; only the state is recomputed
		// from the current network.
		return ServiceManager.getInstance().sendMessageChat(msgid, mTo, mGid, content, kind, duration, datetime, state, null, null);
	}
	public static TcpUpMessageChat createVoiceMessage(final String filepath,final int duration,String mTo, String mGid) {
		int state = CommonUtil.isNetworkAvailable() ? 2 : 4;
		// Builds a kind 2 message with no text, carrying the file path and duration; the cast
		// throws ClassCastException if MessageFactory returns anything other than a
		// TcpUpMessageChat.
		TcpUpMessageChat voicemsg = (TcpUpMessageChat)MessageFactory.createMessageChat(null, AppConfig.getInst().mMy.aid,AppConfig.getInst().mMy.pin, mTo , mGid, null, 2, null,
				duration, 0L, state,filepath,null);
		return voicemsg;
	}

	public static BaseMessage createImageMessage(String text, String fileid, String thumbfileid, String to, String gid) {
		int state = CommonUtil.isNetworkAvailable() ? 2 : 4;
		// Same arguments as sendImageMessage, but through ServiceManager.createImageChat.
		return ServiceManager.getInstance().createImageChat(null, to, gid, text, 1, 0, null, state, fileid, thumbfileid);
	}
	public static BaseMessage createWorkmateImageMessage(String text, String fileid, String thumbfileid, String to, String gid) {
		int state = CommonUtil.isNetworkAvailable() ? 2 : 4;
		return ServiceManager.getInstance().createWorkMateImageChat(null, to, gid, text, 1, 0, null, state, fileid, thumbfileid);
	}
	/**
	 * 创建一条营销消息记录.
	 */
	public static TbChatMessages createGoodsMsg(String from, String to, String reserve, String gid, int kind, String msgtext, TcpDownMessageChat.Chatinfo chatinfo_for_list, String datetime) {
		// Builds a local record only: receiver and mypin are both set to the own pin, state is
		// fixed at 7, and a fresh id comes from MessageFactory.createMsgId.
		TbChatMessages msg = new TbChatMessages();
		msg.from2 = from;
		msg.reserve1 = reserve;
		msg.to2 = AppConfig.getInst().mMy.pin;
		msg.gid = gid;
		msg.chatinfo_for_list = chatinfo_for_list;
		msg.state = 7;
		msg.mypin = AppConfig.getInst().mMy.pin;
		msg.kind = kind;
		msg.msgtext = msgtext;
		msg.msgid = MessageFactory.createMsgId();
		if (TextUtils.isEmpty(datetime)) {
			msg.datetime = AppConfig.getInst().getSynchronizedTime();
		} else {
			// Moves the given time by one millisecond: MSG_KIND_GOODS records go one earlier and
			// all other kinds one later, so a parsed time of 1000 ms becomes 999 or 1001.
			long time = DateUtils.convertDateTime2TimeMsec(datetime);
			if (TcpConstant.MSG_KIND_GOODS == kind) {
				time -= 1;
			} else {
				time += 1;
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			msg.datetime = DateUtils.date2String(calendar.getTime());
		}
		// Computed last, from the record as filled in above.
		msg.msg_type = CommonUtil.getMsgType(msg);
		return msg;
	}
	
	/**
	 * 保存一条草稿到互动框
	 */
	public static BaseMessage createDraftMsg(String text, String to, String gid, String groupKind){
		// Returns null when there is no own account, in which case nothing is deleted, or when
		// text is empty; any existing draft for this pin, target and group is removed first, so
		// saving empty text clears the draft.
		BaseMessage msg = null;
		if (AppConfig.getInst().mMy != null) {
			DbHelper.deleteDraftMessages(AppConfig.getInst().mMy.pin, to, gid);
			if (!TextUtils.isEmpty(text)) {
				msg = ServiceManager.getInstance().createDraftMessage(text, to, gid, groupKind);
			}
		}
		return msg;
	}
	
	public static void createDraftSysNoticeMsg(String draft, String to, String gid, String groupKind){
	}

	/**
	 * 返回本地不存在的消息 mid 列表.
	 */
	public static String getRoamMid(String uid,final long start_mid) {
		
		long current_mid = start_mid;
		
		ArrayList<Long> result = new ArrayList<Long> ();
		//先查第一个消息.
		if(DbHelper.isChatMsgExist(uid, current_mid)==false){
			result.add(current_mid);
		}
		// Checks start_mid and the mids below it, at most ten in all, collecting those DbHelper
		// reports missing in descending order: start_mid 20 checks 20 down to 11, start_mid 5
		// checks 5 down to 1, and start_mid 1 or less checks only itself.
		if (current_mid > 10) {
			// 开始时候消息大于10 , 依次检查之前的九条消息, 没有的就添加 .
			for (int i = 1; i < 10; i++) {
				if(DbHelper.isChatMsgExist(uid, current_mid-i)==false){
					result.add(current_mid-i);
				}
			}
		} else { //开始的时候,消息不足十条 
			for (int i = 1; i < current_mid; i++) {
				if(DbHelper.isChatMsgExist(uid, current_mid-i)==false){
					result.add(current_mid-i);
				}
			}
			
		}
		// Hands the list to CommonUtil.makeToArrayLong with a comma separator and square brackets
		// as the ends.
		return CommonUtil.makeToArrayLong(result, ",", "[", "]");
	}
	
	/**
	 * 更新最近会话列表项.
	 */
	public static TbLastMessage progressLastMsg(Context context,final TbLastMessage lastMsgItem, final BaseMessage downMsg,String mTo,TcpDownMessageChat.Body lastMsg) {
		
		// Updates the given row in place, or a new one when it is null, and returns it.
		TbLastMessage lastMsgTmp = lastMsgItem;
		if(lastMsgTmp == null){
			lastMsgTmp = new TbLastMessage();
		}
		lastMsgTmp.lastMsgTarget = mTo;
		// Chat type is 1 for a message with no gid and 2 for a group message.
		lastMsgTmp.chatType =  TextUtils.isEmpty(downMsg.gid) ?  1 : 2;
		
		TbCustomer customer = AppConfig.getInst().getMyCustomer(mTo);
		if (TextUtils.isEmpty(downMsg.gid)) {
			if (customer != null) {
				lastMsgTmp.avatar = customer.avatar;
				if (TextUtils.isEmpty(customer.nickname)) {
					lastMsgTmp.nickname = mTo;
				} else {
					lastMsgTmp.nickname = customer.nickname;
				}
			} else {
				lastMsgTmp.nickname = mTo;

			}
		} else {

			// Group rows take the gid as both group id and display name; the avatar is left as it
			// was.
			lastMsgTmp.groupId = downMsg.gid;
			lastMsgTmp.nickname = downMsg.gid;	
		}
		
		String lastMsgText = lastMsg.msgtext;
				
		String lastMsgConent = CommonUtil.getContentFromJSONString(lastMsgText);
		
		// The extracted content picks the label, but when it is neither a picture nor a link the
		// raw msgtext is stored, not the extracted content.
		if(StringUtils.isIncludePictureLinkLable(lastMsgConent)){
			lastMsgTmp.lastMsgContent = "[图片]";
		} else if(StringUtils.isHasLink(context, lastMsgConent)) {
			lastMsgTmp.lastMsgContent = "[链接]";
		} else {
			lastMsgTmp.lastMsgContent = lastMsgText;
		}
		
		
		lastMsgTmp.lastMsgKind = lastMsg.kind;
		lastMsgTmp.lastMsgMid = downMsg.mid;
		lastMsgTmp.lastMsgTime = downMsg.datetime;
		lastMsgTmp.lastMsgType = downMsg.type;
		lastMsgTmp.mypin = AppConfig.getInst().mMy.pin;
		lastMsgTmp.visible = 1;
		if (downMsg.from.pin.equals(AppConfig.getInst().mMy.pin)) {
			lastMsgTmp.isSent = true;
		} else {
			lastMsgTmp.isSent = false;
		}
		// Presence is 1 when the customer is unknown; otherwise the first non-empty status among
		// pc, mobile and web is formatted, and it is 1 again when all three are empty.
		if (customer == null) {
			lastMsgTmp.presence = 1;
		} else {

			if (customer != null) {
				if(!TextUtils.isEmpty(customer.pcStatus)){
					lastMsgTmp.presence = CommonUtil.formatCustomerStatus(customer.pcStatus);
				}else{
					if(!TextUtils.isEmpty(customer.mobileStatus)){
					lastMsgTmp.presence = CommonUtil.formatCustomerStatus(customer.mobileStatus);
					}else{
						if(!TextUtils.isEmpty(customer.webStatus)){
							lastMsgTmp.presence = CommonUtil.formatCustomerStatus(customer.webStatus);
						}else{
							lastMsgTmp.presence = 1;
						}
					}
				}

			}

		}
		lastMsgTmp.state = 0;
		// Counts unread only for mids below TcpConstant.LOCAL_CREATE_MSG_ID; the count adds to the
		// row's existing value, so processing the same message twice counts it twice.
		if (lastMsgTmp.lastMsgMid < TcpConstant.LOCAL_CREATE_MSG_ID) {
			lastMsgTmp.unreadMsgCount += 1;
		}
	
		return lastMsgTmp;
	}

	/**
	 * 更新最近会话列表项.
	 */
	public static TbLastMessage progressLastMsg(Context context,final TbLastMessage lastMsgItem, final BaseMessage upMsg,String mTo,TcpUpMessageChat.Body lastMsg) {
		
		TbLastMessage lastMsgTmp = lastMsgItem;
		if(lastMsgTmp == null){
			lastMsgTmp = new TbLastMessage();
		}
		lastMsgTmp.lastMsgTarget = mTo;
		lastMsgTmp.chatType =  TextUtils.isEmpty(upMsg.gid) ?  1 : 2;
		
		TbCustomer customer = AppConfig.getInst().getMyCustomer(mTo);
		if (TextUtils.isEmpty(upMsg.gid)) {
			if (customer != null) {
				lastMsgTmp.avatar = customer.avatar;
				if (TextUtils.isEmpty(customer.nickname)) {
					lastMsgTmp.nickname = mTo;
				} else {
					lastMsgTmp.nickname = customer.nickname;
				}
			} else {
				lastMsgTmp.nickname = mTo;

			}
		} else {

			lastMsgTmp.groupId = upMsg.gid;
			lastMsgTmp.nickname = upMsg.gid;	
		}
		
		String lastMsgText = lastMsg.msgtext;
				
		String lastMsgConent = CommonUtil.getContentFromJSONString(lastMsgText);
		
		if(StringUtils.isIncludePictureLinkLable(lastMsgConent)){
			lastMsgTmp.lastMsgContent = "[图片]";
		} else if(StringUtils.isHasLink(context, lastMsgConent)) {
			lastMsgTmp.lastMsgContent = "[链接]";
		} else {
			lastMsgTmp.lastMsgContent = lastMsgText;
		}
		
		// Unlike the incoming overload, the kind is always 1 whatever lastMsg.kind holds.
		lastMsgTmp.lastMsgKind = 1;
		lastMsgTmp.lastMsgMid = upMsg.mid;
		lastMsgTmp.lastMsgTime = upMsg.datetime;
		lastMsgTmp.lastMsgType = upMsg.type;
		lastMsgTmp.mypin = AppConfig.getInst().mMy.pin;
		lastMsgTmp.visible = 1;
		if (upMsg.from.pin.equals(AppConfig.getInst().mMy.pin)) {
			lastMsgTmp.isSent = true;
		} else {
			lastMsgTmp.isSent = false;
		}
		if (customer == null) {
			lastMsgTmp.presence = 1;
		} else {

			if (customer != null) {
				if(!TextUtils.isEmpty(customer.pcStatus)){
					lastMsgTmp.presence = CommonUtil.formatCustomerStatus(customer.pcStatus);
				}else{
					if(!TextUtils.isEmpty(customer.mobileStatus)){
					lastMsgTmp.presence = CommonUtil.formatCustomerStatus(customer.mobileStatus);
					}else{
						if(!TextUtils.isEmpty(customer.webStatus)){
							lastMsgTmp.presence = CommonUtil.formatCustomerStatus(customer.webStatus);
						}else{
							lastMsgTmp.presence = 1;
						}
					}
				}

			}

		}
		// The state copies the message's send state, and the unread count is left unchanged.
		lastMsgTmp.state = upMsg.sendState;
	
		return lastMsgTmp;
	}
	
}
