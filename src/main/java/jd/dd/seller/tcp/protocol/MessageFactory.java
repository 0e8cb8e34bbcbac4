/*
 * Builds the JSON-backed protocol packets that the TCP client sends and receives, and converts
 * them to and from JSON text. Every outgoing builder gives its packet a fresh id from createMsgId,
 * except the chat builders, which reuse a caller's non-empty id. Incoming text goes through
 * toSocketMessage, which looks up the concrete class in MessageType.protocolTypeClasses. The
 * upstream chat and workmate builders also store the packet through DbHelper under the signed-in
 * user's pin before returning it, so calling them has a side effect beyond building the packet.
 */
package jd.dd.seller.tcp.protocol;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import jd.dd.seller.AppConfig;
import jd.dd.seller.CommonUtil;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.tcp.protocol.down.TcpDownMessageChat;
import jd.dd.seller.tcp.protocol.down.msg_read_ack;
import jd.dd.seller.tcp.protocol.down.push_unread_result;
import jd.dd.seller.tcp.protocol.up.TcpUpMessageChat;
import jd.dd.seller.tcp.protocol.up.all_black_list;
import jd.dd.seller.tcp.protocol.up.auth;
import jd.dd.seller.tcp.protocol.up.check_aid;
import jd.dd.seller.tcp.protocol.up.client_heartbeat;
import jd.dd.seller.tcp.protocol.up.evaluate_request;
import jd.dd.seller.tcp.protocol.up.in;
import jd.dd.seller.tcp.protocol.up.iq_cr;
import jd.dd.seller.tcp.protocol.up.iq_message_get;
import jd.dd.seller.tcp.protocol.up.iq_system_time_get;
import jd.dd.seller.tcp.protocol.up.msg_receive_ack;
import jd.dd.seller.tcp.protocol.up.org_2;
import jd.dd.seller.tcp.protocol.up.out;
import jd.dd.seller.tcp.protocol.up.push_into_blacklist;
import jd.dd.seller.tcp.protocol.up.push_unread;
import jd.dd.seller.tcp.protocol.up.send_sts_msg;
import jd.dd.seller.tcp.protocol.up.status_sub;
import jd.dd.seller.tcp.protocol.up.transfer_user;
import jd.dd.seller.tcp.protocol.up.waiter_status_switch;
import jd.dd.seller.util.AESUtils;
import jd.dd.seller.util.JDNDKToolUtil;
import jd.dd.seller.util.LogUtils;
import jd.dd.seller.util.Md5EncryptUtil;

/**
 * 消息包工厂类
 */
public class MessageFactory {

	/**
	 * Log tag used when token encryption fails in createToken.
	 */
	private final static String TAG = MessageFactory.class.getName();

	/**
	 * All members are static, so the constructor is private and the class is never instantiated.
	 */
	private MessageFactory() {
	}

	/*
	 * 转换为传输的Json
	 */
	public static String toJson(Object msg) {
		// A null message gives null rather than an empty string.
		String jsonString = null;
		if (msg != null) {
			// Any non-null argument that is not a BaseMessage fails here with a
			// ClassCastException.
			BaseMessage baseMessage = (BaseMessage) msg;
			jsonString = baseMessage.toJson().toString();
		}
		return jsonString;
	}

	public static BaseMessage toSocketMessage(String jsonString) {
		BaseMessage submsg = null;
		// Null or empty input skips parsing and returns null.
		if (!TextUtils.isEmpty(jsonString)) {
			// A plain BaseMessage parses the text first so its type field can choose the concrete
			// class.
			BaseMessage msgTypeFinder = new BaseMessage().parseTypeFinder(jsonString);
			// An unregistered type yields null here, so the method returns null.
			Class<? extends BaseMessage> cl = MessageType.protocolTypeClasses.get(msgTypeFinder.type);
			if (cl != null) {
				try {
					// The concrete class needs a no-argument constructor; it re-parses from the
					// finder. If that parse returns null, the generic finder message is returned
					// instead. Any exception is printed and leaves the result null.
					submsg = cl.newInstance().parse(msgTypeFinder);
					if (submsg == null) {
						submsg = msgTypeFinder;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return submsg;
	}

	/**
	 * 创建消息id
	 */
	public static String createMsgId() {
		// The random UUID with its dashes removed, followed by the current time in milliseconds,
		// is hashed with MD5.
		String uuid = java.util.UUID.randomUUID().toString().replace("-", "");
		return Md5EncryptUtil.md5(uuid + new Date().getTime());
	}

	/**
	 * AES 加密
	 * 
	 * @param rawValue
	 */
	public static String createToken(String rawValue) {
		String result = null;
		try {
			// On any exception the error is logged and null is returned, so the token field can
			// end up null.
			result = AESUtils.encrypt(rawValue, JDNDKToolUtil.getKey());
		} catch (Exception e) {
			LogUtils.e(TAG, "creatToken wrong ------e----" + e.toString());
		}
		return result;
	}
	public static BaseMessage createGetCR(String pin) {
		// A null or empty pin throws NullPointerException before any packet is built.
		if (TextUtils.isEmpty(pin)) {
			throw new NullPointerException();
		}
		iq_cr msg = new iq_cr(createMsgId(), pin);
		return msg;
	}
	/**
	 * 创建认证消息
	 * 
	 * @param pin
	 * @param pwd
	 */
	public static BaseMessage createTcpUpAuthMsg(String pin, String pwd,int presence,String cr, String netType,String clientVerion) {
		// The pin is checked the same way as in createGetCR; pwd is not checked here and goes
		// straight to createToken.
		if (TextUtils.isEmpty(pin)) {
			throw new NullPointerException();
		}
		auth.Body body = new auth.Body();
		// The password is never sent as given; only its AES-encrypted form from createToken goes
		// into the body.
		body.token = createToken(pwd);
		// Presence is always sent as "chat".
		body.presence = "chat";
		body.cr = cr;
		body.netType = netType;
		body.clientVersion = clientVerion;
		auth msg = new auth(createMsgId(), pin, body);
		return msg;
	}
	/**
	 * 校验aid是否重复
	 * 
	 * @param pin
	 * @param aid
	 */
	public static BaseMessage createCheckAidMsg(String pin, String aid) {
		check_aid msg = new check_aid(createMsgId(), aid, pin);
		return msg;
	}

	/**
	 * 创建 in 消息
	 * 
	 * @param pin
	 * @param version 为了标识协议的变更而做的版本号
	 */
	public static BaseMessage createTcpUpInMsg(String pin, String aid, int status, String version) {
		// A null or empty pin throws NullPointerException; aid is passed through unchecked.
		if (TextUtils.isEmpty(pin)) {
			throw new NullPointerException();
		}
		in.Body body = new in.Body();
		// The version string goes in body.v and the status integer in body.s.
		body.v = version;
		body.s = status;
		in msg = new in(createMsgId(), aid, pin, body);
		return msg;
	}

	/**
	 * 创建 out 消息
	 * 
	 * @param pin
	 * @param version 为了标识协议的变更而做的版本号
	 */
	public static BaseMessage createTcpUpOutMsg(String pin, String aid, String version) {
		// Only pin is checked; the packet carries the new id, aid and pin.
		if (TextUtils.isEmpty(pin)) {
			throw new NullPointerException();
		}
		out msg = new out(createMsgId(), aid, pin);
		return msg;
	}

	public static BaseMessage createTcpUpPresenceMsg(String aid, String from, String action, String desc) {
		// The heartbeat carries only the new id, aid and sender; its last argument is null.
		return new client_heartbeat(createMsgId(), aid, from, null);
	}

	/**
	 * 创建聊天消息包
	 */
	public static BaseMessage createMessageChat(String msgid, String aid, String from, String to, String gid, String content, int kind, String datetime, int duration,long mid, int msgStatus, String localFilePath, String thumbnailPath) {
		TcpUpMessageChat.Body body = new TcpUpMessageChat.Body();
		// Content is turned into the JSON string form that CommonUtil uses for chat text before it
		// goes in the body.
		body.msgtext = CommonUtil.formtChatMsgContentToJSONString(content);
		body.t = 1;
		body.localFilePath=localFilePath;
		body.thumbnailPath=thumbnailPath;
		// A null or empty msgid gets a freshly generated one; otherwise the caller's id is kept,
		// for example when an existing message is resent.
		TcpUpMessageChat packet = new TcpUpMessageChat(TextUtils.isEmpty(msgid) ? createMsgId() : msgid, aid,mid,gid, from, to, msgStatus, body, datetime);
		packet.gid=gid;
		// The prompt is set after the packet is built, but the packet holds this same body object,
		// and the write comes before the save call below.
		if (AppConfig.getInst().isHasPrompt(content)) {
			// If AppConfig flags the content, the body gets a fixed account-security warning text.
			body.urlPrompMap = "请注意账号安全，切勿轻易在默认网站输入您的账户信息";
		}
		// Saves under the current user's pin, so AppConfig.getInst().mMy must already be set when
		// this runs.
		DbHelper.saveChatMessage(AppConfig.getInst().mMy.pin, packet);
		return packet;
	}

	/**
	 * 创建聊天消息包
	 */
	public static BaseMessage createWorkmateMessageChat(String msgid, String aid, String from, String to, String gid, String content, int kind, String datetime, int duration, int msgStatus,long mid,String localFilePath, String thumbnailPath) {
		send_sts_msg.Body body = new send_sts_msg.Body();
		body.msg = new send_sts_msg.Msg();
		body.msg.d = content;
		body.localFilePath=localFilePath;
		body.thumbnailPath=thumbnailPath;
		// Passes true in the same position where createWorkmateDownMessageChat passes false.
		send_sts_msg packet = new send_sts_msg(TextUtils.isEmpty(msgid) ? createMsgId() : msgid, aid,mid,gid, from, to, msgStatus, body,true, datetime);
		// The file paths are stored on the packet itself as well as on its body.
		packet.localFilePath=localFilePath;
		packet.thumbnailPath=thumbnailPath;
		
		// Like createMessageChat, this saves the packet before returning it.
		DbHelper.saveChatMessage(AppConfig.getInst().mMy.pin, packet);
		return packet;
	}
	/**
	 * 创建聊天消息包
	 */
	public static BaseMessage createWorkmateDownMessageChat(String msgid, String aid, String from, String to, String gid, String content, int kind, String datetime, int duration, int msgStatus,long mid) {
		send_sts_msg.Body body = new send_sts_msg.Body();
		body.msg = new send_sts_msg.Msg();
		body.msg.d = content;
		// Unlike the upstream workmate builder, this sets no file paths and saves nothing to the
		// database.
		send_sts_msg packet = new send_sts_msg(TextUtils.isEmpty(msgid) ? createMsgId() : msgid, aid,mid,gid, from, to, msgStatus, body,false, datetime);
		return packet;
	}
	/**
	 * 创建下行聊天消息包
	 */
	public static BaseMessage createTcpDownMessageChat(String msgId, String aid, String from, String to, String content,String keyWordPrompt,String urlWordPrompt, int kind, int duration, String localFilePath,long mid,String gid,
			String datetime, TcpDownMessageChat.Chatinfo chatinfo, boolean isTip) {

		TcpDownMessageChat.Body body = new TcpDownMessageChat.Body();
		body.msgtext = CommonUtil.formtChatMsgContentToJSONString(content);
		body.chatinfo = chatinfo;
		body.kind = kind;
		body.tip = isTip;
		body.duration = duration;
		body.localFilePath = localFilePath;
		body.keyWordPrompt = keyWordPrompt;
		body.urlPrompMap = urlWordPrompt;
		// msgId is used exactly as given; no id is generated and nothing is saved.
		return new TcpDownMessageChat(msgId, aid,mid,gid, from, to, body, datetime);
	}

	public static BaseMessage createTcpDownMessageChat2(String msgId, String aid, String from, String to, String content, int kind, int duration, String localFilePath,long mid, String gid,
			String datetime, push_unread_result.Chatinfo chatinfo, boolean isTip) {
		
		// Converts a chat from an unread-push result into the normal downstream chat packet.
		TcpDownMessageChat.Body body = new TcpDownMessageChat.Body();
		body.msgtext = CommonUtil.formtChatMsgContentToJSONString(content);
		body.chatinfo = new TcpDownMessageChat.Chatinfo();
		// Five product and order fields are copied one by one from the push_unread_result chat
		// info into a new TcpDownMessageChat.Chatinfo; a null chatinfo throws NullPointerException
		// here. The keyword and URL prompt fields stay unset.
		body.chatinfo.imgurl = chatinfo.imgurl;
		body.chatinfo.orderId = chatinfo.orderId;
		body.chatinfo.pid = chatinfo.pid;
		body.chatinfo.price = chatinfo.price;
		body.chatinfo.wname = chatinfo.wname;
		body.kind = kind;
		body.tip = isTip;
		body.duration = duration;
		body.localFilePath = localFilePath;
		return new TcpDownMessageChat(msgId, aid,mid,gid, from, to, body, datetime);
	}

	public static BaseMessage createMessageReadReceipt(String aid, String from, String to, String sender, long mid) {
		// Wraps a single sender and mid pair into a one-element list so that it uses the list form
		// of msg_receive_ack.
		ArrayList<msg_receive_ack.Body> bodys=new ArrayList<msg_receive_ack.Body>();
		msg_receive_ack.Body body=new msg_receive_ack.Body();
		body.sender=sender;
		body.mid=mid;
		bodys.add(body);
		return new msg_receive_ack(createMsgId(), aid, from, to, bodys);
	}

	public static BaseMessage createMessageReadReceipt(String aid, String from, String to, ArrayList<msg_receive_ack.Body> receipts) {
		// The caller's list is passed on as it is, so several receipts can go in one packet.
		return new msg_receive_ack(createMsgId(), aid, from, to, receipts);
	}

	public static BaseMessage createServerSystemTimeGet(String aid, String pin) {
		return new iq_system_time_get(createMsgId(), aid, pin);
	}
	/**
	 * 读取消息ACK
	 */
	public static BaseMessage createReadMsgNotify(String aid, String from, ArrayList<msg_read_ack.BodyRead> mids) {
		msg_read_ack.Body body = new msg_read_ack.Body();
		// The list of read entries becomes the body's payload; the packet's last constructor
		// argument is null.
		body.body = mids;
		return new msg_read_ack(createMsgId(), aid, from, body, null);
	}

	public static BaseMessage createMessageGet(String aid, String from, String to, String gid, int mid) {
		iq_message_get.Body body = new iq_message_get.Body();
		body.mid = mid;
		body.gid = gid;
		return new iq_message_get(createMsgId(), aid, from, to, body);
	}

	public static BaseMessage createTransferUser(String aid, String from, String to, long pid, String webpin, String toserverpin, String reason) {
		transfer_user.Body body = new transfer_user.Body();
		// The sending server pin comes from the signed-in user in AppConfig, not from the from
		// argument.
		body.fromServerpin = AppConfig.getInst().mMy.pin;
		body.toserverpin = toserverpin;
		body.pid = pid;
		body.reason = reason;
		body.webpin = webpin;
		return new transfer_user(createMsgId(), aid, from, to, body);
	}

	public static BaseMessage createEvaluateRequest(String aid, String from, String to, String backMsg, String customer) {
		evaluate_request.Body body = new evaluate_request.Body();
		body.backMsg = backMsg;
		body.customer = customer;
		return new evaluate_request(createMsgId(), aid, from, to, body);
	}

	public static BaseMessage createWaiterStatusSwitch(String aid, String pin, int status) {
		waiter_status_switch.Body body = new waiter_status_switch.Body();
		body.status = status;
		return new waiter_status_switch(createMsgId(), aid, pin, body);
	}

	public static BaseMessage createStatusSub(String aid, String pin, ArrayList<status_sub.Body> uids) {
		return new status_sub(createMsgId(), aid, pin, uids);
	}

	public static BaseMessage createPushIntoBlacklist(String aid, String pin, String customerPin, String customerNickname) {
		push_into_blacklist.Body body = new push_into_blacklist.Body();
		body.pin = customerPin;
		body.nickname = customerNickname;
		return new push_into_blacklist(createMsgId(), aid, pin, body);
	}

	public static BaseMessage createPushUnread(String aid, String pin) {
		push_unread.Body body = new push_unread.Body();
		// The body is sent empty; only id, aid and pin identify the request.
		return new push_unread(createMsgId(), aid, pin, body);
	}

	public static BaseMessage createOrg(String aid, String pin) {
		return new org_2(createMsgId(), aid, pin);
	}

	public static BaseMessage create_all_black_list(String aid, String pin) {
		return new all_black_list(createMsgId(), aid, pin);
	}
}
