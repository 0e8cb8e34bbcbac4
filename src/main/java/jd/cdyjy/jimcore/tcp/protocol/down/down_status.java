/*
 * Gson model of user status data. body is an array with one down_status_item per user, giving pin,
 * app, status and ct.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/** 用户状态 */
public class down_status extends BaseMessage {
	/**
	 * body
	 */
	@Expose
	@SerializedName("body")
	public ArrayList<down_status_item> body;

	/**
	 * All four fields are strings here, unlike the subscription items, which hold ct as an int.
	 */
	public static class down_status_item extends down_base_body {
		@Expose
		@SerializedName("pin")
		public String pin;
		@Expose
		@SerializedName("app")
		public String app;
		@Expose
		@SerializedName("status")
		public String status;
		@Expose
		@SerializedName("ct")
		public String ct;

	}
}
