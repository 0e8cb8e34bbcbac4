/*
 * Holds one notice category for the notice_type table: display names, icon, type code, sort
 * position, push switch and the data version it came from. fillSelfByNoticeType copies one server
 * record into the row.
 */
package jd.cdyjy.jimcore.db.dbtable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_new_notice_type;

@Table(name = "notice_type")
public class TbNoticeType extends TbBase {

	/**
	 * Category codes for type; they equal TbNotice.TYPE_* values.
	 */
	public static final int OTHER = 0;
	public static final int SYSTEM = 1;
	public static final int ORDER = 2;
	public static final int PRICE_ALERT = 3;
	public static final int SERVICE = 4;
	public static final int REWARD = 5;
	public static final int COMPLAINT = 6;

	@Column(column = "dataVersion")
	public String dataVersion;                    // 数据版本

	@Column(column = "msgName")
	public String msgName;                        // 消息名称

	@Column(column = "subMsgName")
	public String subMsgName;                     // 消息子名称

	@Column(column = "type")
	public int type = 0;                        //消息类型

	@Column(column = "icon")
	public String icon;                          //图标

	/**
	 * The Java name is index but the column is seq.
	 */
	@Column(column = "seq")
	public int index = 0;                       //排序标识

	@Column(column = "notify")
	public boolean notify = true;              //推送设置

	/**
	 * The list position and batch version come in separately from the data item. notify is not
	 * touched, so a stored push setting survives a refresh of the other fields.
	 */
	public void fillSelfByNoticeType(int index, String dataVersion, down_get_new_notice_type.Data data) {
		this.dataVersion = dataVersion;
		this.msgName = data.msgName;
		this.subMsgName = data.subMsgName;
		this.type = data.type;
		this.icon = data.icon;
		this.index = index;
	}
}
