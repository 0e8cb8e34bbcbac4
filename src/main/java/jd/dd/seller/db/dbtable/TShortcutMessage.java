/*
 * Row model for a shortcut phrase with a name, a group id and a creation date, plus TbBase's
 * fields. Its column names come from COLUMNS.
 */
package jd.dd.seller.db.dbtable;

import java.util.Date;

import jd.dd.seller.db.annotation.Column;

/**
 * 快捷短语表
 * */
public class TShortcutMessage extends TbBase {
    
    public interface COLUMNS {
        String NAME = "name";
        String GROUP_ID = "groupId";
        String CREATE_DATE = "createDate";
    }
    
    @Column(column = COLUMNS.NAME)
    public String name;
    @Column(column = COLUMNS.GROUP_ID)
    public long groupId;
    @Column(column = COLUMNS.CREATE_DATE)
    public Date createDate;
}
