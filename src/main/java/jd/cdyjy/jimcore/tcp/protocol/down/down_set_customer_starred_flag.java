/*
 * Gson model of the server's answer to setting a customer's starred flag. It carries the customer
 * pin, the app id, a status value and a result code.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class down_set_customer_starred_flag extends BaseMessage {
	/** * 服务器返回的数据 */
	@Expose
	@SerializedName("body")
	public Body body;

	public static class Body extends down_base_body {
		/** 用户pin */
		@Expose
		@SerializedName("pin")
		public String pin;

		/**
		 * status and resultCode both default to 0 when absent from the JSON.
		 */
		@Expose
		@SerializedName("status")
		public int status;

		@Expose
		@SerializedName("appId")
		public String appId;

		@Expose
		@SerializedName("resultCode")
		public int resultCode;
	}
}
