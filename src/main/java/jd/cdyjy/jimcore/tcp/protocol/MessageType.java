/*
 * Collects the protocol's message type strings and IM packet command codes as constants, and
 * builds one shared registry that maps incoming type strings to the BaseMessage subclasses that
 * parse them. The registry is filled by a static block when the class is first initialised, so its
 * entries exist from then on, and the map stays public and mutable afterwards. Several type
 * strings, such as "auth", "in" and "out", get no class in the registry and exist only as
 * constants for use elsewhere.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import java.util.HashMap;

import jd.cdyjy.jimcore.tcp.protocol.down.*;

/**
 * All members are static, so the class is used through its name and the registry is one map shared
 * by every caller in the same class loader.
 */
public class MessageType {

	/**
	 * Each string is the exact type value on the wire and is matched case-sensitively as a map
	 * key; since these are compile-time constants, the compiler copies their values into the
	 * classes that use them, so changing one means recompiling those classes too.
	 */
	public static final String MESSAGE_SERVER_MSG = "server_msg";
	public static final String MESSAGE_CHAT = "chat_message";// im消息
	public static final String MESSAGE_FAILURE = "failure";
	public static final String MESSAGE_PRESENCE_PUSH = "iq_presence_push";
	public static final String MESSAGE_AUTH = "auth_result";
	public static final String MESSAGE_PRESENCE = "client_heartbeat";
	public static final String MESSAGE_NOTICE = "single_notice";
	public static final String MESSAGE_CHAT_UP = "staff_message";
	/**
	 * The static block gives "msg_receive_ack" no registry entry; the registered literal
	 * "message_read_receipt" is a different key.
	 */
	public static final String MESSAGE_READ_RECEIPT = "msg_receive_ack";
	public static final String MESSAGE_SYSTEM_TIME_GET = "iq_system_time_get";
	public static final String MESSAGE_IQ_CR = "iq_cr";
	public static final String MESSAGE_USER_UPDATED = "message_user_updated";
	public static final String MESSAGE_SHOP_MESSAGE_ACK = "shop_message_ack";
	public static final String MESSAGE_TRANSFER_OLD_MSG = "transfer_old_msg";
	public static final String MESSAGE_LEAVE_MSG = "leave_msg";
	public static final String MESSAGE_ORDER_NOTICE = "vender_order_msg";
	public static final String MESSAGE_OTHER_NOTICE = "unified_notice_message";
	public static final String MESSAGE_IQ_PRESENCE_GET = "iq_presence_get";
	public static final String MESSAGE_MESSAGE_ACK = "message_ack";
	public static final String MESSAGE_MSG_READ_ACK = "msg_read_ack";
	public static final String MESSAGE_IQ_MESSAGE_GET = "iq_message_get";
	/**
	 * The static block registers no class for "auth", "in", "out" or "waiter_status_switch"; among
	 * the MESSAGE_UP_ constants only push_into_blacklist has an entry.
	 */
	public static final String MESSAGE_UP_AUTH = "auth";
	public static final String MESSAGE_UP_IN = "in";
	public static final String MESSAGE_UP_OUT = "out";
	public static final String MESSAGE_UP_WAITER_STATUS_SWITCH = "waiter_status_switch";
	public static final String MESSAGE_UP_PUSH_INTO_BLACKLIST = "push_into_blacklist";
	public static final String MESSAGE_BROADCAST_STATUS = "broadcast_status";
	public static final String MESSAGE_SEND_STS_MSG = "send_sts_msg";
	public static final String MESSAGE_TRANSFER_USER = "transfer_user";
	public static final String MESSAGE_EVALUATE_REQUEST = "evaluate_request";
	public static final String MESSAGE_PUSH_UNREAD = "push_unread";
	public static final String MESSAGE_PUSH_UNREAD_RESULT = "push_unread_result";
	public static final String MESSAGE_CHECK_AID = "check_aid";
	public static final String MESSAGE_ORG = "org";
	public static final String MESSAGE_BROADCAST = "broadcast";
	public static final String MESSAGE_STATUS_SUB = "status_sub";
	public static final String MESSAGE_ALL_BLACK_LIST = "all_black_list";

	/**
	 * Maps a wire type string to the class that parses it; MessageFactory.toSocketMessage uses
	 * this map for incoming messages. It is filled once in the static block.
	 */
	public static HashMap<String, Class<? extends BaseMessage>> protocolTypeClasses = new HashMap<String, Class<? extends BaseMessage>>();

	static {
		// Static initialisers run in textual order, and this block comes after protocolTypeClasses
		// is created; moved above that declaration, every addProtocolClass call would see a null
		// map and class initialisation would fail.
		addProtocolClass(MESSAGE_AUTH, auth_result.class);
		addProtocolClass(MESSAGE_FAILURE, failure.class);
		addProtocolClass(MESSAGE_SERVER_MSG, down_server_msg.class);
		// The literal "ack" and MESSAGE_MESSAGE_ACK ("message_ack") are separate keys with
		// separate classes; keys with no constant, like this one, can only be found by searching
		// for the string itself.
		addProtocolClass("ack", down_ack.class);
		addProtocolClass(MESSAGE_MESSAGE_ACK, message_ack.class);
		// every kind of chat message arrives in the one down class
		addProtocolClass(MESSAGE_CHAT, down_chat_message.class);
		addProtocolClass(MESSAGE_CHAT_UP, down_chat_message.class);
		addProtocolClass(MESSAGE_LEAVE_MSG, down_chat_message.class);
		// Lookup is by exact string, so "chat_leave_msg" needs its own entry beside "leave_msg"
		// even though both map to the same class.
		addProtocolClass("chat_leave_msg", down_chat_message.class);
		addProtocolClass(MESSAGE_SEND_STS_MSG, send_sts_msg.class);
		addProtocolClass(MESSAGE_NOTICE, single_notice.class);
		addProtocolClass(MESSAGE_ORDER_NOTICE, vender_order_msg.class);
		addProtocolClass(MESSAGE_OTHER_NOTICE, unified_notice_message.class);
		addProtocolClass(MESSAGE_MSG_READ_ACK, msg_read_ack.class);
		addProtocolClass(MESSAGE_SYSTEM_TIME_GET, down_iq_system_time_get.class);
		addProtocolClass(MESSAGE_USER_UPDATED, down_message_user_updated.class);
		addProtocolClass(MESSAGE_TRANSFER_OLD_MSG, down_transfer_old_msg.class);
		addProtocolClass(MESSAGE_BROADCAST_STATUS, broadcast_status.class);
		addProtocolClass(MESSAGE_BROADCAST, broadcast.class);
		addProtocolClass(MESSAGE_STATUS_SUB, down_status_sub.class);
		// "status" and "status_sub" are distinct keys, and neither lookup matches the other.
		addProtocolClass("status", down_status.class);
		addProtocolClass(MESSAGE_ORG, org_result.class);
		addProtocolClass("org_new", down_org_new.class);
		addProtocolClass(MESSAGE_ALL_BLACK_LIST, all_black_list_result.class);
		addProtocolClass(MESSAGE_UP_PUSH_INTO_BLACKLIST, down_push_into_blacklist.class);
		addProtocolClass("chat_session_log", down_chat_session_log.class);
		addProtocolClass("get_sys_setting", down_get_sys_setting.class);
		addProtocolClass("get_card", down_get_card.class);
		addProtocolClass("get_customer_starred_flag", down_get_customer_starred_flag.class);
		addProtocolClass("set_customer_starred_flag", down_set_customer_starred_flag.class);
		addProtocolClass("get_new_notice_type", down_get_new_notice_type.class);
		addProtocolClass("get_notice_type", down_get_notice_type.class);
		addProtocolClass("get_user_info", down_get_user_info.class);
		addProtocolClass("get_waiter_info", down_get_waiter_info.class);
		// Here the key and the class name differ, so search for this mapping by the key
		// "get_login_token".
		addProtocolClass("get_login_token", down_get_shop_token.class);
		addProtocolClass("check_qrcode", down_qr_content.class);
		addProtocolClass("search", down_search.class);
		addProtocolClass("user_report", down_user_report.class);
		addProtocolClass("call_result", down_call_result.class);
		addProtocolClass("chat_transfer_in", down_chat_transfer_in.class);
		addProtocolClass("chat_transfer_result", down_chat_transfer_result.class);
		addProtocolClass("chat_get_transfer_group", down_chat_get_transfer_group.class);
		addProtocolClass("chat_invite_evaluate", down_chat_invite_evaluate.class);
		addProtocolClass("get_over_shop_transfer_group", down_get_over_shop_transfer_group.class);
		addProtocolClass("transfer_is_over_shop", down_transfer_is_over_shop.class);
		addProtocolClass("message_read_notify", down_message_read_notify.class);
		addProtocolClass("message_read_receipt", down_message_read_receipt.class);
		// A new incoming type needs a line in this block and a class extending BaseMessage;
		// without the line the map holds no class for that type.
		addProtocolClass("version_check_result", version_check_result.class);
	}

	/**
	 * Uses HashMap.put, so registering the same type twice keeps only the later class; the block
	 * above registers each key once. Neither argument is checked for null.
	 */
	static void addProtocolClass(String type, Class<? extends BaseMessage> clazz) {
		protocolTypeClasses.put(type, clazz);
	}

	// follow are IM packet cmd.
	public static final short CMD_NORMAL = 0;
	/**
	 * Codes 0 through 27 run consecutively with no gaps, each well inside the short range of up to
	 * 32767.
	 */
	public static final short CMD_AUTO = 1;
	public static final short CMD_CANCLE_SEND = 2;
	public static final short CMD_SEND_FAILED = 3;
	public static final short CMD_SEND_SUCC = 4;
	public static final short CMD_CANCLE_RECV = 5;
	public static final short CMD_RECV_FAILED = 6;
	public static final short CMD_RECV_SUCC = 7;
	public static final short CMD_NEW_MEMBER = 8;
	public static final short CMD_MEMBER_LEAVE = 9;
	public static final short CMD_GROUP_SHAR = 10;
	public static final short CMD_EVALUATE_SUCC = 11;
	public static final short CMD_EVALUATE_FAILED = 12;
	public static final short CMD_RECV_FILE = 13;
	public static final short CMD_CHAT_STATE = 14;
	/**
	 * These two use the prefix CDM_ rather than CMD_, so a search for CMD_ misses them.
	 */
	public static final short CDM_SEND_SHAKE_WINDOW = 15;
	public static final short CDM_RECV_SHAKE_WINDOW = 16;
	public static final short CMD_SET_GROUP_ADMIN = 17;
	public static final short CMD_GROUP_SET = 18;
	public static final short CMD_SEND_CHAT_FILE = 19;
	public static final short CMD_RECV_CHAT_FILE = 20;
	public static final short CMD_CANCEL_SEND_ONLINE_FILE = 21;
	public static final short CMD_CANCEL_RECV_ONLINE_FILE = 22;
	public static final short CMD_SEND_FILE_TO_OFFLINE = 23;
	public static final short CMD_RECV_ONLINE_FILE = 24;
	public static final short CMD_ONLINE_FILE_SEND_SUCC = 25;
	public static final short CMD_ONLINE_FILE_RECV_FAILED = 26;
	public static final short CMD_LOCAL_SYS_MSG = 27;
	/**
	 * 1000 sits outside the consecutive 0 to 27 run but still fits in a short.
	 */
	public static final short CMD_VOICE_FLIE = 1000;
	/**
	 * A long, unlike the short codes above; 1000000000 is above the short range, so it cannot be
	 * stored in the same field type as the others.
	 */
	public static final long CMD_TYPE_MSG_TIP = 1000000000L;

}
