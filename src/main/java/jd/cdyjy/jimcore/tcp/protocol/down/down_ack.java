/*
 * Gson-mapped acknowledgement whose body gives the acknowledged type as a string and mid as a
 * long.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class down_ack extends BaseMessage
{

	@Expose
	@SerializedName("body")
    public Body body;

	public static class Body extends down_base_body {

		@Expose
		@SerializedName("type")
		public String type;

		@Expose
		@SerializedName("mid")
		public long mid;

	}
}
