/*
 * Parses a pushed JSON string into a sequence string and a nested body. The text under the body
 * key is handed on to JDPushMessageBody.parseJson.
 */
package com.weltetia.jdpush.entity;

import org.json.JSONObject;

public class JDPushMessage {
	//接收过来的推送消息中的key值
	public static final String MSG_SEQ = "msgSeq";
	public static final String MSG_BODY = "msgBody";

	private String msgseq;
	private JDPushMessageBody msg;

	public String getMsgseq() {
		return msgseq;
	}

	public JDPushMessageBody getMsg() {
		return msg;
	}

	public void setMsgseq(String msgseq) {
		this.msgseq = msgseq;
	}

	public void setMsg(JDPushMessageBody msg) {
		this.msg = msg;
	}

	/**
	 * An absent key leaves its field null. Any exception, such as text that is not a JSON object,
	 * makes the whole result null. If the body fails its own parse, msg is null but the message
	 * itself still returns.
	 */
	public static JDPushMessage parseJson(String jsonStr) {
		JDPushMessage appInfo = null;
		try {
			appInfo = new JDPushMessage();
			JSONObject jsonObject = new JSONObject(jsonStr);
			appInfo.setMsgseq(jsonObject.has(MSG_SEQ) ? jsonObject.getString(MSG_SEQ) : null);
			appInfo.setMsg(jsonObject.has(MSG_BODY) ? JDPushMessageBody.parseJson(jsonObject.getString(MSG_BODY)) : null);

		} catch (Exception e) {
			appInfo = null;
		}
		return appInfo;
	}

}
