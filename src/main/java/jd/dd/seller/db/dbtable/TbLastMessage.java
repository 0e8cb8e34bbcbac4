/*
 * Row of the lastMessages table summarising one conversation: the other party, the latest message
 * and an unread counter. newLastMsg folds a newer message into an existing row and keeps the row's
 * mypin, avatar, nickname and target. copyLastMsg copies a whole summary over and fills avatar and
 * nickname only where this row lacks them.
 */
package jd.dd.seller.db.dbtable;

import android.text.TextUtils;

import jd.dd.seller.db.annotation.Column;
import jd.dd.seller.db.annotation.Table;
import jd.dd.seller.json.lowjson.JSONField;

@Table(name = "lastMessages")
public class TbLastMessage extends TbBase {	
	@Column(column = "mypin")
	public String mypin;

	@Column(column = "isSent")
	public boolean isSent = false;

	@Column(column = "avatar")
	public String avatar;
	
	@Column(column = "lastMsgTarget")
	public String lastMsgTarget;
	
	@Column(column = "nickname")
	public String nickname;

	@JSONField(fieldName = "presence")
	public int presence = 6;//在线状态
	
	@Column(column = "state")
	public int state = 0;

	@Column(column = "filter")
	public int filter;

	@Column(column = "groupId")
	public String groupId;

	@Column(column = "chatType")
	public int chatType;

	/**
	 * Raised only by newLastMsg and replaced wholesale by copyLastMsg.
	 */
	@Column(column = "unreadMsgCount")
	public long unreadMsgCount = 0; // 未读消息数目

	@Column(column = "lastMsgMid")
	public long lastMsgMid;

	@Column(column = "lastMsgType")
	public String lastMsgType;

	/** 最新消息类型：1文本，2音频 */
	@Column(column = "lastMsgKind")
	public int lastMsgKind;

	@Column(column = "lastMsgContent")
	public String lastMsgContent;

	/** 最后一条消息的时间 */
	@Column(column = "lastMsgTime")
	public String lastMsgTime;

	@Column(column = "roamMsgDatetime")
	public String roamMsgDatetime;

	@Column(column = "isDraft")
	public boolean isDraft = false;

    // 是否可见
    @Column(column = "visible")
    public int visible = 1;

    @Column(column = "isWorkMate")
    public boolean isWorkMate = false;// 是否客服为同事而建立的对话

    /** 新增消息更新tbLastMessage的值 */
    public void newLastMsg(TbLastMessage lastMessage) {
    	isWorkMate = lastMessage.isWorkMate;
        state = lastMessage.state;
        lastMsgMid = lastMessage.lastMsgMid;
        lastMsgType = lastMessage.lastMsgType;
        lastMsgKind = lastMessage.lastMsgKind;
        lastMsgContent = lastMessage.lastMsgContent;
        lastMsgTime = lastMessage.lastMsgTime;

        roamMsgDatetime = lastMessage.roamMsgDatetime;
		isDraft = lastMessage.isDraft;
		isSent = lastMessage.isSent;
        visible = lastMessage.visible;

		if (!lastMessage.isDraft && !lastMessage.isSent) {
			if (lastMessage.lastMsgMid < 2000000000L) {
				unreadMsgCount = unreadMsgCount + 1;
                lastMessage.unreadMsgCount = unreadMsgCount;
			}
		}
	}

    /**
     * Same copying as the one-argument form, but the caller decides whether to count, with no
     * draft, sent or mid check.
     */
    public void newLastMsg(TbLastMessage lastMessage, boolean needUpdateReadMsg) {
        isWorkMate = lastMessage.isWorkMate;
        state = lastMessage.state;
        lastMsgMid = lastMessage.lastMsgMid;
        lastMsgType = lastMessage.lastMsgType;
        lastMsgKind = lastMessage.lastMsgKind;
        lastMsgContent = lastMessage.lastMsgContent;
        lastMsgTime = lastMessage.lastMsgTime;

        roamMsgDatetime = lastMessage.roamMsgDatetime;
        isDraft = lastMessage.isDraft;
        isSent = lastMessage.isSent;
        visible = lastMessage.visible;

        if (needUpdateReadMsg) {
            unreadMsgCount = unreadMsgCount + 1;
            lastMessage.unreadMsgCount = unreadMsgCount;
        }
    }
	
	/**
	 * Overwrites unreadMsgCount with the source's value rather than adding to it, and leaves
	 * visible unchanged.
	 */
	public void copyLastMsg(TbLastMessage mgs) {
		mypin = mgs.mypin;

		// A non-empty avatar or nickname already on this row is kept.
		if(TextUtils.isEmpty(avatar)){
			avatar = mgs.avatar;
		}
		if(TextUtils.isEmpty(nickname)){
			nickname = mgs.nickname;
		}
		isWorkMate = mgs.isWorkMate;
		lastMsgTarget = mgs.lastMsgTarget;
		
		presence = mgs.presence;
		state = mgs.state;
		filter = mgs.filter;
		groupId = mgs.groupId;
		chatType = mgs.chatType;
		unreadMsgCount = mgs.unreadMsgCount;

		lastMsgMid =mgs.lastMsgMid;
		lastMsgType = mgs.lastMsgType;
		lastMsgKind = mgs.lastMsgKind;
		lastMsgContent = mgs.lastMsgContent;
		lastMsgTime = mgs.lastMsgTime;
		roamMsgDatetime = mgs.roamMsgDatetime;
		isDraft = mgs.isDraft;
		isSent = mgs.isSent;
	}
	
	@Override
	public String toString() {
		return "TbLastMessage [mypin=" + mypin + ", isSent=" + isSent
				+ ", avatar=" + avatar + ", lastMsgTarget=" + lastMsgTarget
				+ ", nickname=" + nickname + ", presence=" + presence
				+ ", state=" + state + ", filter=" + filter + ", groupId="
				+ groupId + ", chatType=" + chatType + ", unreadMsgCount="
				+ unreadMsgCount + ", lastMsgMid=" + lastMsgMid
				+ ", lastMsgType=" + lastMsgType + ", lastMsgKind="
				+ lastMsgKind + ", lastMsgContent=" + lastMsgContent
				+ ", lastMsgTime=" + lastMsgTime + ", roamMsgDatetime="
				+ roamMsgDatetime + ", isDraft=" + isDraft + ", isWorkMate="
				+ isWorkMate + "]";
	}

}
