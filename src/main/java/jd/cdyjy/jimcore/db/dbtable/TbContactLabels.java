/*
 * Defines the contact_label table row: a label's id, name, order and timestamp per account pin.
 */
package jd.cdyjy.jimcore.db.dbtable;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;

@Table(name = "contact_label")
public class TbContactLabels extends TbBase implements Serializable {

    @Column(column = "mypin")
    public String mypin;

    @Column(column = "labelId")
    public long labelId;

    @Column(column = "name")
    public String name;//标签名称

    /**
     * Java field labelborder maps to the column labelorder; defaults to 0.
     */
    @Column(column = "labelorder")
    public int labelborder = 0;

    /**
     * 标签的时间戳
     */
    @Column(column = "seq")
    public long seq;

    public TbContactLabels() {
    }

}
