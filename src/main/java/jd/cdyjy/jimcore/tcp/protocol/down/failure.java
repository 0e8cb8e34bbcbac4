/*
 * Gson reads the packet's inherited BaseMessage fields and its body object; Body extends
 * down_base_body, so the body carries that class's fields beside type, code and msg.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 失败信息: the server's refusal of a request; id is that of the request.
 */
@SuppressWarnings("serial")
public class failure extends BaseMessage {

	@Expose
	@SerializedName("body")
	public Body body;

	/**
	 * type is the type of the refused request, code the reason (see FailureDesc), msg its text.
	 */
	public static class Body extends down_base_body {
		@Expose
		@SerializedName("type")
		public String type;

		@Expose
		@SerializedName("code")
		public int code;

		@Expose
		@SerializedName("msg")
		public String msg;
	}
}
