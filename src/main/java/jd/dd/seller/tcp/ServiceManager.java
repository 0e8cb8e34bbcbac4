package jd.dd.seller.tcp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jd.dd.seller.AppConfig;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.MessageFactory;
import jd.dd.seller.tcp.protocol.down.msg_read_ack;
import jd.dd.seller.tcp.protocol.up.status_sub;

/**
 * 服务管理类:用于操作service
 * 
 * 此类设计为单例模式
 */
public final class ServiceManager {
	private static ServiceManager instance = null;
	Context context = null;

	/**
	 * 构造函数
	 * 
	 * @param _context
	 *            上下文
	 */
	public ServiceManager(Context _context) {
		this.context = _context;
		// The public constructor also overwrites the shared instance, so calling it directly
		// replaces the singleton that create() and getInstance() hand out.
		instance = this;
	}

	/**
	 * 创建服务管理类
	 * 
	 * @param _context
	 *            上下文
	 * @return ServiceManager
	 */
	public synchronized static ServiceManager create(Context _context) {
		if (instance == null) {
			instance = new ServiceManager(_context);
		}

		return instance;
	}

	/**
	 * Not synchronized, so a clear racing with getInstance() may leave either a fresh instance or
	 * null; the next getInstance() rebuilds it from the application context.
	 */
	public static void clear() {
		instance = null;
	}

	/**
	 * 获得一个实例对象
	 * 
	 * @return ServiceManager
	 */
	public synchronized static ServiceManager getInstance() {
		if (instance == null) {
			// Falls back to the application context, so a lazily built manager never holds an
			// activity context.
			instance = ServiceManager.create(AppConfig.getInst().mAppContext);
		}

		return instance;
	}

	/**
	 * 发起一个指令请求，启动服务
	 * 
	 * @param p_command
	 *            指令ID
	 * @return void
	 */
	public void sendCommand(int p_command) {
		// Every command travels as an Intent extra to NotificationService; startService delivers
		// it whether or not the service is already running.
		Intent serviceIntent = new Intent(this.context, NotificationService.class);
		serviceIntent.putExtra(TcpConstant.SERVICE_COMMAND_KEY, p_command);
		this.context.startService(serviceIntent);
	}

	/**
	 * 发起指令请求
	 * 
	 * @param p_command
	 *            指令ID
	 * @param p_params
	 *            发生指令参数
	 * @return void
	 */
	public void sendCommand(int p_command, Bundle p_params) {
		Intent serviceIntent = new Intent(this.context, NotificationService.class);
		serviceIntent.putExtra(TcpConstant.SERVICE_COMMAND_KEY, p_command);
		// The bundle's keys are merged after the command key, so a bundle holding
		// SERVICE_COMMAND_KEY would replace the command. A null bundle throws here.
		serviceIntent.putExtras(p_params);
		this.context.startService(serviceIntent);
	}

	private boolean isTimLineServiceRunning(Context c) {
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service and matches by class name; on an empty list the service
		// counts as not running.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : list) {
			if (NotificationService.class.getName().equals(info.service.getClassName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 停止服务并结束它
	 * 
	 * @param context
	 *            上下文
	 * @return void
	 */
	public void stopServiceAndQuitIt(Context context) {
		final Intent serviceIntent = new Intent(context, NotificationService.class);

		// When the service runs, the stop-self command is delivered first so it can shut down its
		// connection, then stopService is issued; the final stopService repeats this whether or
		// not it was running.
		if (isTimLineServiceRunning(context)) {
			serviceIntent.putExtra(TcpConstant.SERVICE_COMMAND_KEY, TcpConstant.SERVICE_COMMAND_STOPSELF);
			context.startService(serviceIntent);
			context.stopService(serviceIntent);
		}
		context.stopService(serviceIntent);
	}

	/**
	 * 重新登录
	 * 
	 * @param context
	 *            上下文
	 * @return void
	 */
	public void autoLogin(Context context) {

		Intent serviceIntent = new Intent(context, NotificationService.class);

		// The relogin command goes only to a running service, which is left running to carry it
		// out; a service that is not running is stopped.
		if (isTimLineServiceRunning(context)) {
			serviceIntent.putExtra(TcpConstant.SERVICE_COMMAND_KEY, TcpConstant.SERVICE_COMMAND_RELOGIN);

			context.startService(serviceIntent);
		} else {
			context.stopService(serviceIntent);
		}
	}

	/**
	 * 强制登出
	 * 
	 * @param p_param
	 *            p_param
	 * 
	 * @return void
	 */
	public void fouceLogout(Context context, String p_param) {
		final Intent serviceIntent = new Intent(context, NotificationService.class);
		serviceIntent.putExtra(TcpConstant.SERVICE_COMMAND_KEY, TcpConstant.SERVICE_COMMAND_FOUCE_LOGOUT);
		serviceIntent.putExtra(TcpConstant.SERVICE_COMMAND_PARAM_KEY, p_param);
		// Unlike the two methods above, this always starts the service with the command, even when
		// it is not running.
		context.startService(serviceIntent);
	}

	/**
	 * 发送数据包
	 * 
	 * @param p_packet
	 *            tcp数据包对象
	 * @return void
	 */
	public void sendPacket(BaseMessage p_packet) {
		// A null packet is dropped silently; callers that return bm.id still get the id from their
		// own message.
		if ((null == p_packet)) {
			return;
		}

		Bundle bundle = new Bundle();
		// The packet must be Serializable to travel in the Intent bundle to the service.
		bundle.putSerializable(TcpConstant.SERVICE_COMMAND_PARAM_KEY, p_packet);
		sendCommand(TcpConstant.SERVICE_COMMAND_SEND_PACKET, bundle);
	}

	/**
	 * 登录
	 * 
	 * @param p_account
	 *            用户名
	 * @param p_password
	 *            密码
	 * @param p_presence
	 *            在线状态
	 * @return boolean
	 */
	public boolean login(String p_account, String p_password, int p_presence) {
		// Empty or null account or password returns false and sends nothing; true means only that
		// the login command was queued, not that login succeeded.
		if (TextUtils.isEmpty(p_account) || TextUtils.isEmpty(p_password)) {
			return false;
		}

		Bundle bundle = new Bundle(); // 设置登录参数
		UserInfo my = new UserInfo();
		my.pin = p_account;
		my.pwd = p_password;
		my.presence = p_presence;
		bundle.putSerializable(TcpConstant.SERVICE_COMMAND_PARAM_KEY, my);
		// 发起登录请求
		sendCommand(TcpConstant.SERVICE_COMMAND_LOGIN, bundle);

		return true;
	}

	/**
	 * 取消登录
	 * 
	 * 
	 * @return void
	 */
	public void cancelLogin() {
		sendCommand(TcpConstant.SERVICE_COMMAND_CANCEL_LOGIN);
	}

	/**
	 * 退出登录
	 * 
	 * 
	 * @return void
	 */
	public void logout() {
		// 发送登出消息
		BaseMessage msgOnlineStatusNotify = MessageFactory.createTcpUpOutMsg(AppConfig.getInst().mMy.pin, AppConfig.getInst().mMy.aid,
				TcpConstant.TCP_PROTOCOL_VERSION);
		// The sign-out packet is queued before the logout command, so the service receives it
		// first while the connection is still up.
		sendPacket(msgOnlineStatusNotify);
		// 停止服务
		sendCommand(TcpConstant.SERVICE_COMMAND_LOGOUT);
	}

	/**
	 * 创建聊天消息草稿
	 * 
	 * @param p_content
	 *            消息内容
	 * @param to
	 *            消息接收者
	 * @param gid
	 *            群ID
	 * @param groupKind
	 *            群类型
	 * @return BaseMessage
	 */
	public BaseMessage createDraftMessage(String p_content, String to, String gid, String groupKind) {
		// A draft is created but never sent; its time comes from the server-synchronized clock
		// rather than the device clock.
		final BaseMessage bm = MessageFactory.createMessageChat(null, AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin, to, gid, p_content,
				TcpConstant.MSG_KIND_TEXT, null, 0, 0, 8, null, null);
		// 获取一个当前系统时间
		bm.datetime = AppConfig.getInst().getSynchronizedTime();
		return bm;
	}

	/**
	 * 发送聊天消息
	 * 
	 * @param msgid
	 *            消息ID
	 * @param to
	 *            消息接收者
	 * @param gid
	 *            群ID
	 * @param p_content
	 *            消息内容
	 * @return BaseMessage
	 */
	public BaseMessage sendMessageChat(String msgid, String to, String gid, String p_content, int bodyType, int duration, String datetime, int status,
			String local, String thumbLocal) {
		final BaseMessage bm = MessageFactory.createMessageChat(msgid, AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin, to, gid, p_content, bodyType,
				datetime, 0, duration, status, local, thumbLocal);

		// 开始发送聊天消息
		sendPacket(bm);

		return bm;
	}

	/**
	 * 发送同事聊天消息
	 * 
	 * @return BaseMessage
	 */
	public BaseMessage sendWorkmateMessageChat(String msgid, String to, String gid, String p_content, int bodyType, int duration, String datetime,
			int status, String local, String thumbLocal) {
		final BaseMessage bm = MessageFactory.createWorkmateMessageChat(msgid, AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin, to, gid, p_content,
				bodyType, datetime, duration, status, 0L, local, thumbLocal);
		sendPacket(bm);
		return bm;
	}

	/**
	 * 创建图片聊天消息
	 * 
	 * @return BaseMessage
	 */
	public BaseMessage createImageChat(String msgid, String to, String gid, String p_content, int bodyType, int duration, String datetime, int status,
			String local, String thumbLocal) {
		// Unlike createWorkMateImageChat, duration and 0L sit in different argument slots here;
		// keep the positions when editing either call.
		final BaseMessage bm = MessageFactory.createMessageChat(msgid, AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin, to, gid, p_content, bodyType,
				datetime, duration, 0L, status, local, thumbLocal);
		return bm;
	}

	/**
	 * 创建同事图片聊天消息
	 * 
	 * @return BaseMessage
	 */
	public BaseMessage createWorkMateImageChat(String msgid, String to, String gid, String p_content, int bodyType, int duration, String datetime,
			int status, String local, String thumbLocal) {
		final BaseMessage bm = MessageFactory.createWorkmateMessageChat(msgid, AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin, to, gid, p_content,
				bodyType, datetime, duration, status, 0L, local, thumbLocal);
		return bm;
	}

	/**
	 * 获取服务器时间
	 * 
	 * @return void
	 */
	public void sendServerSystemTimeGet() {
		BaseMessage bm = MessageFactory.createServerSystemTimeGet(AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin);
		sendPacket(bm);
	}

	/**
	 * 发送已读通知
	 * 
	 * @param mids
	 *            已读通知消息ID
	 * @return void
	 */
	public void sendReadMsgNotifyPacket(ArrayList<msg_read_ack.BodyRead> mids) {
		final BaseMessage baseMessage = createReadMsgNotifyPacket(mids);
		sendPacket(baseMessage);
	}

	/**
	 * create已读通知数据包
	 * 
	 * @param mids
	 *            已读通知消息ID
	 * @return BaseMessage
	 */
	public BaseMessage createReadMsgNotifyPacket(ArrayList<msg_read_ack.BodyRead> mids) {
		return MessageFactory.createReadMsgNotify(AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin, mids);
	}

	/**
	 * 离线消息同步请求
	 * 
	 * @param from
	 *            消息发送方用户名
	 * @param gid
	 *            群ID
	 * @param mid
	 *            消息ID
	 * @return void
	 */
	public void sendSyncMessageGet(String from, String gid, int mid) {
		BaseMessage baseMessage = MessageFactory.createMessageGet(AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin, from, gid, mid);
		sendPacket(baseMessage);
	}

	/**
	 * 转移用户请求
	 * 
	 * @param aid
	 *            应用ID：为了区分不同的业务号
	 * @param from
	 *            消息发送方用户名
	 * @param to
	 *            接收转接的用户名
	 * @return void
	 */
	public void sendTransferUser(String aid, String from, String to, long pid, String webpin, String toserverpin, String reason) {
		BaseMessage bm = MessageFactory.createTransferUser(aid, from, to, pid, webpin, toserverpin, reason);
		sendPacket(bm);
	}

	/**
	 * 切换客服状态
	 * 
	 * @param aid
	 *            应用ID：为了区分不同的业务号
	 * @param pin
	 *            消息发送方用户名
	 * @param status
	 *            状态值
	 * @return 消息ID
	 */
	public String sendWaiterStatusSwitch(String aid, String pin, int status) {
		BaseMessage bm = MessageFactory.createWaiterStatusSwitch(aid, pin, status);
		sendPacket(bm);
		return bm.id;
	}

	/**
	 * 列入黑名单
	 * 
	 * @param aid
	 *            应用ID：为了区分不同的业务号
	 * @param pin
	 *            消息发送方用户名
	 * @param userpin
	 *            客户pin
	 * @param n
	 *            客户nickname
	 * @return 消息ID
	 */
	public String sendPushIntoBlacklist(String aid, String pin, String userpin, String n) {
		BaseMessage bm = MessageFactory.createPushIntoBlacklist(aid, pin, userpin, n);
		sendPacket(bm);
		return bm.id;
	}

	/**
	 * 评价请求
	 * 
	 * @param cpid
	 *            评价接收方
	 * @param text
	 *            文字评价
	 * @return 消息ID
	 */
	public String sendEvaluateRequest(String cpid, String text) {
		// cpid is passed twice, once as the receiver and again as the last argument.
		BaseMessage bm = MessageFactory.createEvaluateRequest(AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin, cpid, text, cpid);
		sendPacket(bm);
		return bm.id;
	}

	/**
	 * 未接消息推送请求
	 * 
	 * @return 消息ID
	 */
	public String sendPushUnread() {
		BaseMessage bm = MessageFactory.createPushUnread(AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin);
		sendPacket(bm);
		return bm.id;
	}

	/**
	 * org_request
	 * 
	 * @return BaseMessage
	 */
	public BaseMessage sendOrgRequest(String p_from) {
		// p_from is not used; the sender is always the current user's pin.
		BaseMessage bm = MessageFactory.createOrg(AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin);
		sendPacket(bm);
		return bm;
	}

	/**
	 * 获取全部黑名单
	 * 
	 * @return BaseMessage
	 */
	public BaseMessage send_all_black_list_request(String p_from) {
		BaseMessage bm = MessageFactory.create_all_black_list(AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin);
		sendPacket(bm);
		return bm;
	}

	/**
	 * 状态变化消息订阅
	 * 
	 * @return BaseMessage
	 */
	public BaseMessage sendStatusSub(String p_from, ArrayList<status_sub.Body> list) {
		// Here p_from is used as the sender instead of the current user's pin.
		BaseMessage bm = MessageFactory.createStatusSub(AppConfig.getInst().mMy.aid, p_from, list);
		sendPacket(bm);
		return bm;
	}
}
