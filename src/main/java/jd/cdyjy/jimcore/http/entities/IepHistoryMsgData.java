package jd.dd.seller.http.entities;

import java.io.Serializable;
import java.util.ArrayList;

import jd.dd.seller.json.lowjson.JSONField;

/**
 * History message reply.
 */
public class IepHistoryMsgData implements Serializable{
	@JSONField(fieldName ="body")
	public ArrayList<HistoryMsg> body;
	
	/**
	 * The created field holds the message time as a string.
	 */
	public static class HistoryMsg implements Serializable{
		@JSONField(fieldName ="customer")
		public String customer;
		
		@JSONField(fieldName ="mid")
		public long mid;
		
		@JSONField(fieldName ="content")
		public String content;
		
		@JSONField(fieldName ="created")
		public String created; //MsgTime字符串表示
		
		@JSONField(fieldName ="waiterSend")
		public int waiterSend;
		
		@JSONField(fieldName ="waiter")
		public String waiter;
		
		/**
		 * Holds 1 until a parsed value overwrites it.
		 */
		@JSONField(fieldName ="channel")
		public int channel = 1;
		
		@JSONField(fieldName ="duration")
		public int duration;
	}
}
