/*
 * Page record whose seven fields are all strings, including command, which MessagePage holds as a
 * short. parseJson and toJson map it to and from JSON. Timestamps are read from either of two key
 * spellings but written under one. toString lists every field.
 */
package com.weltetia.jdpush.entity.db;

import org.json.JSONObject;

public class NecessaryPage {
	private String id;
	private String appId;
	/**
	 * Kept as a string, so any conversion to MessagePage's short command must be done by the
	 * caller and can fail on text that is not a number.
	 */
	private String command;
	private String msgBody;
	private String status;
	private String createTime;
	private String updateTime;
	
	public String getAppId() {
		return appId;
	}
	public String getCommand() {
		return command;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getId() {
		return id;
	}
	public String getMsgBody() {
		return msgBody;
	}
	public String getStatus() {
		return status;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	

	/**
	 * Absent keys leave their fields null. Any exception, such as text that is not a JSON object,
	 * makes the whole result null.
	 */
	public static NecessaryPage parseJson(String jsonStr) {
		NecessaryPage necessaryPage = null;
		try {
			necessaryPage = new NecessaryPage();
			JSONObject jsonObject = new JSONObject(jsonStr);
			necessaryPage.setId(jsonObject.has("id") ? jsonObject.getString("id") : null);
			necessaryPage.setAppId(jsonObject.has("appId") ? jsonObject.getString("appId") : null);
			necessaryPage.setCommand(jsonObject.has("command") ? jsonObject.getString("command") : null);
			necessaryPage.setMsgBody(jsonObject.has("msgBody") ? jsonObject.getString("msgBody") : null);
			necessaryPage.setStatus(jsonObject.has("status") ? jsonObject.getString("status") : null);
			// The long key wins over the short one. {"create":"5"} gives createTime "5", while
			// {"createTime":"7","create":"5"} gives "7". updateTime follows the same order with
			// "updateTime" and "update".
			necessaryPage.setCreateTime(jsonObject.has("createTime") ? jsonObject.getString("createTime") : jsonObject.has("create") ? jsonObject.getString("create") : null);
			necessaryPage.setUpdateTime(jsonObject.has("updateTime") ? jsonObject.getString("updateTime") : jsonObject.has("update") ? jsonObject.getString("update") : null);
		} catch (Exception e) {
			necessaryPage = null;
		}
		return necessaryPage;
	}
	
	/**
	 * Null fields are dropped because JSONObject.put with a null value removes the key. A null
	 * argument raises an exception that is caught, and the method returns null.
	 */
	public static String toJson (NecessaryPage necessaryPage) {
		String necessaryPageJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", necessaryPage.getId());
			jsonObject.put("appId", necessaryPage.getAppId());
			jsonObject.put("command", necessaryPage.getCommand());
			jsonObject.put("msgBody", necessaryPage.getMsgBody());
			jsonObject.put("status", necessaryPage.getStatus());
			// The timestamps are written under "create" and "update"; parseJson reads these keys
			// as well as "createTime" and "updateTime", so a round trip keeps both timestamps.
			jsonObject.put("create", necessaryPage.getCreateTime());
			jsonObject.put("update", necessaryPage.getUpdateTime());
			necessaryPageJson = jsonObject.toString();
		} catch (Exception e) {}
		return necessaryPageJson;
	}
	
	
	/**
	 * The label printed in front of the fields is the fixed text "AppInfo", not this class's name.
	 */
	@Override
	public String toString() {
		return "AppInfo [id=" + id + ", appId=" + appId + ", command=" + command + ", msgBody=" + msgBody + ", status=" + status + ", createTime=" + createTime + ", updateTime="
				+ updateTime + "]";
	}

	

	
}
