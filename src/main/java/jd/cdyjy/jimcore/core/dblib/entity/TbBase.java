/*
 * Base of every entity. TableUtils adds superclass fields first, so these become the key and the
 * leading columns of every subclass table.
 */
package jd.cdyjy.jimcore.core.dblib.entity;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;

public abstract class TbBase implements Serializable {
    public long id; // table_id

    @Column(column = "reserve1")
    public String reserve1;

    @Column(column = "reserve2")
    public String reserve2;

    @Column(column = "reserve3")
    public int reserve3;
}
