/*
 * Stores one notice as a row of the notice table. The COLUMNS interface gives its column names so
 * annotations and other code share the same strings. Type and state codes are int constants. copy
 * moves one notice's fields onto another, and Serializable lets the object be passed as a whole.
 */
package jd.dd.seller.db.dbtable;

import java.io.Serializable;
import java.util.Date;

import jd.dd.seller.db.annotation.Column;
import jd.dd.seller.db.annotation.Table;

/**
 * 消息
 */
@Table(name = "notice")
public class TbNotice extends TbBase implements Serializable{
    /**
     * A fixed id keeps Java serialization from rejecting saved objects when the class changes in
     * compatible ways.
     */
    private static final long serialVersionUID = 4710519711742277444L;
    //消息类型
    public static final int TYPE_ORDER	    =	1;	//订单通知
    public static final int TYPE_PRICE_ALERT =	2;	//价格通知
    public static final int TYPE_REWARD =       3;	//奖励通知
    public static final int TYPE_COMPLAINT =	4;	//投诉通知
    public static final int TYPE_SERVICE =      5;	//官方服务通知
    /**
     * System notices use 0, the default of an int field, so a notice whose type is never set
     * counts as a system notice.
     */
    public static final int TYPE_SYSTEM =	    0;	//系统通知
    public static final int TYPE_OTHER =        6;	//其它通知

    //消息状态
    public static final int STATE_UNREADED = 0;//未读
    /**
     * Because 0 means unread, a new notice starts unread until state is set.
     */
    public static final int STATE_READED = 1;  //已读

    /**  消息Id */
    @Column(column = COLUMNS.MESSAGE_ID)
    public long messageId;

    /**  发送者 */
    @Column(column = COLUMNS.SENDER)
    public String sender ;

    /**  接收者 */
    @Column(column = COLUMNS.RECEIVER)
    public String receiver ;
    
    /**  通知Id */
    @Column(column = COLUMNS.NOTICE_ID)
    public long noticeId;

    /**  消息状态 */
    @Column(column = COLUMNS.STATE)
    public int state ;

    /**  消息标题 */
    @Column(column = COLUMNS.TITLE)
    public String title ;

    /**  消息内容 */
    @Column(column = COLUMNS.CONTENT)
    public String content ;

    /**  消息类型 */
    @Column(column = COLUMNS.TYPE)
    public int type ;

    /**  消息创建时间 */
    @Column(column = COLUMNS.CREATE_TIME)
    public Date createTime ;

    /**
     * Assigns only these nine fields, so inherited TbBase fields keep their own values. createTime
     * is copied by reference, so both notices share one Date. A null argument throws
     * NullPointerException.
     */
    public void copy(TbNotice old){
        this.messageId = old.messageId;
        this.sender = old.sender;
        this.receiver = old.receiver;
        this.noticeId = old.noticeId;
        this.state = old.state;
        this.title = old.title;
        this.content = old.content;
        this.type = old.type;
        this.createTime = old.createTime;
    }

    //列表属性
    public interface COLUMNS{
        public static final String MESSAGE_ID = "messageId";
        public static final String SENDER = "sender";
        /**
         * The receiver field is stored in the column named "pin", not "receiver".
         */
        public static final String RECEIVER = "pin";
        public static final String NOTICE_ID = "noticeId";
        public static final String STATE = "state";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String TYPE = "type";
        public static final String CREATE_TIME = "createTime";
    }

}
