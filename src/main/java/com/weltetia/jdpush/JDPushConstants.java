/*
 * Shared constants for the push library: the broadcast action string, the integer action types and
 * intent extra names that PushMessageReceiver reads, device model codes, and string keys for
 * message fields.
 */
package com.weltetia.jdpush;

public class JDPushConstants {
	public static final String ACTION_RECEIVER_MSG = "com.weltetia.push.msg.receiver.action";

	/**
	 * Values 0 to 5 are matched one for one by the switch in PushMessageReceiver.onReceive, so a
	 * new type needs a new case there or its broadcasts are ignored.
	 */
	public static class ActionRecMsgType {
		//与服务端绑定
		public static final int ACTION_TYPE_BIND_CLIENT = 0;
		//与服务端解绑
		public static final int ACTION_TYPE_UNBIND_CLIENT = 1;
		//服务接收到消息通知
		public static final int ACTION_TYPE_RECEIVE_MSG = 2;
		//上报打开推送消息
		public static final int ACTION_TYPE_OPEN_MSG = 3;
		//上报给服务器生成的devicetoken信息
		public static final int ACTION_TYPE_REGIST_DT = 4;
		//返回生成的devicetoken信息
		public static final int ACTION_TYPE_MAKE_DT = 5;
	}

	/**
	 * Extra names for the broadcast intent: the action type as an int, the message text, and the
	 * device model as an int.
	 */
	public static class BCExtraKey {

		public static final String BC_APP_ACTION_TYPE="bc_app_action_type";

		public static final String BC_APP_ACTION_MSG="bc_app_action_msg";

		public static final String BC_APP_ACTION_MODLE="bc_app_action_modle";
	}

	/**
	 * 设备类型属性
	 */
	public class DeviceModle {
		//其它设备
		public static final int DEVICE_ORTHER = 0;

		//小米设备
		public static final int DEVICE_MIUI = 1;
		//华为设备
		public static final int DEVICE_EMUI = 2;
	}

	public static class MessageKey {

		public static final String MSG_SEQ = "msgSeq";

		public static final String MSG_BODY = "msgBody";

		public static final String extra = "extra";

		public static final String title = "title";

		public static final String content = "content";

		public static final String nid = "nid";

		public static final String sendTime = "sendtime";

		public static final String loadPage = "loadPage";

		public static final String seq = "seq";
	}
}
