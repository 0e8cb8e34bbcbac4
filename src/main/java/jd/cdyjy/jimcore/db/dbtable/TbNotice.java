/*
 * Represents one notice in the notice table, linking an IM message id to a sender and receiver,
 * with a server-given notice id, read state, category, title, content and creation time. It is
 * Serializable so an instance can be passed whole between components. COLUMNS gives the column
 * names for queries, and copy overwrites the persisted fields from another notice.
 */
package jd.cdyjy.jimcore.db.dbtable;

import java.io.Serializable;
import java.util.Date;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;

@Table(name = "notice")
public class TbNotice extends TbBase implements Serializable{
	private static final long serialVersionUID = 4710519711742277444L;
	
	/**
	 * Values for state; a new notice starts unread.
	 */
	public static final int STATE_UNREADED = 0; // 未读
	public static final int STATE_READED = 1;   // 已读
	
	/**
	 * Values for type; each equals the matching TbNoticeType constant, from OTHER 0 to COMPLAINT
	 * 6.
	 */
	public static final int TYPE_OTHER = 0; // 其他
	public static final int TYPE_SYSTEM = 1; // 系统
	public static final int TYPE_ORDER = 2; // 订单
	public static final int TYPE_PRICE_ALERT = 3; // 降价
	public static final int TYPE_SERVICE = 4; // 服务
	public static final int TYPE_REWARD = 5; // 奖励
	public static final int TYPE_COMPLAINT = 6; // 投诉
	
	public interface COLUMNS {
		public static final String MESSAGE_ID = "messageId";
		public static final String SENDER = "sender";
		public static final String RECEIVER = "pin";
		public static final String NOTICE_ID = "noticeId";
		public static final String STATE = "state";
		public static final String TYPE = "type";
		public static final String TITLE = "title";
		public static final String CONTENT = "content";
		public static final String CREATE_TIME = "createTime";
	}
	
	@Column(column = "messageId")
	public long messageId = 0; // im消息id
	
	@Column(column = "sender")
	public String sender; // 发消息的邦客户
	
	/**
	 * The receiver field is stored in the pin column, which COLUMNS.RECEIVER names.
	 */
	@Column(column = "pin")
	public String receiver; // 收消息的邦服务
	
	@Column(column = "noticeId")
	public String noticeId; // 消息唯一的id, 后台给定的
	
	@Column(column = "state")
	public int state = STATE_UNREADED; // 状态
	
	@Column(column = "type")
	public int type;
	
	@Column(column = "title")
	public String title;
	
	@Column(column = "content")
	public String content;
	
	@Column(column = "createTime")
	public Date createTime;
	
	/**
	 * Copies all nine persisted fields. createTime is a mutable Date shared by reference, so
	 * changing it through one notice changes it in both.
	 */
	public void copy(TbNotice from) {
		this.messageId = from.messageId;
		this.sender = from.sender;
		this.receiver = from.receiver;
		this.noticeId = from.noticeId;
		this.state = from.state;
		this.title = from.title;
		this.content = from.content;
		this.type = from.type;
		this.createTime = from.createTime;
	}
}
