/*
 * Contact row for the contacts table, filled from an HTTP contact-list user or from an org_result
 * user. In the org_result case, groupname and groupType come from the response body or from a
 * group. The three fill methods copy the same user fields: avatar, pin as uid, id as groupId,
 * nickname, onlineweb, presence, type and status. Each returns without change when its first
 * argument is null.
 */
package jd.dd.seller.db.dbtable;

import jd.dd.seller.db.annotation.Column;
import jd.dd.seller.db.annotation.Table;
import jd.dd.seller.db.annotation.Transient;
import jd.dd.seller.http.entities.IepContactList;
import jd.dd.seller.tcp.protocol.down.org_result;

@Table(name="contacts")
public class TbContact extends TbBase {
	public static final int CONAECT_TYPE_MY = 1;
	@Column(column="mypin")
	public String mypin; // 我的pin

	@Column(column = "isTop")
	public boolean isTop = false; //置顶
	
	@Column(column = "isReceivedMsg")
	public boolean isReceivedMsg = true;  //是否可以接收消息

	@Column(column="groupId")
	public long groupId;

	@Column(column="kind")
	public String kind;

	@Column(column="groupLabel")
	public String groupLabel;    //  分组名

	@Column(column="state")
	public int state;

	@Column(column="lastMsgTime")
	public String lastMsgTime;

	@Column(column="lastMsgContent")
	public String lastMsgContent;

	@Column(column="lastMsgFrom")
	public String lastMsgFrom;

	/**
	 * Starts at -1 and is transient, so it does not come from the stored row.
	 */
	@Transient
	public long unreadMsgCount = -1;
	
	@Column(column="lastMsgMid")
	public int lastMsgMid;

	@Column(column="roamMsgDatetime")
	public String roamMsgDatetime;

	@Column(column="avatar")
	public String avatar;

	@Column(column="uid")
	public String uid;

	@Column(column="nickname")
	public String nickname;   // 名称,方便显示

	@Column(column="onlineweb")
	public int onlineweb;

	@Column(column="presence")
	public int presence; //在线状态

	@Column(column="type")
	public int type;

	@Column(column="signature")
	public String signature;

	@Column(column="status")
	public String status;

	@Transient
	public int max;
	
	@Transient
	public int sn;
    @Column(column="groupname")
    public String groupname;

    @Column(column="groupType")
    public String groupType;  //组类型

    /**
     * Leaves out signature, max and sn.
     */
    @Override
    public String toString() {
        return "TbContact [mypin=" + mypin + ", isTop=" + isTop
                + ", isReceivedMsg=" + isReceivedMsg + ", groupId=" + groupId
                + ", kind=" + kind + ", groupLabel=" + groupLabel + ", state="
                + state + ", lastMsgTime=" + lastMsgTime + ", lastMsgContent="
                + lastMsgContent + ", lastMsgFrom=" + lastMsgFrom
                + ", lastMsgMid=" + lastMsgMid + ", unreadMsgCount="
                + unreadMsgCount + ", roamMsgDatetime=" + roamMsgDatetime
                + ", avatar=" + avatar + ", uid=" + uid + ", nickname="
                + nickname + ", onlineweb=" + onlineweb + ", presence="
                + presence + ", type=" + type + ", status=" + status
                + ", groupname=" + groupname + ", groupType=" + groupType
                + "]";
    }

    /**
     * Keeps the pin's case as given, unlike the two org_result methods, which lowercase it.
     */
    public void fill(IepContactList.User contact) {
		if(null == contact)
			return;

		this.avatar = contact.avatar;
		this.uid = contact.pin;
		// The user's id goes into groupId.
		this.groupId = contact.id;
		this.nickname = contact.nickname;
		this.onlineweb = contact.onlineweb;
		this.presence = contact.presence;
		this.type = contact.type;
		this.status = contact.status;
	}

    /**
     * Only body is null-checked; contact and its pin must be non-null, else the field reads or
     * toLowerCase throw NullPointerException.
     */
    public void fill_by_org_body(org_result.Body body, org_result.user contact) {
        if(null == body)
            return;

        this.groupname = body.groupname;
        this.groupType = body.groupType;
        this.avatar = contact.avatar;
        this.uid = contact.pin.toLowerCase();
        this.groupId = contact.id;
        this.nickname = contact.nickname;
        this.onlineweb = contact.onlineweb;
        this.presence = contact.presence;
        this.type = contact.type;
        this.status = contact.status;
    }

    /**
     * Same as fill_by_org_body, except that groupname and groupType come from the group; contact
     * must again be non-null with a non-null pin.
     */
    public void fill_by_ory_group(org_result.group contactG, org_result.user contact) {

        if(null == contactG)
            return;

        this.groupname = contactG.groupname;
        this.groupType = contactG.groupType;
        this.avatar = contact.avatar;
        this.uid = contact.pin.toLowerCase();
        this.groupId = contact.id;
        this.nickname = contact.nickname;
        this.onlineweb = contact.onlineweb;
        this.presence = contact.presence;
        this.type = contact.type;
        this.status = contact.status;
    }
}
