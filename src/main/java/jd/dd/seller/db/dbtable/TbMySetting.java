/*
 * Holds one user's settings as a row of my_config, tagged by mypin. Most are boolean switches for
 * notices, sound, vibration, roaming and the gesture lock, and they default to on. The PC-online
 * switch starts off. listenMode holds LMEARPLUG or LMLOUDSPEAKER and starts at loudspeaker. A new
 * object therefore already carries these defaults before any column is read into it.
 */
package jd.dd.seller.db.dbtable;

import jd.dd.seller.db.annotation.Column;
import jd.dd.seller.db.annotation.Table;

/**
 * 我的设置
 */
@Table(name = "my_config")
public class TbMySetting extends TbBase {

	/**
	 *听筒
	 */
    public static final int LMEARPLUG = 1;
	/**
	 * 扬声器
	 * */
	public static final int LMLOUDSPEAKER = 2;

    /**  个人PIN */
    @Column(column = "mypin")
    public String mypin ;

    /**
     * 收到推送消息时候, 是否显示通知栏--(声音, 震动开与关)
     */
    @Column(column = "msg_notify_enabled")
    public boolean msg_notify_enabled = true;

    /**
     * 收到推送消息时候，通知消息是否显示详情
     */
    @Column(column = "msg_notify_detail")
    public boolean msg_notify_detail = true;

    /**
     * 消息提示音是否打开（总开关）
     */
    @Column(column = "msg_notify_sound")
    public boolean msg_notify_sound = true;

    /**
     * 关于消息提示，是否震动（总开关）
     */
    @Column(column = "msg_notify_vibrate")
    public boolean msg_notify_vibrate = true;

    /**
     * msg_roaming  专用于消息的漫游
     */
    @Column(column = "msg_roaming")
    public boolean msg_roaming = true;

    /**
     * 关于手势密码是否使用
     */
    @Column(column = "gesture_password_vertify")
    public boolean gesture_password_vertify = true;

    /**
     * Unlike the boolean switches above, this string has no default and stays null until assigned,
     * even though gesture_password_vertify starts as true.
     */
    @Column(column = "gesture_password")
    public String gesture_password ;

	/**
	 *用来保存听筒模式还是免提模式
	 */
	@Column(column = "listenMode")
	public  int listenMode= LMLOUDSPEAKER;

    /**
     * 关于PC在线时候是否推送消息
     */
    @Column(column = "notifyPCOnline")
    public boolean msg_notify_pc_online = false;

    /**
     * 关于语音评价字符串
     */
    @Column(column = "ReviewStr")
    public String ReviewStr ;

    /**
     * 系统通知是否打开
     */
    @Column(column = "systemNotice")
    public boolean systemNoticeEnable = true;

    /**
     * 订单通知是否打开
     */
    @Column(column = "orderNotice")
    public boolean orderNoticeEnable = true;

    /**
     * 价格提醒是否打开
     */
    @Column(column = "priceAlertNotice")
    public boolean priceAlertNoticeEnable = true;

    /**
     * 奖励通知是否打开
     */
    @Column(column = "rewardNotice")
    public boolean rewardNoticeEnable = true;

    /**
     * 投诉通知是否打开
     */
    @Column(column = "complaintNotice")
    public boolean complaintNoticeEnable = true;

    /**
     * 服务通知是否打开
     */
    @Column(column = "serviceNotice")
    public boolean serviceNoticeEnable = true;

    /**
     * 其他通知是否打开
     */
    @Column(column = "otherNotice")
    public boolean otherNoticeEnable = true;

    /**
     * 是否是默认铃声
     */
    @Column(column = "isDefaultRingtone")
    public boolean isDefaultRingtone = true;


}
