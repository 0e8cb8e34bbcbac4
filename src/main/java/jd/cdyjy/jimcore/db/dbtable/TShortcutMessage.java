/*
 * Database row entity for a common phrase (template name), mapped column by column through the
 * Column annotations on top of TbBase. COLUMNS holds the column names so other code can refer to
 * them without repeating string literals.
 */
package jd.cdyjy.jimcore.db.dbtable;

import java.util.Date;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;

public class TShortcutMessage extends TbBase
{
	public interface COLUMNS
	{
		String GROUP_ID = "groupId";

		String NAME = "name";

		String CREATE_DATE = "createDate";
	}

	public TShortcutMessage()
	{}

	@Column(column = COLUMNS.GROUP_ID)
	public long groupId;

	/**
	 * 常用语名称(模版名)
	 */
	@Column(column = COLUMNS.NAME)
	public String name;

	/**
	 * 创建时间
	 */
	@Column(column = COLUMNS.CREATE_DATE)
	public Date createDate;
}
