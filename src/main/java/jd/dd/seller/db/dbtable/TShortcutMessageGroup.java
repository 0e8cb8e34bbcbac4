/*
 * Row model for a shortcut phrase group holding content text and a creation date, with its column
 * names kept in COLUMNS.
 */
package jd.dd.seller.db.dbtable;

import java.util.Date;

import jd.dd.seller.db.annotation.Column;

/**
 * 快捷短语分组表
 */
public class TShortcutMessageGroup extends TbBase {

    public interface COLUMNS {
        String CONTENT = "content";
        String CREATE_DATE = "createDate";
    }

    @Column(column = COLUMNS.CONTENT)
    public String content;
    @Column(column = COLUMNS.CREATE_DATE)
    public Date createDate;
}
