/*
 * Gson model of the reply to a status subscription. body is an array of status_sub_item, one per
 * subscribed user, each with app, uid, client type, error code and text, status type, and the
 * further fields ap, wpre and cpre.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 订阅用户状态
 */
public class down_status_sub extends BaseMessage {
	@Expose
	@SerializedName("body")
	public ArrayList<status_sub_item> body;

	public static class status_sub_item extends down_base_body {
		private static final long serialVersionUID = 1L;
		@Expose
		@SerializedName("app")
		public String app;// app标志
		@Expose
		@SerializedName("uid")
		public String uid;// uid拼接态
		/**
		 * ct is an int here but a string in down_status, so the two cannot be compared directly.
		 */
		@Expose
		@SerializedName("ct")
		public int ct;// 客户端类型
		@Expose
		@SerializedName("ec")
		public int ec;// 错误码
		@Expose
		@SerializedName("inf")
		public String inf;// 错误内容
		@Expose
		@SerializedName("type")
		public int type;// 用户状态
		@Expose
		@SerializedName("ap")
		public String ap;
		@Expose
		@SerializedName("wpre")
		public int wpre;
		@Expose
		@SerializedName("cpre")
		public String cpre;
	}

}
