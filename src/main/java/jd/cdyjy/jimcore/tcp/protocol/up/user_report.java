/*
 * Outgoing user_report message: the constructor wraps a report type and the reported user into a
 * new Body, and serialization is left to the inherited toJson.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class user_report extends BaseMessage {

	public static class Body implements Serializable {
		//举报类型
		@SuppressWarnings("com.google.gson.FieldTypeAdapters")
		@Expose
		@SerializedName("reportType")
		public int reportType;

		//举报的用户
		@SuppressWarnings("com.google.gson.FieldTypeAdapters")
		@Expose
		@SerializedName("reportUser")
		public String reportUser;

		/**
		 * Assigns both fields directly, so reportType keeps whatever int the caller gives, with no
		 * range check.
		 */
		public Body(int type, String user) {
			reportType = type;
			reportUser = user;
		}
	}

	@Expose
	@SerializedName("body")
	public Body body;

	public user_report(String msgid, String sender, String app, int type, String user) {
		super(msgid, sender, 0, null, app, null, null, "user_report",null);

		body = new Body(type, user);
	}


}
