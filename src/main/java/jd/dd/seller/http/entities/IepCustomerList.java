/*
 * Holds a customer list reply bound through JSONField keys. It has a code, a msg and a body of
 * Customer entries, each with pin, last consult time, mark, remark and the last waiter.
 */
package jd.dd.seller.http.entities;

import java.io.Serializable;
import java.util.ArrayList;

import jd.dd.seller.json.lowjson.JSONField;

public class IepCustomerList implements Serializable{
	private static final long serialVersionUID = -4465339118511638237L;

	@JSONField(fieldName = "code")
	public int code;

	@JSONField(fieldName = "msg")
	public String msg;

	/**
	 * body starts as an empty list, so if it is never assigned, iterating it yields no entries
	 * rather than a null.
	 */
	@JSONField(fieldName = "body")
	public ArrayList<Customer> body = new ArrayList<Customer>();

	public static class Customer implements Serializable{
		public static final int MARK_NONE = 0;
		public static final int MARK_STAR = 1; 
		public static final int MARK_COMPLETE = 2; 
		
		@JSONField(fieldName = "customer")
		public String customer;  //pin
		
		@JSONField(fieldName = "lastConsultTime")
		public String lastConsultTime; // 最后一次咨询时间
		@JSONField(fieldName = "mark")
		public int mark;
		@JSONField(fieldName = "remark")
		public String remark;
		@JSONField(fieldName = "waiter")
		public String waiter;// 最后一个接待的客服
		public String waiterNickname;// 由本地获取，不从服务端解析
	}
}
