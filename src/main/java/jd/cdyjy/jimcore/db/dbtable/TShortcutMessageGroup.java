/*
 * Database row entity holding a common-phrase text and its creation time, mapped through Column
 * annotations on TbBase. COLUMNS names the two columns so other code can use them in queries.
 */
package jd.cdyjy.jimcore.db.dbtable;

import java.util.Date;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;

public class TShortcutMessageGroup extends TbBase
{
	public interface COLUMNS
	{
		String CONTENT = "content";

		String CREATE_DATE = "createDate";
	}

	public TShortcutMessageGroup()
	{}

	/**
	 * 常用语内容
	 */
	@Column(column = COLUMNS.CONTENT)
	public String content;

	/**
	 * 创建时间
	 */
	@Column(column = COLUMNS.CREATE_DATE)
	public Date createDate;

}
