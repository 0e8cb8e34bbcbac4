/*
 * Abstract base giving each table model an id and three reserve columns.
 */
package jd.dd.seller.db.dbtable;

import jd.dd.seller.db.annotation.Column;

public abstract class TbBase {
    public int id; // table_id

    @Column(column = "reserve1")
    public String reserve1;

    @Column(column = "reserve2")
    public String reserve2;

    @Column(column = "reserve3")
    public int reserve3;
}
