/*
 * Implements the seller-side TCP core on top of AbstractCoreModel. It sets framing and heartbeat
 * timing, converts messages to and from strings through MessageFactory, and authenticates by
 * registering a packet collector, sending an auth packet and waiting for the reply. Incoming
 * chat-type packets are queued in mUtilsIncomePacket and saved by processIncomeMsg in a single
 * database transaction. Image messages are held there until Glide has fetched their thumbnail and
 * notifyActionWasEnd wakes the receiver. Presence, status-subscription, read-ack and session-log
 * packets are collected as global messages and applied in batches by processIncomeGlobalMsg. The
 * timeout hooks decide whether a packet is resent, queued for resend, reported as failed, or
 * triggers a core restart.
 */
package jd.cdyjy.jimcore.tcp;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.tcp.core.AbstractCoreModel;
import jd.cdyjy.jimcore.core.tcp.core.ExBroadcast;
import jd.cdyjy.jimcore.core.tcp.core.ICoreContext;
import jd.cdyjy.jimcore.core.tcp.core.IPacketFilter;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.core.tcp.core.PacketCollector;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;
import jd.cdyjy.jimcore.core.utils.NetworkUtils;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;
import jd.cdyjy.jimcore.http.protocol.TCrashLog;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.down.auth_result;
import jd.cdyjy.jimcore.tcp.protocol.down.broadcast;
import jd.cdyjy.jimcore.tcp.protocol.down.down_chat_session_log;
import jd.cdyjy.jimcore.tcp.protocol.down.down_server_msg;
import jd.cdyjy.jimcore.tcp.protocol.down.down_status_sub;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.cdyjy.jimcore.tcp.protocol.down.msg_read_ack;
import jd.cdyjy.jimcore.tcp.protocol.up.auth;
import jd.cdyjy.jimcore.tcp.protocol.up.get_card;
import jd.cdyjy.jimcore.tools.BinderProxyService;
import jd.cdyjy.jimcore.tools.CollectionUtils;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.cdyjy.jimcore.tools.CoreStatusUtils;
import jd.cdyjy.jimcore.tools.ErpInfoGet;
import jd.cdyjy.jimcore.tools.GlobalUtils;

/**
 * 客服端TCP协议内核实现类
 */
public class CoreModelSeller extends AbstractCoreModel {
    /**
     * 在线状态批量同步时每批的最大数量
     */
    private static final int MAX_PACKET = 30;

    private final String TAG = CoreModelSeller.class.getSimpleName();
    /**
     * Both processors are created in init and receive this model; processSendPacket and
     * processReceivedPacket cast every packet to BaseMessage before handing it over.
     */
    RecvProcesser mReceivedProcessor;
    SendProcesser mSendProcessor;

    /**
     * Bound to the main looper, so every Glide request posted by downloadThumbnail starts on the
     * main thread whatever thread calls it.
     */
    static Handler sGlideHandler = new Handler(Looper.getMainLooper());

    /**
     * 带参的构造函数
     */
    public CoreModelSeller(ICoreContext coreContext) {
        super(coreContext);
        // Runs after the super constructor, so the values it assigns to the inherited framing
        // fields and the shared timing constants are the ones in force once construction returns.
        init();
    }

    /**
     * 私有的初始化方法
     */
    private void init() {
        CHARSET = "utf-8";
        BUFFER_SIZE = 4096;
        PACKET_BEGIN = 0;
        PACKET_END = 10;

        mReceivedProcessor = new RecvProcesser(this);
        mSendProcessor = new SendProcesser(this);


        // These NetworkConstantEvn values are static, so they apply process-wide: heartbeat every
        // 30000 ms, receive timeout 90000 ms and socket timeout 60000 ms.
        NetworkConstantEvn.HEARTBEAT_INTERVAL_SEND = 30 * 1000;
        // RECEIVED_PACKET_TIMEOUT为心跳发送间隔的3倍
        NetworkConstantEvn.RECEIVED_PACKET_TIMEOUT = NetworkConstantEvn.HEARTBEAT_INTERVAL_SEND * 3;
        // Two heartbeat intervals (2 × 30000 = 60000 ms), which is shorter than the 90000 ms
        // receive timeout set just above.
        NetworkConstantEvn.TCP_SOCKET_SO_TIMEOUT = 2 * NetworkConstantEvn.HEARTBEAT_INTERVAL_SEND;

        TcpConstant.DO_ACTION_REQUEST_TRACKER = true;
    }

    @Override
    public BaseMessage castToLocalObject(String recvByteString) {
        return MessageFactory.toSocketMessage(recvByteString);
    }

    @Override
    public String castToSocketStream(Object msg) {
        return MessageFactory.toJson(msg);
    }

    @Override
    public BaseMessage createHeartbeatObject(UserInfo uInfo) {
        // When uInfo is null, null is returned and the cached mHeartbeatObject is left unchanged;
        // otherwise the new packet also replaces the cache.
        BaseMessage hbPacket = null;
        if (uInfo != null) {
            hbPacket = MessageFactory.createHeartbeatMsg(
                    uInfo.aid,
                    uInfo.pin

            );
            mHeartbeatObject = hbPacket;
        }

        return hbPacket;
    }

    @Override
    public Object getHeartbeatObject() {
        // Builds the heartbeat lazily from the global MyInfo.mMy; while that is null, the result
        // stays null and every call tries again.
        if (mHeartbeatObject == null) {
            UserInfo uInfo = MyInfo.mMy;
            mHeartbeatObject = createHeartbeatObject(uInfo);
        }
        return mHeartbeatObject;
    }

    @Override
    public void processSendPacket(Object obj) {
        // Any object that is not a BaseMessage fails here with a ClassCastException before
        // reaching the processor.
        mSendProcessor.processPacket((BaseMessage) obj);
    }

    @Override
    public void processReceivedPacket(Object obj) {
        mReceivedProcessor.processPacket((BaseMessage) obj);
    }

    @Override
    public boolean doActionCheckAuthResult(UserInfo userInfo, Object resultPacket) {
        boolean bIsSuccess = false;

        // Only an auth_result counts as success; any other packet, such as a failure accepted by
        // the collector in doActionAuth, returns false and leaves userInfo untouched.
        if (resultPacket instanceof auth_result) {
            auth_result down_obj = (auth_result) resultPacket;
            userInfo.aid = down_obj.aid;
            // Reads the pin from the packet's "to" part, so an auth_result without it throws here;
            // the waiter fields are copied only when a body is present.
            userInfo.setPin(down_obj.to.pin);
            if (down_obj.body != null) {
                userInfo.waiterLevel = down_obj.body.waiterLevel;
                userInfo.waiterType = down_obj.body.waiterType;
            }
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    @Override
    public Object doActionAuth(UserInfo userInfo, int timeout) throws InterruptedException {
        BaseMessage resultPacket = null;

        String aid = userInfo.aid;

        // Any network class not listed below keeps the default "internet"; for example
        // "ACCESS_TYPE_3G" becomes "3G".
        String networkType = NetworkUtils.getNetworkClass(App.getAppContext());
        String netType = "internet";
        if (networkType.equals("ACCESS_TYPE_WIFI")) {
            netType = "wifi";
        } else if (networkType.equals("ACCESS_TYPE_2G")) {
            netType = "2G";
        } else if (networkType.equals("ACCESS_TYPE_3G")) {
            netType = "3G";
        } else if (networkType.equals("ACCESS_TYPE_4G")) {
            netType = "4G";
        }
        auth packetAuth = (auth) MessageFactory.createTcpUpAuthMsg(
                aid,
                userInfo.pin,
                userInfo.pwd,
                userInfo.status,
                null,
                netType,
                TelephoneUtils.getVersionName(mCoreContext.getContext()),
                userInfo.svt,
                userInfo.loginToken);

        // The collector is registered before the auth packet is sent, so a fast reply cannot
        // arrive before anything is listening for it. It accepts an auth_result, or a failure
        // whose body type is "auth".
        PacketCollector collector = mCoreContext.createPacketCollector(new IPacketFilter() {
            @Override
            public boolean accept(Object packet) {
                BaseMessage messagePacket = (BaseMessage) packet;
                if (messagePacket.type.equals("auth_result")) {
                    return true;
                } else if (messagePacket.type.equals("failure")) {
                    if (packet instanceof failure) {
                        failure msg = (failure) packet;
                        if (msg.body != null) {
                            if (msg.body.type.equals("auth")) {
                                return true;
                            }
                        }
                    }
                } else if (messagePacket.type.equals("server_msg")) {
                    if (packet instanceof down_server_msg) {
                        down_server_msg msg = (down_server_msg) packet;
                        if (msg.type.equals("auth")) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });


        // MyInfo.mMy is replaced with this userInfo before sending, so code that reads the global
        // user during the handshake already sees the new account.
        if (collector != null) {
            MyInfo.mMy = userInfo;
            mCoreContext.sendPacket(packetAuth);
            // Blocks for up to timeout waiting for the first accepted packet; on timeout the
            // result is null.
            resultPacket = (BaseMessage) collector.nextResult(timeout);
            // Stop queuing results
            collector.cancel();
        }

        // Null when no collector could be created or no accepted packet arrived in time; otherwise
        // the auth_result or failure packet.
        return resultPacket;
    }

    /**
     * 是否检查等待后下载图片
     */
    @Override
    public boolean checkWaitForAction(Object obj) {
        TbChatMessages msg = (TbChatMessages) obj;
        // True only for image messages that carry a thumbnail URL; other messages are saved
        // without waiting.
        return CoreCommonUtils.isImageMsg(msg) && !TextUtils.isEmpty(msg.thumbnail_url);
    }

    /**
     * 开始下载，等待
     */
    @Override
    public void doWaitForAction(Object obj) {
        final TbChatMessages msg = (TbChatMessages) obj;
        // Setting waitForAction makes processIncomeMsg park this message in its wait collector
        // until waitForActionState reaches 3.
        msg.waitForAction = true;
        if (CoreCommonUtils.isImageMsg(msg)) {
            SimpleTarget simpleTarget = new SimpleTarget() {

                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    if (resource != null) {
                        // Glide's downloadOnly delivers the cached file, so its absolute path
                        // becomes the thumbnail path used for sizing.
                        msg.ThumbnailPath = ((File) resource).getAbsolutePath();
                        notifyActionWasEnd(msg);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // A failed download still ends the wait, so the message is saved without a
                    // ThumbnailPath instead of staying parked.
                    notifyActionWasEnd(msg);
                }
            };

            downloadThumbnail(msg, simpleTarget);
        } else {
            // Non-image messages end the wait at once, without any download.
            notifyActionWasEnd(msg);
        }
    }

    /**
     * 并行等待的事件执行完成，通知接收消息线程继续收集消息
     */
    private void notifyActionWasEnd(TbChatMessages waitActionMsg) {
        // The state and the computed image size are set before notifyStart, so the woken receiver
        // thread sees the finished message. State 3 is the value isWaitForActionEnd and
        // processIncomeMsg test for.
        waitActionMsg.waitForActionState = 3;
        CoreCommonUtils.computerImageViewSize(waitActionMsg); // 计算图片宽高
        mUtilsIncomePacket.notifyStart();
    }

    /**
     * 等待并的时间是否处理完成
     */
    @Override
    public boolean isWaitForActionEnd(Object obj) {
        return 3 == ((TbChatMessages) obj).waitForActionState;
    }

    /**
     * 消息类型：
     * 聊天类消息返回1，其它消息返回2
     */
    @Override
    public int incomeMsgType(String type) {
        // Five chat-like types return 1 and are queued per message; everything else, for example
        // "broadcast", returns 2.
        if (type.equals("chat_message") || type.equals("staff_message") || type.equals("leave_msg") ||
                type.equals("chat_leave_msg") || type.equals("send_sts_msg")) {
            return 1;
        }
        return 2;

    }

    @Override
    public void putIncomeMsg(String type, Object packet) {
        int nMsgType = incomeMsgType(type);

        if (1 == nMsgType) {
            // Chat-type packets go straight into the income queue that processIncomeMsg later
            // drains.
            mUtilsIncomePacket.putMsg(type, packet);
        } else {

            if (type.equals("broadcast")) {
                broadcast entity = (broadcast) packet;
                if (entity.body != null) {
                    broadcast.Body body = entity.body;
                    if (!TextUtils.isEmpty(body.pin)) {
                        // The pin is lowercased before it is compared with the user's own pin and
                        // stored in the status. If pin is null, the own-pin comparison that
                        // follows is skipped.
                        body.pin = body.pin.toLowerCase();
                    }
                    // Needs MyInfo.mMy to be set. A broadcast about the user's own pin updates the
                    // PC-online flag (ct 1 means true, any other value false) and the stored user
                    // status.
                    if (body.pin != null && body.pin.equalsIgnoreCase(MyInfo.mMy.pin)) {
                        if (body.ct == 1) {
                            GlobalUtils.mIsPcOnline = true;
                        } else {
                            GlobalUtils.mIsPcOnline = false;
                        }
                        DbHelper.updateUserStatus(body.waiterStatus);
                    }
                    // Presence entries are recorded only when ec is 1, and this applies to any
                    // pin, the user's own included.
                    if (1 == body.ec) {
                        CoreStatusUtils.LocalStatus localStatus = new CoreStatusUtils.LocalStatus();
                        localStatus.app = body.app;
                        localStatus.pin = body.pin;
                        localStatus.app_pin = CoreCommonUtils.formatAppPin(localStatus.pin, localStatus.app);
                        // If inf is not a number, parseInt throws; status keeps its default and ct
                        // is not copied, because the ct assignment comes after the parse.
                        try {
                            localStatus.status = Integer.parseInt(body.inf);
                            localStatus.ct = body.ct;
                        } catch (Exception e) {
                        }

                        // Appends to the list already stored under this type, so several
                        // broadcasts arriving before the next flush accumulate in one list of
                        // initial capacity 200.
                        List<CoreStatusUtils.LocalStatus> msgEntity = (List<CoreStatusUtils.LocalStatus>) mUtilsIncomePacket.getGlobalMsg(type);
                        if (msgEntity == null) {
                            msgEntity = new ArrayList<CoreStatusUtils.LocalStatus>(200);
                        }
                        msgEntity.add(localStatus);
                        mUtilsIncomePacket.putMsg(type, msgEntity);
                    }
                }
            } else if ("status_sub".equals(type)) {

                if (packet instanceof down_status_sub) {
                    down_status_sub downMsg = (down_status_sub) packet;
                    if (downMsg != null && downMsg.body != null && !downMsg.body.isEmpty()) {
                        // Each item becomes one LocalStatus, using uid as the pin; the list is
                        // fetched, extended and stored again for every item.
                        for (down_status_sub.status_sub_item item : downMsg.body) {
                            CoreStatusUtils.LocalStatus localStatus = new CoreStatusUtils.LocalStatus();
                            localStatus.app = item.app;
                            localStatus.pin = item.uid;
                            localStatus.app_pin = CoreCommonUtils.formatAppPin(localStatus.pin, localStatus.app);
                            try {
                                localStatus.status = Integer.parseInt(item.inf);
                                localStatus.ct = item.ct;
                            } catch (Exception e) {
                            }

                            List<CoreStatusUtils.LocalStatus> msgEntity = (List<CoreStatusUtils.LocalStatus>) mUtilsIncomePacket.getGlobalMsg(type);
                            if (msgEntity == null) {
                                msgEntity = new ArrayList<CoreStatusUtils.LocalStatus>(200);
                            }

                            msgEntity.add(localStatus);
                            mUtilsIncomePacket.putMsg(type, msgEntity);
                        }

                    }
                }

            } else if ("msg_read_ack".equals(type)) {

                msg_read_ack entity = (msg_read_ack) packet;
                if (entity.body != null) {
                    // The read-ack body is stored under its type; processIncomeGlobalMsg later
                    // reads this value as a map of BodyRead by key.
                    mUtilsIncomePacket.putMsg(type, entity.body);
                }
            } else if ("chat_session_log".equals(type)) {
                if (packet instanceof down_chat_session_log) {
                    down_chat_session_log result = (down_chat_session_log) packet;
                    if (result != null && result.bodys != null && result.bodys.size() > 0) {
                        ArrayList<TbChatMessages> tbChatMessagesList = new ArrayList<>();
                        TbChatMessages msg;
                        String crtPin = MyInfo.mMy.pin;
                        // Keeps only entries that have a message, were not sent by the current
                        // user, are not addressed to the "im.customer" app, and whose converted
                        // message has a positive mid. item.pin must be non-null for the
                        // comparison.
                        for (down_chat_session_log.Body item : result.bodys) {
                            if (item.msg != null) {
                                if (!item.pin.equals(crtPin)) {
                                    if (!CoreCommonUtils.isMsgToHasApp(item.msg, "im.customer")) {
                                        msg = item.msg.fillSessionLogColumn();
                                        if (msg != null && msg.mid > 0) {
                                            tbChatMessagesList.add(msg);
                                        }
                                    }
                                }
                            }
                        }
                        // The list is stored even when filtering left it empty;
                        // processIncomeGlobalMsg skips empty lists.
                        mUtilsIncomePacket.putMsg(type, tbChatMessagesList);
                    }
                }
            }
        }
    }

    /**
     * 更新最近联系人的最后一条消息，先更新好再通知界面
     */
    private void updateRecentContactLastMsg(Map<String, TbChatMessages> lastSessionMap) {
        // Expects the newest message per conversation as built by processIncomeMsg; only entries
        // with role 0 are written to the last-message table.
        LogUtils.d(TAG, "updateRecentContactLastMsg.enter");
        TbLastMessage lastMessage;
        HashMap<String, TbLastMessage> localMesgs = new HashMap<String, TbLastMessage>();
        TbChatMessages mNotifyMsg = null;
        for (TbChatMessages lastMsg : lastSessionMap.values()) {
            LogUtils.d(TAG, "updateRecentContactLastMsg.process.entity=" + lastMsg.toString());
            if (lastMsg.role == 0) {
                // 更新数据库
                lastMessage = DbHelper.updateLastMessage(lastMsg);
                // 对方不是自己且缓存中没有其信息时
                if (!lastMsg.app_pin.equals(CoreCommonUtils.formatAppPin(lastMsg.mypin, lastMsg.app))
                        && -1 == GlobalUtils.cacheMgr().cacheExistErpInfo(lastMsg.app_pin)) {
                    // 请求客户信息
                    ErpInfoGet.iep_erp_get(lastMsg.app_pin, true, null, false, true);
                }

                // If several entries have state 1, the one seen last in HashMap iteration order
                // becomes the single notification.
                if (1 == lastMsg.state) {
                    mNotifyMsg = lastMsg;
                }
                // The result map is keyed by msgid, while lastSessionMap is keyed by app_pin; both
                // are sent in the batch broadcast below.
                localMesgs.put(lastMsg.msgid, lastMessage);
            }
        }
        if (mNotifyMsg != null) {
            ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(TcpConstant.NOTIFY_SELLER_NOTIFY_MSG, mNotifyMsg, null);
        }

        // The cast relies on processIncomeMsg having built lastSessionMap as a HashMap.
        ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(TcpConstant.NOTIFY_BATCH_INCOME_MSG_RECV, (HashMap<String, TbChatMessages>) lastSessionMap, localMesgs);
    }

    @Override
    public void processIncomeMsg(Queue<Object> queue, List<Object> waitActionMsgCollector) {
        Object obj;
        // Holds, per app_pin, the message that decides the conversation's last-message row and
        // notification.
        Map<String, TbChatMessages> lastSessionMap = new HashMap<String, TbChatMessages>();
        try {
            // The whole drain runs in one transaction. setTransactionSuccessful is reached only
            // when poll returns null, so an exception escaping the loop makes endTransaction in
            // the finally block discard every write of this pass.
            DbHelper.db().beginTransaction();
            while (true) {
                if ((obj = queue.poll()) != null) {
                    if (obj instanceof TbChatMessages) {
                        TbChatMessages entity = (TbChatMessages) obj;
                        LogUtils.d(TAG, "processIncomeMsg.process.entity=" + entity.toString());
                        // 仍在等待下载的消息先放入收集器
                        if (entity.waitForAction && entity.waitForActionState != 3) {
                            waitActionMsgCollector.add(entity);
                            continue;
                        } else {
                            // Role 1 marks a read-refresh. The matching message (same app_pin and
                            // mid) is looked for first among the still-queued messages and then
                            // among the parked ones, and the first match found is set to state 0.
                            if (1 == entity.role) {
                                LogUtils.d(TAG, "processIncomeMsg.enter.ROLE_REFRESH_UNREAD");
                                boolean notFound = true;
                                TbChatMessages poolMsg;
                                // 尝试从数据池中找未读消息，是否要更新成非未读
                                for (Object tmp : queue) {
                                    poolMsg = (TbChatMessages) tmp;
                                    LogUtils.d(TAG, "processIncomeMsg.loop.queue.msg=" + entity.toString());
                                    if (entity.app_pin.equals(poolMsg.app_pin) && entity.mid == poolMsg.mid) {
                                        poolMsg.state = 0;
                                        notFound = false;
                                        break;
                                    }
                                }
                                // 数据池中没找到
                                if (notFound) {
                                    for (Object tmp : waitActionMsgCollector) {
                                        poolMsg = (TbChatMessages) tmp;
                                        LogUtils.d(TAG, "processIncomeMsg.loop.collector.msg=" + entity.toString());
                                        if (entity.app_pin.equals(poolMsg.app_pin) && entity.mid == poolMsg.mid) {
                                            poolMsg.state = 0;
                                            notFound = false;
                                            break;
                                        }
                                    }
                                }
                                // 更新内存中该会话的最后一条消息状态
                                TbChatMessages lastMapValue = lastSessionMap.get(entity.app_pin);
                                if (lastMapValue != null) {
                                    LogUtils.d(TAG, "processIncomeMsg.lastMapValue.msg=" + lastMapValue.toString());
                                    // For example, with a last message of mid 5 and a refresh for
                                    // mid 7, that last message becomes read; a refresh for mid 3
                                    // leaves it unread.
                                    if (lastMapValue.mid <= entity.mid) {
                                        LogUtils.d(TAG, "processIncomeMsg.update.lastMapValue.msg=" + entity.toString());
                                        lastMapValue.state = 0;
                                    }
                                }

                                // 都没找到时记录到最近会话中
                                if (notFound && !lastSessionMap.containsKey(entity.app_pin)) {
                                    lastSessionMap.put(entity.app_pin, entity);
                                }
                                LogUtils.d(TAG, "processIncomeMsg.updateMsgStateToRead.sessionKey.msg=" + entity.toString());
                                // 这里直接更新未读消息状态
                                DbHelper.updateChatMessageState(entity.app_pin, entity.mid, 0);
                                NotifyUtils.getInst().cancelForID(entity.app_pin.hashCode());
                            } else {
                                TbChatMessages tmp;
                                LogUtils.d(TAG, "processIncomeMsg.enter.ROLE_MESSAGE");
                                tmp = lastSessionMap.get(entity.app_pin);
                                // Keeps the highest mid per conversation; for example, an entry
                                // with mid 10 is not replaced by a later-polled message with mid
                                // 8.
                                if (tmp == null) {
                                    lastSessionMap.put(entity.app_pin, entity);
                                } else {
                                    if (entity.mid > tmp.mid) {
                                        lastSessionMap.put(entity.app_pin, entity);
                                    }
                                }
                                // 自己发的消息设置为已读
                                if (entity.from2.equals(entity.mypin)) {
                                    entity.state = 0;
                                } else if (MyInfo.isChatting(entity.app_pin)) {
                                    entity.state = 0;
                                }

                                try {
                                    // Messages already stored for the current user are not saved
                                    // again, and the UI is told only about newly saved messages in
                                    // the open conversation.
                                    if (!DbHelper.existChatMsg(MyInfo.mMy.pin, entity)) {
                                        DbHelper.db().save(entity);
                                        LogUtils.d(TAG, "processIncomeMsg.save.msg=" + entity.toString());
                                        if (MyInfo.isChatting(entity.app_pin)) {
                                            ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(TcpConstant.NOTIFY_CHAT_MSG_RECV_NOTIFY_UI, entity, null);
                                        }
                                        LogUtils.d(TAG, "IncomeCharMsgProcessor-->>save message was successsul->" + entity.toString());
                                    } else {
                                        LogUtils.d(TAG, "IncomeCharMsgProcessor-->>save message was exist->" + entity.toString());
                                    }
                                } catch (Exception e) {
                                    // A failed save is logged and reported, and the loop goes on,
                                    // so one bad message does not roll back the transaction.
                                    LogUtils.e(TAG, String.format("Exception:DbHelper.batchSaveChatMsg() %s", e.toString()));
                                    TCrashLog crashLog = new TCrashLog(String.format("DbHelper.saveChatMessage()3 %s", e.toString()));
                                    crashLog.execute();
                                }

                            }
                        }

                    }

                } else {
                    DbHelper.db().setTransactionSuccessful();
                    break;
                }

            }
        } finally {
            DbHelper.db().endTransaction();
        }

        // 更新
        if (!lastSessionMap.isEmpty()) {
            updateRecentContactLastMsg(lastSessionMap);
        }
    }


    /**
     * 处理需要延时入库的消息
     */
    @Override
    public void processIncomeGlobalMsg(Map<String, Object> globalMessages) {
        // Uses an explicit iterator so handled entries can be removed from the shared map while it
        // is being walked.
        Iterator<Map.Entry<String, Object>> it = globalMessages.entrySet().iterator();
        Map.Entry<String, Object> pair;
        String msgType;
        while (it.hasNext()) {
            pair = it.next();
            msgType = pair.getKey();
            LogUtils.d(TAG, "IncomeCharMsgProcessor-->>processDelayGlobalMsg-->>msgType=" + msgType);
            if ("broadcast".equals(msgType) || "status_sub".equals(msgType)) {
                //延时设置客户端状态
                // 10秒后执行
                if (System.currentTimeMillis() - mUtilsIncomePacket.getStartTimeStamp() > 10000) {
                    it.remove();
                    LogUtils.d(TAG, "IncomeCharMsgProcessor-->>10 second after do for MESSAGE_PRESENCE");
                    try {
                        // Both producer branches in putIncomeMsg store an ArrayList under these
                        // types.
                        ArrayList<CoreStatusUtils.LocalStatus> msgEntity = (ArrayList<CoreStatusUtils.LocalStatus>) pair.getValue();
                        int size = CollectionUtils.size(msgEntity);
                        LogUtils.d(TAG, "IncomeCharMsgProcessor-->>10 second after do for MESSAGE_PRESENCE size:" + size);
                        if (size > 0) {
                            // 分批发送
                            int step = (size - 1) / MAX_PACKET + 1;// 包的次数

                            for (int i = 0; i < step; i++) {
                                int left = i * MAX_PACKET;
                                int right = left + MAX_PACKET;
                                right = Math.min(size, right);
                                List<CoreStatusUtils.LocalStatus> partListStatus = msgEntity.subList(left, right);
                                // The subList is only a view of msgEntity, so each batch is copied
                                // into its own list before being passed on.
                                ArrayList<CoreStatusUtils.LocalStatus> sendMsgEntity = new ArrayList<CoreStatusUtils.LocalStatus>();
                                sendMsgEntity.addAll(partListStatus);
                                //框架启动后的状态通知
                                LogUtils.d(TAG, "IncomeCharMsgProcessor-->>10 second after do for MESSAGE_PRESENCE part step:" + i);
                                BinderProxyService.proxySyncPresence(sendMsgEntity);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.d(TAG, "IncomeCharMsgProcessor.MESSAGE_PRESENCE.Exception=" + e.toString());
                    }
                } else {
                    LogUtils.d(TAG, "IncomeCharMsgProcessor-->>do nothing for MESSAGE_PRESENCE");
                }
            } else if ("msg_read_ack".equals(msgType)) {
                it.remove();
                Map<String, msg_read_ack.BodyRead> map = (Map<String, msg_read_ack.BodyRead>) pair.getValue();
                if (map != null) {
                    // 更新所有人的已读状态
                    ArrayList<msg_read_ack.BodyRead> afterMsg = DbHelper.updateAppOtherMsgState(map);
                    if (!afterMsg.isEmpty()) {
                        ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(TcpConstant.NOTIFY_APP_MSG_READ_NOTIFY, afterMsg, null);
                    }
                }
            } else if ("chat_session_log".equals(msgType)) {
                it.remove();
                ArrayList<TbChatMessages> tbChatMessagesList = (ArrayList<TbChatMessages>) pair.getValue();
                if (tbChatMessagesList != null && !tbChatMessagesList.isEmpty()) {
                    int i = 0;
                    ArrayList<get_card.Body> get_cards = new ArrayList<get_card.Body>();
                    // 入库
                    for (TbChatMessages msg : tbChatMessagesList) {
                        // Each message is saved and its conversation's recent entry updated, one
                        // by one, outside any explicit transaction.
                        DbHelper.saveChatMessage(MyInfo.mMy.pin, msg);

                        // 更新recent list
                        DbHelper.updateLastMessage(msg);
                        // 本地没有该客户时，每满10个请求一次名片
                        if (null == DbHelper.getCustomer(msg.app_pin)) {
                            get_card.Body bd = new get_card.Body();
                            bd.app = msg.app;
                            bd.pin = CoreCommonUtils.getPinFromAppPinAtApp(msg.app_pin, msg.app);
                            get_cards.add(bd);
                            i += 1;

                            if (10 == i) {
                                ServiceManager.getInstance().sendGetCard(get_cards);
                                i = 0;
                                get_cards.clear();
                            }
                        }
                    }
                    if (!get_cards.isEmpty()) {
                        ServiceManager.getInstance().sendGetCard(get_cards);
                    }
                    // 重新刷新最近联系人列表
                    ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(TcpConstant.NOTIFY_GET_RECENT_CONTACT, null, null);
                }
            }
        }

    }

    /**
     * 在主线程中通过Glide异步下载消息的缩略图
     */
    public static void downloadThumbnail(final TbChatMessages waitActionMsg, final SimpleTarget simpleTarget) {
        // The state is set before posting, so it is already 2 when this returns, even though the
        // Glide request starts later on the main thread.
        waitActionMsg.waitForActionState = 2; // 开始等待系统异步读取
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Glide.with(App.getAppContext())
                        .load(waitActionMsg.thumbnail_url)
                        .downloadOnly(simpleTarget);
            }
        };
        sGlideHandler.post(runnable);
    }

    /**
     * 完成文件的拷贝
     */
    private static int copyStream(final InputStream in, final OutputStream out)
            throws IOException {
        // Copies in chunks of 8192 bytes until read returns -1 and returns the number of bytes
        // written; the streams are not closed here.
        final byte[] stuff = new byte[1 << 13];
        int total = 0;
        while (true) {
            final int read = in.read(stuff);
            if (read == -1)
                break;
            out.write(stuff, 0, read);
            total += read;
        }
        return total;
    }

    /**
     * 通知处理下载完成事件
     */
    private static int onDownloadComplete(TbChatMessages waitActionMsg, InputStream in) {

        int ret = 0;
        // The destination is the message's ThumbnailPath; when in is null nothing is written and 0
        // is returned.
        final String targetFilename = waitActionMsg.ThumbnailPath;
        if (in != null) {
            InputStream bufferedIn = null;
            try {
                bufferedIn = new BufferedInputStream(in, 8192);
                OutputStream fout = new BufferedOutputStream(new FileOutputStream(targetFilename), 8192);
                copyStream(bufferedIn, fout);
                fout.close();
            } catch (final Exception ex) {
                // On any failure the partly written file is deleted and -1 is returned.
                new File(targetFilename).delete();
                LogUtils.e("TAG", "downloadThumbnail.Error loading Image="
                        + waitActionMsg.thumbnail_url + " # reason=" + ex.toString());
                ret = -1;
            } finally {
                try {
                    // Closing the buffered wrapper also closes in; in is closed directly only when
                    // the wrapper was never created.
                    if (bufferedIn != null) {
                        bufferedIn.close();
                    } else {
                        in.close();
                    }
                } catch (final IOException ex) {
                }
            }
        }

        return ret;

    }

    /**
     * 同步下载历史消息中的缩略图，必须在子线程调用
     */
    public static void downloadHistoryMsgImage(List<TbChatMessages> srcList) {
        // The wait below spins on the calling thread while the Glide requests are posted to the
        // main thread, so on the main thread those requests could never run.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalThreadStateException("CoreMode.downloadHistoryMsgImage method must be run in sub thread.");
        }
        for (final TbChatMessages messages : srcList) {
            if (CoreCommonUtils.isImageMsg(messages) && !TextUtils.isEmpty(messages.thumbnail_url)) {
                SimpleTarget simpleTarget = new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        // Both callbacks set state 3, so the wait loop ends whether the download
                        // succeeded or failed.
                        messages.waitForActionState = 3;
                        messages.ThumbnailPath = ((File) resource).getAbsolutePath();
                        CoreCommonUtils.computerImageViewSize(messages);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        messages.waitForActionState = 3;
                    }
                };
                downloadThumbnail(messages, simpleTarget);
            } else {
                // 不是图片消息的话，直接设置成完成状态
                messages.waitForActionState = 3;
            }
        }
        boolean isWaitAll;
        // Rechecks every message without sleeping and returns only once all of them are in state
        // 3; an empty list returns at once.
        while (true) {
            isWaitAll = false; // 初始化状态
            for (final TbChatMessages messages : srcList) {
                if (messages.waitForActionState != 3) {
                    isWaitAll = true;
                    break;
                }
            }
            if (!isWaitAll) {
                break; //退出
            }
        }
    }

    @Override
    public boolean acceptResendPacket(Packet packet) {

        // Auth, heartbeat and sign-out packets, and packets with no id, are never queued for resend.
        if (null != packet && !TextUtils.isEmpty(packet.id) &&
                !packet.type.equals("auth") &&
                !packet.type.equals("client_heartbeat") &&
                !packet.type.equals("out")
                ) {
            return true;
        }
        return false;
    }

    @Override
    public boolean checkBeforeSendPacketAuthority(Packet packet) {
        // Only auth may be sent before the session is authenticated, so the handshake can go out
        // first.
        return packet.type.equals("auth") || mCoreContext.isAuth();
    }

    @Override
    public boolean acceptProcessSendFailedPacket(Packet packet) {
        return packet.type.equals("single_notice") || packet.type.equals("chat_message") || packet.type.equals("client_heartbeat");
    }

    @Override
    public boolean acceptTimeoutPacket(Packet packet) {
        // Also used by onTimeoutEvent to decide whether a failed packet is broadcast to the UI.
        return packet.type.equals("chat_message") || packet.type.equals("staff_message") || packet.type.equals("client_heartbeat");
    }

    @Override
    public void onTimeoutEvent(Packet packet) {
        // Counts timeouts for this packet; the second timeout (resendTime 2) is the limit in both
        // branches.
        packet.resendTime++;

        if (packet.type.equals("client_heartbeat")) {
            if (NetworkUtils.isNetworkAvailable(App.getAppContext())) {
                LogUtils.i(TAG, "onTimeoutEvent->网络连接可用");
            } else {
                LogUtils.i(TAG, "onTimeoutEvent->网络连接不可用");
            }
            LogUtils.d(TAG, "hb->MESSAGE_HEARTBEAT.onTimeoutEvent");
            // The second heartbeat timeout restarts the core. On the first, the heartbeat is
            // resent only if the network is up; otherwise nothing is sent.
            if (packet.resendTime >= 2) {
                LogUtils.d(TAG, "hb->MESSAGE_HEARTBEAT timeout restart the core service");
                mCoreContext.restart();
            } else {
                if (NetworkUtils.isNetworkAvailable(App.getAppContext())) {
                    mCoreContext.sendPacket(packet);
                    LogUtils.d(TAG, "hb->MESSAGE_HEARTBEAT network is ok,resend");
                } else {
                    LogUtils.d(TAG, "hb->MESSAGE_HEARTBEAT network is not ok , pause");
                }
            }
        } else {
            boolean bIsNotify = false;
            boolean bIsRestart = false;
            // For example, a chat_message timing out for the first time with the network up is
            // simply resent. With the network down it is queued and reported as failed without a
            // restart. A second timeout queues it, reports it and restarts the core.
            if (packet.resendTime >= 2) {
                bIsNotify = true;
                bIsRestart = true;
                addResendPacket(packet);
            } else {
                if (NetworkUtils.isNetworkAvailable(App.getAppContext())) {
                    mCoreContext.sendPacket(packet);
                } else {
                    bIsNotify = true;
                    addResendPacket(packet);
                }
            }
            LogUtils.d(TAG, "TimeoutHandle.onTimeoutEvent.msgid=" + packet.id + " # resendTime=" + packet.resendTime +
                    " # type=" + packet.type +
                    " # sendState=" + packet.sendState +
                    " # notify=" + bIsNotify);

            if (bIsNotify) {
                packet.sendState = 3;
                // A single_notice packet, for example, gets sendState 3 but no timeout broadcast,
                // because acceptTimeoutPacket rejects its type.
                if (acceptTimeoutPacket(packet)) {
                    ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(TcpConstant.NOTIFY_PACKET_TIMEOUT, packet, null);
                }

                if ("chat_message".equals(packet.type) || "staff_message".equals(packet.type)) {
                    // The stored chat message is looked up by the packet id, and its state is
                    // updated only for chat and staff messages.
                    DbHelper.updateChatMessageState(packet.id, 4);
                }
            }
            if (bIsRestart) {
                // The restart comes last, after the packet has been queued, broadcast and written
                // to the database.
                mCoreContext.restart();
            }


        }
    }
}
