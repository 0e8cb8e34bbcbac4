/*
 * Holds one user's settings as a row of the my_config table: notification switches, roaming,
 * gesture password, listen mode, PC-online notice, ringtone choice and a do-not-disturb window. A
 * new object starts with notifications, roaming and the gesture check on, the PC-online notice and
 * default ringtone off, and the loudspeaker listen mode.
 */
package jd.cdyjy.jimcore.db.dbtable;

import jd.cdyjy.jimcore.core.dblib.annotation.Column;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.entity.TbBase;

@Table(name = "my_config")
public class TbMySetting extends TbBase {

	/**
	 * Values for listenMode: 1 is earpiece and 2 is loudspeaker, the default.
	 */
	public static final int LMEARPLUG = 1;
	public static final int LMLOUDSPEAKER = 2;
	
	
	@Column(column = "mypin")
	public String mypin;
	@Column(column = "msg_notify_enabled")
	public boolean msg_notify_enabled = true;
	@Column(column = "msg_notify_detail")
	public boolean msg_notify_detail = true;
	@Column(column = "msg_notify_sound")
	public boolean msg_notify_sound = true;
	@Column(column = "msg_notify_vibrate")
	public boolean msg_notify_vibrate = true;
	@Column(column = "msg_roaming")
	public boolean msg_roaming = true;// 是否漫游
	@Column(column = "gesture_password_vertify")
	public boolean gesture_password_vertify = true;
	@Column(column = "gesture_password")
	public String gesture_password;
	@Column(column = "listenMode")
	public int listenMode = TbMySetting.LMLOUDSPEAKER;
	/**
	 * The Java name differs from the column, notifyPCOnline, so queries must use the column name.
	 */
	@Column(column = "notifyPCOnline")
	public boolean msg_notify_pc_online = false;
	@Column(column = "ReviewStr")
	public String ReviewStr;
	@Column(column = "isDefaultRingtone")
	public boolean isDefaultRingtone = false;

	/********************** 非打扰设置 ***********************/
	@Column(column = "uninterceptTimeEnable")
	public boolean uninterceptTimeEnable;            // 非打扰模式的 开启
	@Column(column = "uninterceptStartTime")
	public String uninterceptStartTime;              // 非打扰模式 开启时间
	@Column(column = "uninterceptEndTime")
	public String uninterceptEndTime;                // 非打扰模式 结束时间
}
