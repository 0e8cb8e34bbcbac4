/*
 * Holds the five text fields of a push message body and fills them from a JSON string. Each field
 * is looked up under one of the key constants declared below. JDPushMessage.parseJson feeds this
 * class the text it finds under its body key.
 */
package com.weltetia.jdpush.entity;

import org.json.JSONObject;

public class JDPushMessageBody {
	public static final String TITLE = "TITLE";
	/**
	 * Keys are case-sensitive and mixed in style: content comes from ALERT and extras from EXTRAS,
	 * in upper case, while sendtime and loadPage are lower or camel case.
	 */
	public static final String CONTENT = "ALERT";
	public static final String EXTRA = "EXTRAS";
	public static final String SENDTIME = "sendtime";
	public static final String LOADPAGE = "loadPage";

	private String title;
	private String content;
	private String extras;
	private String sendtime;
	private String loadpage;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getExtras() {
		return extras;
	}

	public String getSendtime() {
		return sendtime;
	}

	public String getLoadpage() {
		return loadpage;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public void setLoadpage(String loadpage) {
		this.loadpage = loadpage;
	}

	/**
	 * Every field is read with getString, so any JSON value type arrives as text. Absent keys stay
	 * null, and any exception discards the partly filled body and returns null.
	 */
	public static JDPushMessageBody parseJson(String jsonStr) {
		JDPushMessageBody appInfo = null;
		try {
			appInfo = new JDPushMessageBody();
			JSONObject jsonObject = new JSONObject(jsonStr);
			appInfo.setTitle(jsonObject.has(TITLE) ? jsonObject.getString(TITLE) : null);
			appInfo.setContent(jsonObject.has(CONTENT) ? jsonObject.getString(CONTENT) : null);
			appInfo.setExtras(jsonObject.has(EXTRA) ? jsonObject.getString(EXTRA) : null);
			appInfo.setLoadpage(jsonObject.has(LOADPAGE) ? jsonObject.getString(LOADPAGE) : null);
			appInfo.setSendtime(jsonObject.has(SENDTIME) ? jsonObject.getString(SENDTIME) : null);

		} catch (Exception e) {
			appInfo = null;
		}
		return appInfo;
	}
}
