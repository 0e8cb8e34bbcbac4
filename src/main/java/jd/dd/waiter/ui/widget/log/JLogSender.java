/*
 * Static helpers that build ClickInterfaceParam or PvInterfaceParam records and pass them to App
 * for delivery. Each click helper fills the event id, page name and event param from its arguments
 * or from STTagID and STPage, then goes through sendLog. sendLog traces the record and App's
 * result only when the debug flag is set. The boolean returns say whether a record was built and
 * passed on, not whether App delivered it.
 */
package jd.dd.waiter.ui.widget.log;

import android.text.TextUtils;
import android.util.Log;

import com.weltetia.jdma.minterface.ClickInterfaceParam;
import com.weltetia.jdma.minterface.PvInterfaceParam;

import jd.cdyjy.jimcore.db.dbtable.TbPlugin;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.dd.statistics.base.STPage;
import jd.dd.statistics.base.STTagID;
import jd.dd.waiter.App;
import jd.dd.waiter.AppForegoundLifeManager;
import jd.dd.waiter.util.JDLogUtils;

/**
 * JLog 工具类
 */
public class JLogSender {

	/**
	 * 发送日志统计日志
	 * @param log
	 */
	public static void sendLog(ClickInterfaceParam log) {
		if (JDLogUtils.ZWLOG_DEBUG) {
			Log.e("JLOG", "sendLog: " + log.event_id + "," + log.event_param);
		}
		// App's result is only traced and is never returned to callers.
		boolean isSucces =  App.sendLog(log);
		if (JDLogUtils.ZWLOG_DEBUG) {
			Log.e("JLOG", "sendLog: isSucces:"+isSucces);
		}

	}

	/**
	 * to send pv log, please call to send PV log manully
	 *
	 * @param page
	 * @param args
	 * @param time
	 */
	public static void sendPVLog(String page, String args, long time) {
		// Load time is stored as a decimal string, and the pin and previous page are read from app
		// state at call time.
		PvInterfaceParam pv = new PvInterfaceParam();
		pv.page_name = page;
		pv.page_param = args;
		pv.loadTime = String.valueOf(time);
		pv.pin = App.getPin();
		pv.lastPage = AppForegoundLifeManager.getInstance().getLastPageName();
		App.sendPVLog(pv);
	}

	public static void sendSimpleLog(int eventId, String eventParams) {
		ClickInterfaceParam log = new ClickInterfaceParam();
		// The int id is turned into the full event-id string by JLogMap.
		log.event_id = JLogMap.formatEventID(eventId);
		log.event_param = eventParams;
		sendLog(log);
	}

	public static boolean sendSimpleLog(String id, String page, String eventParams) {
		boolean result;
		// A null or empty id sends nothing and returns false.
		if (TextUtils.isEmpty(id)) {
			result = false;
		} else {
			ClickInterfaceParam log = new ClickInterfaceParam();
			log.event_id = id;
			log.page_name = page;
			log.event_param = eventParams;
			sendLog(log);
			result = true;
		}
		return result;
	}

	public static void sendSimpleLog(int eventId) {
		// "0" is the event param when the caller gives none.
		sendSimpleLog(eventId, "0");
	}

	/**
	 * 发送插件点击日志
	 * @param page
	 * @param plugin
	 * @return
	 */
	public static boolean sendPluginClickLog(String page, TbPlugin plugin) {
		// Always returns true, even if the tag id is empty, because it skips the empty check done
		// in sendSimpleLog.
		ClickInterfaceParam log = new ClickInterfaceParam();
		String id = STTagID.getTagIdAtPlugin(plugin);
		log.event_id = id;
		log.page_name = page;
		log.event_param = STPage.getSTPageAtPlugin(plugin);
		sendLog(log);
		return true;
	}

	/**
	 * 发送非法消息类型导致的Exception
	 * @param packet
	 * @param raw
	 * @return
	 */
	public static boolean sendNotSupportMsg(BaseMessage packet, String raw) {
		boolean result;
		// Needs both a packet and non-empty raw text. The message type goes into page_name and the
		// raw text into event_param.
		if (packet == null || TextUtils.isEmpty(raw)) {
			result = false;
		} else {
			ClickInterfaceParam log = new ClickInterfaceParam();
			log.event_id = STTagID.getTagIdRevMsgHandleException();
			log.page_name = packet.type;
			log.event_param = raw;
			sendLog(log);
			result = true;
		}
		return result;
	}

	/**
	 * 发送会话项目长按的日志
	 * @param tag
	 * @return
	 */
	public static boolean sendSessionLongClickLog(String tag) {
		String id = STTagID.getTagIdAtSessionLongClick();
		String page = "session";
		// Goes through sendSimpleLog, so an empty tag id returns false without sending.
		return sendSimpleLog(id, page, tag);
	}

	/**
	 * 发送聊天底部item的点击日志
	 * @param tag
	 * @return
	 */
	public static boolean sendChattingBottomMenuClickLog(String tag) {
		String id = STTagID.getTagIdAtChattingBottomMenuClick();
		String page = "chatting";
		return sendSimpleLog(id, page, tag);
	}

	public static boolean sendKeepLivePacket(long number) {
		String id = STTagID.getTagIdKeepLiveTask();
		String pin = App.getPin();
		// When there is no pin, "deamon" is used. The pin fills the page-name slot and the counter
		// fills the param.
		if (TextUtils.isEmpty(pin)) {
			pin = "deamon";
		}
		return sendSimpleLog(id, pin, String.valueOf(number));
	}

	public static boolean sendPushNotificationClickLog(int channel) {
		String id = STTagID.getTagIdAtPushNotificationClick();
		String pin = App.getPin();
		if (TextUtils.isEmpty(pin)) {
			pin = "deamon";
		}
		return sendSimpleLog(id, pin, String.valueOf(channel));
	}
}
