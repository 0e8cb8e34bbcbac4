/*
 * Packet for a message echoed back after sending, which fillTbChatMessages turns into a
 * TbChatMessages row. Gson fills body, whose Msg holds short-keyed text and style fields. isUpMsg,
 * localFilePath, thumbnailPath and status have no Gson annotations and are set locally. The fill
 * method copies header fields, decides between image and text from msg.d, falls back to server
 * time, and derives app_pin and msg_type.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.ipc_global.ServerTime;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.cdyjy.jimcore.tools.StringUtils;

/**
 * 发送回来的消息包
 * 
 */
@SuppressWarnings("serial")
public class send_sts_msg extends BaseMessage {
	private static final long serialVersionUID = 1L;
	private static final String TAG = send_sts_msg.class.getSimpleName();

	/**
	 * 数据体
	 */
	@Expose
	@SerializedName("body")
	public Body body;

	/** 是否为上行消息 **/
	public boolean isUpMsg = false;

	public String localFilePath;

	public String thumbnailPath;
	
	public int status;
	

	public static class Body extends down_base_body {
		private static final long serialVersionUID = 1L;

		/**
		 * 信息
		 */
		@Expose
		@SerializedName("msg")
		public Msg msg;

		/**
		 * 后台返回数据的拼接文本
		 **/
		@Expose
		@SerializedName("msgtext")
		public String msgtext;

		public String localFilePath;

		public String thumbnailPath;
	}

	public static class Msg {
		/**
		 * 背景色
		 */
		@Expose
		@SerializedName("b")
		public String b;

		/**
		 * 文本
		 */
		@Expose
		@SerializedName("d")
		public String d;

		@Expose
		@SerializedName("f")
		public String f;

		@Expose
		@SerializedName("g")
		public String g;

		@Expose
		@SerializedName("r")
		public String r;

		@Expose
		@SerializedName("s")
		public String s;

	}

	/**
	 * 说明：返回发送消息服务器数据
	 */
	public TbChatMessages fillTbChatMessages() {

		TbChatMessages message = new TbChatMessages();

		message.mid = mid;
		// A fresh local msgid is generated every time; any id on the packet header is not used.
		message.msgid = MessageFactory.createMsgId();
		message.from2 = from.pin;
		message.to2 = to.pin;
		// app comes from the client app table indexed by the current core mode, not from the
		// packet's from or to.
		message.app = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
		if (body != null) {

			// If msg.d contains a picture link label, the row becomes an image and url is parsed
			// from that label. Otherwise d is stored as plain text content.
			if (StringUtils.isIncludePictureLinkLable(body.msg.d)) {
				message.type = "image";
				message.url = StringUtils.paresPictureLable(body.msg.d);
			} else {
				message.type = "text";
				message.content = body.msg.d;
			}

		} else {
			// Without a body, the row becomes an empty text message.
			message.type = "text";
			message.content = "";
		}
		// A null or empty datetime is replaced by the current server time.
		if (TextUtils.isEmpty(datetime)) {
			message.datetime = ServerTime.getServerTime();
		} else {
			message.datetime = datetime;
		}

		message.state = status;
		// app_pin is built from the partner pin and the app chosen above. The partner is the
		// sender when the message is addressed to the current user, and the recipient otherwise.
		if (message.to2.equalsIgnoreCase(MyInfo.mMy.pin)) {
			message.app_pin = CoreCommonUtils
					.formatAppPin(message.from2, message.app);
		} else {
			message.app_pin = CoreCommonUtils.formatAppPin(message.to2,
					message.app);
		}
		message.state = 1;

		// msg_type is derived last because getMsgType reads the filled message.
		message.msg_type = CoreCommonUtils.getMsgType(message);

		return message;
	}
}
