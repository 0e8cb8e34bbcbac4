/*
 * Maps a history reply whose body Gson deserializes straight into TbChatMessages rows. Alongside
 * it, HistoryMsg describes one message: customer, mid, content, created time, waiterSend, waiter,
 * channel and duration.
 */
package jd.cdyjy.jimcore.http.entities;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

public class IepHistoryMsgData implements Serializable{
	@Expose
	@SerializedName("body")
	public ArrayList<TbChatMessages> body;
	
	public static class HistoryMsg implements Serializable{
		@Expose
	@SerializedName("customer")
		public String customer;
		
		@Expose
	@SerializedName("mid")
		public long mid;
		
		@Expose
	@SerializedName("content")
		public String content;
		
		@Expose
	@SerializedName("created")
		public String created; //MsgTime字符串表示
		
		@Expose
	@SerializedName("waiterSend")
		public int waiterSend;
		
		@Expose
	@SerializedName("waiter")
		public String waiter;
		
		@Expose
	@SerializedName("channel")
		public int channel = 1;
		
		@Expose
	@SerializedName("duration")
		public int duration;
	}
}
