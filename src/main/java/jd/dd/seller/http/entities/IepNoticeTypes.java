/*
 * Holds a notice-type reply: code, msg and a body of NoticeType entries. In each entry the source,
 * msgName and subMsgName keys fill type, name and subName.
 */
package jd.dd.seller.http.entities;

import java.util.ArrayList;

import jd.dd.seller.json.lowjson.JSONField;

public class IepNoticeTypes {
	@JSONField(fieldName = "code")
	public int code;
	
	@JSONField(fieldName = "msg")
	public String msg;
	
	@JSONField(fieldName = "body")
	public ArrayList<NoticeType> body;
	
	public static class NoticeType {
		/**
		 * The TYPE_ constants jump from 2 to 4 with no 3, so a switch over them needs a default
		 * for any other source value.
		 */
		public static final int TYPE_ORDER = 1; //订单提醒
		public static final int TYPE_PRICE_ALERT = 2;//价保提醒
		public static final int TYPE_SERVICE = 4;//浏览咨询
		public static final int TYPE_REWARD = 5;//履约奖励
		public static final int TYPE_COMPLAINT = 6;//评价投诉
		public static final int TYPE_SYSTEM = 7;//系统警告
		
		@JSONField(fieldName = "source")
		public int type;
		
		@JSONField(fieldName = "msgName")
		public String name;
		
		@JSONField(fieldName = "subMsgName")
		public String subName;
	}
}
