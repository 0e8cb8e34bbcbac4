/*
 * Serializable row model for chat_group_roster, with one member of one group per row: the owner's
 * pin, the group id, the member uid, a name card, an identity string and an int label id.
 */
package jd.dd.seller.db.dbtable;

import java.io.Serializable;

import jd.dd.seller.db.annotation.Column;
import jd.dd.seller.db.annotation.Table;

@Table(name = "chat_group_roster")
public class TbChatGroupRoster extends TbBase implements Serializable {
    @Column(column = "mypin")
    public String mypin;
    @Column(column = "gid")
    public String gid;
    @Column(column = "uid")
    public String uid;
    @Column(column = "namecard")
    public String namecard;
    /** 成员身份 */
    @Column(column = "identity")
    public String identity;
    /**
     * 用户标签id
     */
    @Column(column = "labelId")
    public int labelId;
}
