/*
 * Builds the receive acknowledgement "msg_receive_ack". Its body lists one entry per received
 * message, and each entry names the sender, the app the message was sent to, and the message id.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 描述：消息接收确认
 */
public class msg_receive_ack extends BaseMessage {
	
	private static final long serialVersionUID = 1L;
	private static final String TAG = msg_receive_ack.class.getSimpleName();
	
	@Expose
	@SerializedName("body")
	public ArrayList<Body> body;
	
	public msg_receive_ack() {
		super();
	}
	
	public msg_receive_ack(String msgid, String aid, String from,
			String to, ArrayList<Body> body) {
		// toApp does not come from the caller. It is picked from TcpConstant.KEY_CLIENT_APP by
		// CORE_MODE, so acks built with this constructor go to the current mode's client app.
		super(msgid, aid, 0L, null, from, to,
				TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE],
				"msg_receive_ack", null);
		// The list is stored by reference and may be null or empty as passed.
		this.body = body;
	}
	
	@Override
	public String toJson() {
		return JsonUtils.getInstance().toJson(this);
	}
	
	/**
	 * 接收确认消息体
	 */
	public static class Body implements Serializable {
		private static final long serialVersionUID = 1L;
		@Expose
		@SerializedName("sender")
		public String sender;
		/**
		 * 发送者对哪个APP发送消息
		 */
		@Expose
		@SerializedName("app")
		public String app;
		/**
		 * 消息id
		 */
		@Expose
		@SerializedName("mid")
		public long mid;
	}
	
}
