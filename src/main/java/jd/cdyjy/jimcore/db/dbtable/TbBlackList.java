/*
 * Stores one blocked contact per row in the "blacklist" table. It extends the protocol Info type,
 * so pin, app, app_pin, nickname and avatar come from the superclass while the group and presence
 * columns are declared here. fill_by_black_user copies one entry of a black-list result into the
 * row, and toString prints the row's fields.
 */
package jd.cdyjy.jimcore.db.dbtable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.tcp.protocol.Info;
import jd.cdyjy.jimcore.tcp.protocol.down.all_black_list_result;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;

/**
 * 黑名单列表表
 * 
 */
@Table(name = "blacklist")
public class TbBlackList extends Info
{


    /**
     * fill_by_black_user fills this from the entry's id field, as no field of that entry is named
     * groupId.
     */
    @Column(column = "groupId")
    public long groupId;

    @Column(column = "type")
    public int type;

    @Column(column = "status")
    public String status;

    @Column(column = "groupname")
    public String groupname;

    @Column(column = "groupType")
    public String groupType;

    @Column(column = "mypin")
    public String mypin;

    /**
     * Starts false. fill_by_black_user never sets isTop, mypin, kind or groupLabel, so those keep
     * whatever values they already had.
     */
    @Column(column = "isTop")
    public boolean isTop = false;

    @Column(column = "groupLabel")
    public String groupLabel;

    @Column(column = "kind")
    public String kind;

    @Column(column = "onlineweb")
    public int onlineweb;

    @Column(column = "presence")
    public int presence;

    /**
     * 会话连接对象类型，为“我”设置会话连接
     */
    public static final int CONAECT_TYPE_MY = 1;

    public TbBlackList()
    {

    }

    @Override
    public String toString() {
        return "TbBlackList [mypin=" + mypin + ", isTop=" + isTop + ", groupId=" + groupId
                + ", kind=" + kind + ", groupLabel=" + groupLabel + ", avatar=" + super.avatar
                + ", nickname=" + super.nickname + ", onlineweb=" + onlineweb
                + ", presence=" + presence + ", type=" + type + ", status=" + status
                + ", groupname=" + groupname + ", groupType=" + groupType + "]";
    }

    /**
     * A null entry leaves the row unchanged. Otherwise each listed field is overwritten, including
     * with nulls from the entry.
     */
    public void fill_by_black_user(all_black_list_result.User user)
    {
        if(null != user)
        {
            this.groupname = user.groupname;
            this.groupType = user.groupType;
            this.avatar = user.avatar;
            this.pin = user.pin;
            this.app = user.app;
            this.groupId = user.id;
            this.nickname = user.nickname;
            this.onlineweb = user.onlineweb;
            this.presence = user.presence;
            this.type = user.type;
            this.status = user.status;
            // app_pin is derived only after pin and app are assigned, because formatAppPin reads
            // both. Reordering these lines would build it from stale values.
            this.app_pin = CoreCommonUtils.formatAppPin(this.pin, this.app);

        }
    }

}
