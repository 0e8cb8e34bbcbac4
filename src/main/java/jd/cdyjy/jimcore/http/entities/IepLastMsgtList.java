/*
 * Maps a Gson reply whose body lists the latest message per customer. Each entry holds the message
 * text, a mark, the last consult time, the waiter, waiterSend and the message id mid.
 */
package jd.cdyjy.jimcore.http.entities;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IepLastMsgtList implements Serializable {
	private static final long serialVersionUID = 1L;

    @Expose
	@SerializedName("body")
	public ArrayList<LastMsg> body;

	public static class LastMsg implements Serializable {
        @Expose
	@SerializedName("customer")
		public String customer;
        
        @Expose
	@SerializedName("lastMsg")
		public String lastMsg;
        
        @Expose
	@SerializedName("mark")
		public int mark;
        
        @Expose
	@SerializedName("lastConsultTime")
		public String lastConsultTime;
        
        @Expose
	@SerializedName("waiter")
        public String waiter;
        
        @Expose
	@SerializedName("waiterSend")
        public long waiterSend;
        
        @Expose
	@SerializedName("mid")
        public long mid;
	}
}
