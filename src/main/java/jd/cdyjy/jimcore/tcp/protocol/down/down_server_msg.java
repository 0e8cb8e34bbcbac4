/*
 * Gson model of a server information packet, mostly errors. Its body holds a numeric code and the
 * text of the "msgtext" key, read into msg.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 服务信息，就是一些错误信息等
 * 
 */
@SuppressWarnings("serial")
public class down_server_msg extends BaseMessage {

	/**
	 * 服务端数据
	 */
	@Expose
	@SerializedName("body")
	public Body body;

	/**
	 * code defaults to 0 when the JSON omits it.
	 */
	public static class Body extends down_base_body {
		/**
		 * 信息码
		 */
		@Expose
		@SerializedName("code")
		public int code;

		/**
		 * 服务端返回的消息
		 */
		@Expose
		@SerializedName("msgtext")
		public String msg;
	}

}
