/*
 * Turns network operations into Intents for NotificationService, so callers never touch the
 * connection directly. One process-wide instance, created lazily from the application context,
 * holds the Context used to start the service. Most methods build a BaseMessage through
 * MessageFactory, stamp it with the current account's aid and pin from MyInfo.mMy, and pass it to
 * sendPacket, which serializes it into a Bundle and issues command 32 through sendCommand. Login,
 * cancel, logout and quit use other command ids, and autoLogin first checks whether the service is
 * running.
 */
package jd.cdyjy.jimcore.tcp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.ipc_global.ServerTime;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.down.msg_read_ack;
import jd.cdyjy.jimcore.tcp.protocol.up.get_card;
import jd.cdyjy.jimcore.tcp.protocol.up.get_customer_starred_flag;
import jd.cdyjy.jimcore.tcp.protocol.up.set_customer_starred_flag;
import jd.cdyjy.jimcore.tcp.protocol.up.status;
import jd.cdyjy.jimcore.tcp.protocol.up.status_sub;

/**
 * 服务调用管理器（操作网络）
 */
public final class ServiceManager {
	/**
	 * The shared instance. create and getInstance fill it lazily, the constructor overwrites it,
	 * and clear resets it to null.
	 */
	private static ServiceManager instance;
	Context context;

	/**
	 * Assigning instance here means any direct construction replaces the shared instance, even one
	 * that create or getInstance built earlier.
	 */
	public ServiceManager(Context context) {
		this.context = context;
		instance = this;
	}

	/**
	 * If an instance already exists, the given context is ignored and the existing object, with
	 * its original Context, is returned.
	 */
	public static synchronized ServiceManager create(Context context) {
		if (instance == null)
			instance = new ServiceManager(context);
		return instance;
	}

	/**
	 * This is not synchronized. After it runs, the next getInstance call builds a fresh manager
	 * from App.getAppContext().
	 */
	public static void clear() {
		instance = null;
	}

	public static synchronized ServiceManager getInstance() {
		// The nested call to create re-enters the same class lock, so it cannot deadlock.
		return instance == null ? ServiceManager.create(App.getAppContext()) : instance;
	}

	/**
	 * 向NotificationService发送命令
	 */
	public void sendCommand(int cmdId) {
		Intent intent = new Intent(this.context, NotificationService.class);
		// Every command in this class travels this way: an Intent addressed to NotificationService
		// with the command id stored under "command.key".
		intent.putExtra("command.key", cmdId);
		this.context.startService(intent);
	}

	/**
	 * 向NotificationService发送命令
	 */
	public void sendCommand(int cmdId, Bundle bundle) {
		Intent intent = new Intent(this.context, NotificationService.class);
		intent.putExtra("command.key", cmdId);
		// putExtras merges the bundle's keys into the Intent, so a payload stored under
		// "command.param" sits beside the command id.
		intent.putExtras(bundle);
		// Unlike the one-argument overload, any exception from startService is printed and
		// swallowed here, so sendPacket and login callers get no failure signal.
		try {
			this.context.startService(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断NotificationService是否在后台运行
	 */
	private boolean isDDSellerServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (NotificationService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 停止NotificationService并退出
	 */
	public void stopServiceAndQuitIt() {
		Intent intent = new Intent(this.context, NotificationService.class);
		// Even though the method stops the service, it goes through startService with command 64
		// rather than calling stopService.
		intent.putExtra("command.key", 64);
		this.context.startService(intent);
	}

	/**
	 * 使用户进行自动登录
	 */
	public void autoLogin(Context context) {
		Intent intent = new Intent(context, NotificationService.class);
		// The 128 command is delivered only when the service is already running. The service is
		// stopped only when it was not running.
		if (this.isDDSellerServiceRunning(context)) {
			intent.putExtra("command.key", 128);
			context.startService(intent);
		} else {
			context.stopService(intent);
		}
	}

	public void sendPacket(BaseMessage message) {
		// A null message is ignored without error. Otherwise the message is stored under
		// "command.param" and sent as command 32, which putSerializable only accepts because
		// BaseMessage is Serializable.
		if (message != null) {
			Bundle args = new Bundle();
			args.putSerializable("command.param", message);
			sendCommand(32, args);
		}
	}

	public String aid() {
		// aid, owner and owneroriginally return an empty string while MyInfo.mMy is null, so
		// requests built before login carry empty account fields instead of throwing.
		return MyInfo.mMy == null ? "" : MyInfo.mMy.aid;
	}

	public String owner() {
		return MyInfo.mMy == null ? "" : MyInfo.mMy.pin;
	}

	public String owneroriginally() {
		return MyInfo.mMy == null ? "" : MyInfo.mMy.pinOrigailly;
	}

	/**
	 * 登录
	 */
	public boolean login(String pin, String pwd, String aid, int status, String svt) {
		boolean result = false;
		// The method returns false without sending anything when pin or pwd is null or empty; aid,
		// status and svt are not checked. A true result only means command 8 was handed to
		// sendCommand, not that the login succeeded.
		if (!TextUtils.isEmpty(pin) && !TextUtils.isEmpty(pwd)) {
			Bundle args = new Bundle();
			UserInfo ui = new UserInfo();

			ui.setPin(pin);
			ui.pwd = pwd;
			ui.aid = aid;
			ui.status = status;
			ui.svt = svt;

			args.putSerializable("command.param", ui);
			sendCommand(8, args);

			result = true;
		}

		return result;
	}

	public void cancelLogin() {
		sendCommand(16);
	}

	public void logout() {
		String pin = owner();
		// Nothing is sent when there is no current pin. Otherwise the out packet goes to the
		// service as command 32 before command 4 is issued, both as Intents to the same service.
		if (!TextUtils.isEmpty(pin)) {
			sendPacket(MessageFactory.createTcpUpOutMsg(pin, aid(), "4.1"));
			sendCommand(4);
		}
	}

	public BaseMessage createDraftMessage(String text, String pin, String aid, String cuid, String fromType) {
		// By position, the caller's pin fills the to slot, its aid fills gid and cuid fills app.
		// msgid and datetime are null, mid is 0, the state is 8 and mt is 1. The draft is only
		// returned and never sent.
		BaseMessage message = MessageFactory.createMessageChat("text", null, aid(), owner(), pin, aid, cuid, null, 0L, 8, text,
				1, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
		message.datetime = ServerTime.getServerTime();
		return message;
	}

	public BaseMessage sendMessageChat(String type, String msgid, String aid, String from, String to, String gid, String app, String datetime,
									   long mid, int msgStatus, String content, int mt, String url, String width, String height, String thumbnail, String path,
									   String fileType, String md5, String size, String name, String desc, String duration, String format, String title, String locationX,
									   String locationY, String label) {
		// The message is built and sent in one step, and the same object is returned to the
		// caller.
		BaseMessage message = MessageFactory.createMessageChat(type, msgid, aid, from, to, gid, app, datetime, mid, msgStatus, content,
				mt, url, width, height, thumbnail, path, fileType, md5, size, name, desc, duration, format, title, locationX, locationY, label);
		sendPacket(message);
		return message;
	}

	public BaseMessage sendMessageChatWithPid(String type, String msgid, String aid, String from, String to, String gid, String app, String datetime,
									   long mid, int msgStatus, String content, int mt, String url, String width, String height, String thumbnail, String path,
									   String fileType, String md5, String size, String name, String desc, String duration, String format, String title, String locationX,
									   String locationY, String label, long pid) {
		// This is identical to sendMessageChat except that pid is passed on to the factory.
		BaseMessage message = MessageFactory.createMessageChatWithPid(type, msgid, aid, from, to, gid, app, datetime, mid, msgStatus, content,
				mt, url, width, height, thumbnail, path, fileType, md5, size, name, desc, duration, format, title, locationX, locationY, label, pid);
		sendPacket(message);
		return message;
	}

	public BaseMessage sendWorkmateMessageChat(String type, String msgid, String aid, String from, String to, String gid, String app, String datetime,
											   long mid, int msgStatus, String content, String url, String width, String height,
											   String thumbnail, String path, String fileType, String md5, String size,
											   String name, String desc, String duration, String format, String title,
											   String locationX, String locationY, String label) {

		// Unlike the other chat senders, this variant takes no mt argument.
		BaseMessage message = MessageFactory.createWorkmateMessageChat(type, msgid, aid, from, to, gid, app, datetime, mid, msgStatus, content,
				url, width, height, thumbnail, path, fileType, md5, size, name, desc, duration, format, title, locationX, locationY, label);
		sendPacket(message);
		return message;
	}

	public void sendServerSystemTimeGet() {
		sendPacket(MessageFactory.createServerSystemTimeGet(aid(), owner()));
	}

	public void sendReadMsgNotifyPacket(ArrayList<msg_read_ack.BodyRead> bodys) {
		// createReadMsgNotifyPacket is split out so callers can build the read-notify packet
		// without sending it.
		sendPacket(this.createReadMsgNotifyPacket(bodys));
	}

	public BaseMessage createReadMsgNotifyPacket(ArrayList<msg_read_ack.BodyRead> bodys) {
		return MessageFactory.createReadMsgNotify(aid(), owner(), bodys);
	}

	public void sendTransferUser(String product, String toPin, String toAid, String cuid, String contact, String fromVendorId, String fromVendorAid) {
		BaseMessage message = MessageFactory.createTransferUser(product, toPin, toAid, cuid, contact, fromVendorId, fromVendorAid);
		sendPacket(message);
	}

	public void sendTransferGroup(String fromApp, String fromAid, String fromPin, String fromMobile, String toPin, String toMobile, String cuid, String app, String msg) {
		BaseMessage message = MessageFactory.createTransferGroup(fromApp, fromAid, fromPin, fromMobile, toPin, toMobile, cuid, app, msg);
		sendPacket(message);
	}

	public String sendWaiterStatusSwitch(String aid, String pin, int status) {
		// This and the following sender return only the id of the message they sent, not the
		// message itself.
		BaseMessage message = MessageFactory.createWaiterStatusSwitch(aid, pin, status);
		sendPacket(message);
		return message.id;
	}

	public String sendPushIntoBlacklist(String aid, String pin, String customerPin, String customerNickname) {
		BaseMessage message = MessageFactory.createPushIntoBlacklist(aid, pin, customerPin, customerNickname);
		sendPacket(message);
		return message.id;
	}

	public String sendPushUnread() {
		BaseMessage message = MessageFactory.createPushUnread(aid(), owner());
		sendPacket(message);
		return message.id;
	}

	public BaseMessage sendOrgNewRequest(String orgCode, String lastType, String lastOrder) {
		BaseMessage message = MessageFactory.createOrgNew(aid(), owner(), orgCode, lastType, lastOrder);
		sendPacket(message);
		return message;
	}

	public BaseMessage send_all_black_list_request(String pin) {
		BaseMessage message = MessageFactory.create_all_black_list(aid(), owner());
		sendPacket(message);
		return message;
	}

	public BaseMessage sendRemoveFromBlackList(String customerPin, String customerNickname) {
		BaseMessage message = MessageFactory.createRemoveFromBlacklist(aid(), owner(), customerPin, customerNickname);
		sendPacket(message);
		return message;
	}

	public BaseMessage sendStatusSub(String pin, ArrayList<status_sub.Body> bodys) {
		String aid = this.aid();
		// The message is always built and returned, but it is sent only when aid() is non-empty.
		// Before login, or with an empty aid, the caller gets a message that was never sent.
		BaseMessage message = MessageFactory.createStatusSub(aid, pin, bodys);
		if (!TextUtils.isEmpty(aid)) {
			this.sendPacket(message);
		}

		return message;
	}

	public BaseMessage sendGetCard(ArrayList<get_card.Body> bodys) {
		BaseMessage message = MessageFactory.createGetCardMsg(aid(), owner(), bodys);
		sendPacket(message);
		return message;
	}

	public BaseMessage sendGetCustomerStarredFlag(ArrayList<get_customer_starred_flag.Body> bodys) {
		BaseMessage message = MessageFactory.create_get_customer_starred_flag(aid(), owner(), bodys);
		sendPacket(message);
		return message;
	}

	public BaseMessage sendSetCustomerStarredFlag(set_customer_starred_flag.Body body) {
		BaseMessage message = MessageFactory.create_set_customer_starred_flag(aid(), owner(), body);
		sendPacket(message);
		return message;
	}

	public BaseMessage sendGetUserInfo() {
		BaseMessage message = MessageFactory.createGetUserInfo(aid(), owner());
		sendPacket(message);
		return message;
	}

	public BaseMessage sendGetWaiterInfo() {
		BaseMessage message = MessageFactory.createGetWaiterInfo(aid(), owner());
		sendPacket(message);
		return message;
	}

	public BaseMessage sendGetShopToken() {
		BaseMessage message = MessageFactory.createGetShopToken(aid(), owner());
		sendPacket(message);
		return message;
	}

	public BaseMessage sendQRContent(String content) {
		// The QR and report requests fill the pin slot with owneroriginally(), which reads
		// pinOrigailly, rather than owner().
		BaseMessage message = MessageFactory.createQRContent(aid(), owneroriginally(), content);
		sendPacket(message);
		return message;
	}

	public BaseMessage sendQRLogin(String content) {
		BaseMessage message = MessageFactory.createQRLogin(aid(), owneroriginally(), content);
		sendPacket(message);
		return message;
	}

	/**
	 * 投诉用户
	 */
	public BaseMessage sendUserReport(String buyer_pin) {
		BaseMessage message = MessageFactory.createUserReport(aid(), owneroriginally(), 0, buyer_pin);
		sendPacket(message);
		return message;
	}

	/**
	 * 发送用户状态列表
	 */
	public BaseMessage sendStatus(ArrayList<status.Body> bodys) {
		BaseMessage message = MessageFactory.createStatus(aid(), owner(), bodys);
		sendPacket(message);
		return message;
	}

	/*
	 * 搜索
	 */
	public BaseMessage sendSearch(String keyword, long lastCode) {
		BaseMessage message = MessageFactory.createSearch(aid(), owner(), keyword, lastCode);
		sendPacket(message);
		return message;
	}

	/**
	 * 请求会话记录
	 */
	public BaseMessage sendChatSessionLog(boolean isShow) {
		BaseMessage message = MessageFactory.createChatSessionLog(aid(), owner(), isShow);
		sendPacket(message);
		return message;
	}

	/**
	 * 获取系统参数
	 */
	public BaseMessage sendGetSysSettingMsg(String dateTime) {
		BaseMessage message = MessageFactory.createGetSysSettingMessage(aid(), owner(), dateTime);
		sendPacket(message);
		return message;
	}

	public String sendInviteEvaluate(String cuid, String app, String toPin) {
		BaseMessage message = MessageFactory.createEvaluateRequest(aid(), owner(), app, toPin, cuid);
		sendPacket(message);
		return message.id;
	}

	public String sendChatGetTransferGroup(String cuid, String app) {
		BaseMessage message = MessageFactory.createGetTransferGroup(aid(), owner(), app, cuid);
		sendPacket(message);
		return message.id;
	}

	public String sendChatGetOverShopTransferGroup(String cuid, String app) {
		BaseMessage message = MessageFactory.createGetOverShopTransfeGrouprMessage(aid(), owner());
		sendPacket(message);
		return message.id;
	}

	public BaseMessage sendGetNoticeType(String langVersion) {
		BaseMessage message = MessageFactory.createGetNoticeType(aid(), owner(), langVersion);
		sendPacket(message);
		return message;
	}
}
