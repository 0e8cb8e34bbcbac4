/*
 * Row of the contact_label table, holding a group label's name, id, owning pin, sort position and
 * an order value.
 */
package jd.dd.seller.db.dbtable;

import java.io.Serializable;

import jd.dd.seller.db.annotation.Column;
import jd.dd.seller.db.annotation.Table;

@Table(name="contact_label")
public class TbContactLabels  extends TbBase implements Serializable {

	@Column(column="name")
	public String  name;   //分组名称,方便显示

	@Column(column="labelId")
	public long labelId; //   分组唯一id

	@Column(column="mypin")
	public String mypin; //分组属于谁

	@Column(column="seq")
	public long seq;//分组排序位置

	@Column(column="labelorder")
	public int labelborder = 0;
}
