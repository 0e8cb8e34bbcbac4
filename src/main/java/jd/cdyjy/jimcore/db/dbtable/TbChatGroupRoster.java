/*
 * Row entity for the "chat_group_roster" table that pairs a gid with a uid, together with
 * namecard, labelId, identity and mypin. Each field maps to the column named in its annotation,
 * and the no-argument constructor lets rows be built and then filled field by field.
 */
package jd.cdyjy.jimcore.db.dbtable;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;

@Table(name = "chat_group_roster")
public class TbChatGroupRoster extends TbBase implements Serializable
{

    @Column(column = "gid")
    public String gid;

    @Column(column = "uid")
    public String uid;

    @Column(column = "namecard")
    public String namecard;

    @Column(column = "labelId")
    public int labelId;

    @Column(column = "mypin")
    public String mypin;

    @Column(column = "identity")
    public String identity;

    public TbChatGroupRoster(){}

}
