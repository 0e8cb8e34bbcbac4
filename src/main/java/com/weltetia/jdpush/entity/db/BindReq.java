/*
 * Bind request record holding a string id, an integer appId, a client id and integer create and
 * update values. parseJson and toJson convert it to and from JSON under those same five keys.
 * Writing a record with toJson and parsing the text back yields the same field values.
 */
package com.weltetia.jdpush.entity.db;

import org.json.JSONObject;

@Deprecated
public class BindReq {

	private String id;
	private Integer appId;
	private String clientId;
	private Integer create;
	private Integer update;
	
	public String getId() {
		return id;
	}
	public Integer getAppId() {
		return appId;
	}
	public String getClientId() {
		return clientId;
	}
	public Integer getCreate() {
		return create;
	}
	public Integer getUpdate() {
		return update;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setAppId(Integer appId) {
		this.appId = appId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public void setCreate(Integer create) {
		this.create = create;
	}
	public void setUpdate(Integer update) {
		this.update = update;
	}
	
	/**
	 * appId, create and update are read with getInt, so a value that cannot be read as a number
	 * throws. The whole result then becomes null, and absent keys stay null.
	 */
	public static BindReq parseJson(String jsonStr) {
		BindReq bindReq = null;
		try {
			bindReq = new BindReq();
			JSONObject jsonObject = new JSONObject(jsonStr);
			bindReq.setId(jsonObject.has("id") ? jsonObject.getString("id") : null);
			bindReq.setAppId(jsonObject.has("appId") ? jsonObject.getInt("appId") : null);
			bindReq.setClientId(jsonObject.has("clientId") ? jsonObject.getString("clientId") : null);
			bindReq.setCreate(jsonObject.has("create") ? jsonObject.getInt("create") : null);
			bindReq.setUpdate(jsonObject.has("update") ? jsonObject.getInt("update") : null);
		} catch (Exception e) {
			bindReq = null;
		}
		return bindReq;
	}
	
	
	/**
	 * JSONObject.put with a null value drops the key, so null fields are left out of the text. A
	 * null argument throws inside the try, and the method returns null.
	 */
	public static String toJson (BindReq bindReq) {
		String appInfoJson = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", bindReq.getId());
			jsonObject.put("appId", bindReq.getAppId());
			jsonObject.put("clientId", bindReq.getClientId());
			jsonObject.put("create", bindReq.getCreate());
			jsonObject.put("update", bindReq.getUpdate());
			appInfoJson = jsonObject.toString();
		} catch (Exception e) {}
		return appInfoJson;
	}
	
	
}
