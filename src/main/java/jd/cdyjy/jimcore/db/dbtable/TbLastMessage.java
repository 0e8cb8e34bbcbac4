/*
 * Holds one conversation-list row of the lastMessages table: the peer, the newest message's id,
 * kind, content and time, an unread count and a draft flag. newLastMsg builds a row from a chat
 * message, upDateLastMsg refreshes an existing row from a newer one, and updateSelf merges another
 * row into this one. All three compare against the signed-in pin in MyInfo.mMy and recount unread
 * messages through DbHelper. The first two also look up a nickname in the cache manager, using
 * contacts or customers as CoreCommonUtils.isWorkMate(app) decides.
 */
package jd.cdyjy.jimcore.db.dbtable;

import android.text.TextUtils;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.cdyjy.jimcore.tools.GlobalUtils;

@Table(name = "lastMessages")
public class TbLastMessage extends TbBase {
	public static final int MARK_NONE = 0;
	public static final int MARK_STAR = 1;
	public static final int MARK_COMPLETE = 2;
	
	@Column(column = "mypin")
	public String mypin;// 账号

	@Column(column = "app")
	public String app;// 邦应用

	@Column(column = "app_pin")
	public String app_pin;// 邦用户

	@Column(column = "avatar")
	public String avatar;

	@Column(column = "nickname")
	public String nickname;

	@Column(column = "isSent")
	public boolean isSent = false;

	@Column(column = "visible")
	public int visible = 1;//是否暂时显示

	@Column(column = "state")
	public int state = 0;//最后一条消息的状态

	@Column(column = "lastMsgMid")
	public long lastMsgMid;// 最后一条信息ID

	@Column(column = "lastMsgKind")
	public String lastMsgKind;// 最后一条消息的类型

	@Column(column = "lastMsgContent")
	public String lastMsgContent;// 最后一条消息的内容

	@Column(column = "lastMsgTime")
	public String lastMsgTime;// 最后一条消息的时间

	/**
	 * Has no Column annotation and is transient, so it lives only in memory; updateSelf copies it
	 * across.
	 */
	public transient int uniqueCode = 0;

	@Column(column = "filter")
	public int filter;// 过滤方式 value取值有5，0:所有会话 1:重要 2:等待回复 3:新消息 4:已完成

	@Column(column = "groupId")
	public String groupId;// 分组: value 取值有 "group_ZiDingYi ,group_New , group_NoLook , group_YouKe

	@Column(column = "chatType")
	public int chatType = 1;// 0: 群聊   1：单聊

	@Column(column = "unreadMsgCount")
	public long unreadMsgCount = 0;// 未读消息数

	@Column(column = "roamMsgDatetime")
	public String roamMsgDatetime;// 漫游消息时间

	@Column(column = "lastMsgTarget")
	public String lastMsgTarget;// 最后一条消息对方的PIN

	@Column(column = "isDraft")
	public boolean isDraft;// 是否存在草稿

	@Column(column = "isWorkMate")
	public boolean isWorkMate = false;

	
	/**
	 * MyInfo.mMy.pin and lastMsg.to2 are dereferenced, so both must be non-null.
	 */
	public void newLastMsg(TbChatMessages lastMsg){
		mypin = MyInfo.mMy.pin;
		app = lastMsg.app;
		app_pin = lastMsg.app_pin;
		
		if (lastMsg.to2.equalsIgnoreCase(MyInfo.mMy.pin)) {
			lastMsgTarget = lastMsg.from2;
		} else {
			lastMsgTarget = lastMsg.to2;
		}
		// Coworker apps look up the contact by peer pin, others the customer by app_pin; a missing
		// entry or empty nickname keeps the current nickname.
		isWorkMate = CoreCommonUtils.isWorkMate(app);
		if (isWorkMate) {
			TbContactUser user = GlobalUtils.cacheMgr().getContactInfo(
					lastMsgTarget);
			if (user != null && !TextUtils.isEmpty(user.nickname))
				nickname = user.nickname;
		} else {
			TbCustomer customer = GlobalUtils.cacheMgr()
					.getMyCustomer(app_pin);
			if (customer != null && !TextUtils.isEmpty(customer.nickname))
				nickname = customer.nickname;
		}
		state = lastMsg.state;
		lastMsgMid = lastMsg.mid;
		lastMsgKind = lastMsg.type;
		lastMsgContent = lastMsg.content;
		lastMsgTime = lastMsg.datetime;
		roamMsgDatetime = lastMsg.datetime;
		isDraft = false;
		// Recounted from the database instead of incremented, so repeating the call for the same
		// message gives the same count.
		unreadMsgCount = DbHelper.countForUnreadMsgsAllChatBypin(
				MyInfo.mMy.pin, lastMsg.app_pin);
		if (MyInfo.mMy.pin.equalsIgnoreCase(lastMsg.from2))
			isSent = true;
		else
			isSent = false;
		
		// Shows a hidden row again.
		visible = 1;
		
	}
	
	/**
	 * Does nothing at all while a draft is pending, unread count included. Reuses the stored app
	 * and lastMsgTarget, so these must already be set, as newLastMsg does.
	 */
	public void upDateLastMsg(TbChatMessages lastMsg) {
		if (!isDraft) {
			String myUrl = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
			isWorkMate = CoreCommonUtils.isWorkMate(app);
			state = lastMsg.state;
			lastMsgMid = lastMsg.mid;
			lastMsgKind = lastMsg.type;
			lastMsgContent = lastMsg.content;
			lastMsgTime = lastMsg.datetime;
			roamMsgDatetime = lastMsg.datetime;
			isDraft = false;
			if (MyInfo.mMy.pin.equalsIgnoreCase(lastMsg.from2))
				isSent = true;
			else
				isSent = false;
			if (isWorkMate) {
				TbContactUser user = GlobalUtils.cacheMgr().getContactInfo(
						lastMsgTarget);
				if (user != null && !TextUtils.isEmpty(user.nickname))
					nickname = user.nickname;
			} else {
				TbCustomer customer = GlobalUtils.cacheMgr()
						.getMyCustomer(app_pin);
				if (customer != null && !TextUtils.isEmpty(customer.nickname))
					nickname = customer.nickname;
			}
			unreadMsgCount = DbHelper.countForUnreadMsgsAllChatBypin(
					MyInfo.mMy.pin, lastMsg.app_pin);
		}
	}


	/**
	 * Avatar and nickname are taken only when non-empty, so a sparse incoming row keeps the cached
	 * ones; mypin, app, app_pin, lastMsgTarget, visible, filter, groupId and chatType are not
	 * changed. The unread count is recounted with the other row's app_pin.
	 */
	public void updateSelf(TbLastMessage msg) {
		lastMsgContent = msg.lastMsgContent;
		lastMsgMid = msg.lastMsgMid;
		lastMsgTime = msg.lastMsgTime;
		lastMsgKind = msg.lastMsgKind;
		isWorkMate = msg.isWorkMate;

		if (!TextUtils.isEmpty(msg.avatar) && !msg.avatar.equals(avatar))
			avatar= msg.avatar;
		if (!TextUtils.isEmpty(msg.nickname) && !msg.nickname.equals(nickname))
			nickname = msg.nickname;
		isSent = msg.isSent;
		uniqueCode = msg.uniqueCode;
		roamMsgDatetime = msg.roamMsgDatetime;
		isDraft = msg.isDraft;
		state = msg.state;
		unreadMsgCount = DbHelper.countForUnreadMsgsAllChatBypin(MyInfo.mMy.pin, msg.app_pin);
	}
	
	/**
	 * Dumps most fields on one line; visible and uniqueCode are left out.
	 */
	@Override
	public String toString() {

		StringBuffer bf = new StringBuffer();
		bf.append("TbLastMessage [");
		bf.append("mypin=");
		bf.append(mypin);
		bf.append(",pin=");
		bf.append(app);
		bf.append(", isSent=");
		bf.append(isSent);
		bf.append(", avatar=");
		bf.append(avatar);
		bf.append(", lastMsgTarget=");
		bf.append(lastMsgTarget);
		bf.append(", nickname=");
		bf.append(nickname);
		bf.append(",app_pin=");
		bf.append(app_pin);
		bf.append(", state=");
		bf.append(state);
		bf.append(", filter=");
		bf.append(filter);
		bf.append(", groupId=");
		bf.append(groupId);
		bf.append(", chatType=");
		bf.append(chatType);
		bf.append(", unreadMsgCount=");
		bf.append(unreadMsgCount);
		bf.append(", lastMsgMid=");
		bf.append(lastMsgMid);
		bf.append(", lastMsgKind=");
		bf.append(lastMsgKind);
		bf.append(", lastMsgContent=");
		bf.append(lastMsgContent);
		bf.append(", lastMsgTime=");
		bf.append(lastMsgTime);
		bf.append(", roamMsgDatetime=");
		bf.append(roamMsgDatetime);
		bf.append(", isDraft=");
		bf.append(isDraft);
		bf.append(", isWorkMate=");
		bf.append(isWorkMate);
		bf.append("]");
		return bf.toString();

	}
}
