/*
 * A downstream chat message model whose full constructor fixes the message kind to "send_web_msg"
 * and stores the given Body in the inherited mBody field. The nested classes are plain data
 * holders. Their @JSONField annotations map each public field to a JSON key, and Body extends
 * BaseBody with text, flags, a nested Chatinfo and audio details such as duration and status.
 */
package jd.dd.seller.tcp.protocol.down;

import jd.dd.seller.json.lowjson.JSONField;
import jd.dd.seller.tcp.protocol.BaseMessage;

public class TcpDownMessageChat extends BaseMessage {
	private static final long serialVersionUID = 1L;
	@SuppressWarnings("unused")
	private static final String TAG = TcpDownMessageChat.class.getSimpleName();
	public int status;

	public TcpDownMessageChat() {
	}

	public TcpDownMessageChat(String msgid, String aid, long mid, String gid,
			String from, String to, Body body, String datetime) {
		super(msgid, aid, mid, gid, from, to, "send_web_msg", datetime);
		// The body goes into the superclass field mBody, whereas TcpUpMessageChat keeps its body
		// in a field of its own.
		this.mBody = body;
	}

	public static class MsgText {
		@JSONField(fieldName = "pin")
		public String pin;

		/**
		 * D and d are mapped to separate keys, because JSON keys are case-sensitive.
		 */
		@JSONField(fieldName = "D")
		public String D;
		@JSONField(fieldName = "d")
		public String d;
	}

	public static class Chatinfo {
		@JSONField(fieldName = "pid")
		public long pid;
		@JSONField(fieldName = "wname")
		public String wname;
		@JSONField(fieldName = "imgurl")
		public String imgurl;
		@JSONField(fieldName = "orderId")
		public long orderId;
		@JSONField(fieldName = "price")
		public String price;
	}

	public static class Body extends BaseBody {
		private static final long serialVersionUID = 121423423421341234L;
		/**
		 * Message text; may itself hold a JSON string.
		 */
		@JSONField(fieldName = "msgtext")
		public String msgtext;

		@JSONField(fieldName = "tip")
		public boolean tip = false;

		@JSONField(fieldName = "kind")
		public int kind;

		@JSONField(fieldName = "pid")
		public long pid;

		@JSONField(fieldName = "chatinfo")
		public Chatinfo chatinfo;

		@JSONField(fieldName = "urlPrompMap")
		public String urlPrompMap;

		@JSONField(fieldName = "localFilePath")
		public String localFilePath;

		@JSONField(fieldName = "keyWordPrompt")
		public String keyWordPrompt;
		@JSONField(fieldName = "duration")
		public int duration;
		@JSONField(fieldName = "audioStatu")
		public int audioStatu;
	}
}
