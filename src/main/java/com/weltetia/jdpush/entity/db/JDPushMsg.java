/*
 * Record of a push message with a dozen text fields plus an integer id, converted to and from flat
 * JSON. toJson and parseJson share one key set, so text written by toJson parses back to equal
 * field values. These keys are case-sensitive and differ from JDPushMessage's keys: here the
 * sequence is "msgseq" rather than "msgSeq". That means the two parsers cannot read each other's
 * text.
 */
package com.weltetia.jdpush.entity.db;

import org.json.JSONObject;

public class JDPushMsg {
	/**
	 * id is the one field neither toJson writes nor parseJson reads. After parsing it stays null
	 * until setId is called.
	 */
	private Integer id;
	private String appId;
	private String setId;
	/**
	 * The underscore name is also the JSON key "serial_no", so renaming the field must not change
	 * the string used in toJson and parseJson.
	 */
	private String serial_no;
	private String msgType;
	private String devType;
	private String devtoken;
	private String msgseq;
	private String echo;
	private String msg;
	private String status;
	private String createTime;
	private String updateTime;

	public String getAppId() {
		return appId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDevType() {
		return devType;
	}

	public String getDevtoken() {
		return devtoken;
	}

	public String getEcho() {
		return echo;
	}

	public Integer getId() {
		return id;
	}

	public String getMsg() {
		return msg;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getMsgseq() {
		return msgseq;
	}

	public String getSerial_no() {
		return serial_no;
	}

	public String getSetId() {
		return setId;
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

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public void setDevtoken(String devtoken) {
		this.devtoken = devtoken;
	}

	public void setEcho(String echo) {
		this.echo = echo;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public void setMsgseq(String msgseq) {
		this.msgseq = msgseq;
	}

	public void setSerial_no(String serial_no) {
		this.serial_no = serial_no;
	}

	public void setSetId(String setId) {
		this.setId = setId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Null fields are dropped, because JSONObject.put with a null value removes the key. A null
	 * argument raises an exception that the empty catch swallows, and null comes back.
	 */
	public static String toJson(JDPushMsg jdPushMsg) {
		String jsonStr = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("appId", jdPushMsg.getAppId());
			jsonObject.put("setId", jdPushMsg.getSetId());
			jsonObject.put("serial_no", jdPushMsg.getSerial_no());
			jsonObject.put("msgType", jdPushMsg.getMsgType());
			jsonObject.put("devType", jdPushMsg.getDevType());
			jsonObject.put("devtoken", jdPushMsg.getDevtoken());
			jsonObject.put("msgseq", jdPushMsg.getMsgseq());
			jsonObject.put("echo", jdPushMsg.getEcho());
			jsonObject.put("msg", jdPushMsg.getMsg());
			jsonObject.put("status", jdPushMsg.getStatus());
			jsonObject.put("createTime", jdPushMsg.getCreateTime());
			jsonObject.put("updateTime", jdPushMsg.getUpdateTime());
			jsonStr = jsonObject.toString();
		} catch (Exception e) {
		}
		return jsonStr;
	}

	/**
	 * Every value is read with getString, so numbers arrive as text. For example,
	 * {"msgseq":7,"status":"1"} gives msgseq "7", status "1" and null for every other field. Text
	 * that is not a JSON object, or any other exception, makes the result null.
	 */
	public static JDPushMsg parseJson(String jsonStr) {
		JDPushMsg jdPushMsg = null;
		try {
			jdPushMsg = new JDPushMsg();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jdPushMsg.setAppId(jsonObject.has("appId") ? jsonObject.getString("appId") : null);
			jdPushMsg.setSetId(jsonObject.has("setId") ? jsonObject.getString("setId") : null);
			jdPushMsg.setSerial_no(jsonObject.has("serial_no") ? jsonObject.getString("serial_no") : null);
			jdPushMsg.setMsgType(jsonObject.has("msgType") ? jsonObject.getString("msgType") : null);
			jdPushMsg.setDevType(jsonObject.has("devType") ? jsonObject.getString("devType") : null);
			jdPushMsg.setDevtoken(jsonObject.has("devtoken") ? jsonObject.getString("devtoken") : null);
			jdPushMsg.setMsgseq(jsonObject.has("msgseq") ? jsonObject.getString("msgseq") : null);
			jdPushMsg.setEcho(jsonObject.has("echo") ? jsonObject.getString("echo") : null);
			jdPushMsg.setMsg(jsonObject.has("msg") ? jsonObject.getString("msg") : null);
			jdPushMsg.setStatus(jsonObject.has("status") ? jsonObject.getString("status") : null);
			jdPushMsg.setCreateTime(jsonObject.has("createTime") ? jsonObject.getString("createTime") : null);
			jdPushMsg.setUpdateTime(jsonObject.has("updateTime") ? jsonObject.getString("updateTime") : null);
		} catch (Exception e) {
			jdPushMsg = null;
		}
		return jdPushMsg;
	}
}
