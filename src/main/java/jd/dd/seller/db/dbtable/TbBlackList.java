/*
 * Row model for the blacklist table, with one row per blocked contact. fill_by_black_user copies a
 * protocol User record into the contact fields. isTop, kind, groupLabel and mypin are not touched
 * by it and keep the values they had.
 */
package jd.dd.seller.db.dbtable;

import jd.dd.seller.db.annotation.Column;
import jd.dd.seller.db.annotation.Table;
import jd.dd.seller.tcp.protocol.down.all_black_list_result;

/**
 * 黑名单联系人的持久化内容
 */
@Table(name = "blacklist")
public class TbBlackList extends TbBase {
    /**
     * 用户联系人标签 我的好友
     */
    public static final int CONAECT_TYPE_MY = 1;

    /** 是否置顶 */
    @Column(column = "isTop")
    public boolean isTop = false;

    /** 所属分组Id */
    @Column(column = "groupId")
    public long groupId;

    /** 分组种类 */
    @Column(column = "kind")
    public String kind;

    /** 分组标签 */
    @Column(column = "groupLabel")
    public String groupLabel;

    /** 联系人头像 */
    @Column(column = "avatar")
    public String avatar;

    /** 用户的联系人唯一标示 */
    @Column(column = "uid")
    public String uid;

    /** 联系人昵称 */
    @Column(column = "nickname")
    public String nickname;

    /**
     * Copied as an int from the protocol user's onlineweb field. No constants for its values are
     * defined here.
     */
    @Column(column = "onlineweb")
    public int onlineweb;

    /** 是否在线 */
    @Column(column = "presence")
    public int presence;

    /*
     * 帐号类型 POP: 1 SOP: 2
     */
    @Column(column = "type")
    public int type;

    /** 状态 */
    @Column(column = "status")
    public String status;

    /**
     * Both groupname and groupType are filled only from the protocol record, not from the group
     * fields above.
     */
    @Column(column = "groupname")
    public String groupname;

    @Column(column = "groupType")
    public String groupType;

    @Column(column = "mypin")
    public String mypin;


    /**
     * Includes every field declared in this class, but nothing inherited from TbBase, such as id
     * or the reserve columns.
     */
    @Override
    public String toString() {
        return "TbBlackList [mypin=" + mypin + ", isTop=" + isTop + ", groupId=" + groupId + ", kind=" + kind
            + ", groupLabel=" + groupLabel + ", avatar=" + avatar + ", uid=" + uid + ", nickname=" + nickname
            + ", onlineweb=" + onlineweb + ", presence=" + presence + ", type=" + type + ", status=" + status
            + ", groupname=" + groupname + ", groupType=" + groupType + "]";
    }

    /**
     * A null argument returns at once and leaves every field unchanged.
     */
    public void fill_by_black_user(all_black_list_result.User black_user) {
        if (black_user == null) {
            return;
        }

        this.groupname = black_user.groupname;
        this.groupType = black_user.groupType;
        this.avatar = black_user.avatar;
        // The user's pin becomes the contact uid, and its id becomes groupId, so groupId holds the
        // protocol id rather than a separate group key.
        this.uid = black_user.pin;
        this.groupId = black_user.id;
        this.nickname = black_user.nickname;
        this.onlineweb = black_user.onlineweb;
        this.presence = black_user.presence;
        this.type = black_user.type;
        this.status = black_user.status;
    }

}
