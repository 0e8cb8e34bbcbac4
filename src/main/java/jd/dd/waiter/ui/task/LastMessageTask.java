/*
 * Keeps the per-conversation last-message records (TbLastMessage) that back the conversation list
 * in step with chat events. startWorkById routes a numeric task id and its loose Object arguments
 * to one handler. Each handler reads or patches records in the AppConfig in-memory cache, the
 * DbHelper tables, or a list or adapter supplied by the caller. A handler may also send
 * status-subscription, card or starred-flag requests through ServiceManager, and it reports back
 * by calling TaskFinish with a result id and payload. Conversations are keyed by an app_pin string
 * that CommonUtil.formatAppPin builds from a pin and an app. Each task expects its arguments at
 * fixed positions; for example, acks and failures expect the record list at objects[1].
 */
package jd.dd.waiter.ui.task;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Info;
import jd.cdyjy.jimcore.tcp.protocol.down.down_chat_message;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.cdyjy.jimcore.tcp.protocol.down.message_ack;
import jd.cdyjy.jimcore.tcp.protocol.down.msg_read_ack;
import jd.cdyjy.jimcore.tcp.protocol.up.chat_message;
import jd.cdyjy.jimcore.tcp.protocol.up.get_card;
import jd.cdyjy.jimcore.tcp.protocol.up.get_customer_starred_flag;
import jd.cdyjy.jimcore.tcp.protocol.up.staff_message;
import jd.cdyjy.jimcore.tcp.protocol.up.status_sub;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.ui.adapter.MessageAdapter;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.jss.StringUtils;
import jd.dd.waiter.util.worktask.BaseWorkTask;

public class LastMessageTask extends BaseWorkTask {

    /**
     * These ids serve both as request ids for startWorkById and as result codes passed to
     * TaskFinish; TASK_GET_CUSTOM_INFO, TASK_MESSAGE_ACK_CHAT, TASK_MESSAGE_ACK_CHAT_GROUP and
     * TASK_LOCAL_DATA_NULL appear here only as result codes.
     */
    public final static int TASK_GET_CHAT_SESSION_LOG_RESULT = 0;
    public final static int TASK_CHAT_MESSAGE = 1;
    public final static int TASK_MESSAGE_ACK = 2;
    public final static int TASK_MESSAGE_STAFF_MESSAGE = 3;
    public final static int TASK_MESSAGE_MSG_READ_ACK = 4;
    public final static int TASK_MESSAGE_BROADCAST = 5;
    public final static int TASK_MESSAGE_STATUS_SUB = 6;
    public final static int TASK_MESSAGE_GET_CARD = 7;
    public final static int TASK_GET_CUSTOM_INFO = 8;
    public final static int TASK_MESSAGE_ACK_CHAT = 9;
    public final static int TASK_MESSAGE_ACK_CHAT_GROUP = 10;
    public final static int TASK_LOAD_LOCAL_DATA = 11;
    public final static int TASK_LOCAL_DATA_NULL = 12;
    public final static int TASK_CHAT_MESSAGE_CLEARED = 13;
    public final static int TASK_MESSAGE_FAILED = 14;

    public LastMessageTask(Context ctx, BaseWorkInterface callback, int interval) {
        super(ctx, callback, interval);
    }

    @Override
    public void startWorkById(int taskId, Object... objects) {
        // An id without a case here, such as TASK_MESSAGE_STAFF_MESSAGE, TASK_MESSAGE_BROADCAST or
        // TASK_MESSAGE_STATUS_SUB, does nothing and produces no TaskFinish call.
        switch (taskId) {
            case TASK_GET_CHAT_SESSION_LOG_RESULT:
                progressChatLogResult(objects);
                break;
            case TASK_CHAT_MESSAGE:
                progressChatMessage(objects);
                break;
            case TASK_MESSAGE_ACK:
                progressAckMsg(objects);
                break;
            case TASK_MESSAGE_MSG_READ_ACK:
                progressMessageAck(objects);
                break;
            case TASK_MESSAGE_GET_CARD:
                progressGetCard(objects);
                break;
            case TASK_LOAD_LOCAL_DATA:
                progressLoadLocalData(objects);
                break;

            case TASK_CHAT_MESSAGE_CLEARED:
                processChatMessageClear(objects);
                break;
            case TASK_MESSAGE_FAILED:
                progressFailMsg(objects);
                break;
        }
    }


    /**
     * 处理最后一条消息
     *
     * @param objects
     */
    private void progressChatLogResult(Object... objects) {
        // objects[0] is a list of session records supplied by the caller; it is merged into the
        // records stored in the database before status subscriptions and starred-flag requests are
        // sent for every merged entry.
        if (objects != null && objects.length > 0) {
            ArrayList<TbLastMessage> tempList = (ArrayList<TbLastMessage>) objects[0];
            // 查询数据库最后一条消息，此处是为了保证数据完整性
            ArrayList<TbLastMessage> tbLastMessages = DbHelper.getLastMsgList(-1);
            // Stored records win: a caller's entry is appended only when no stored entry has the
            // same app_pin. For example, stored {a, b} and supplied {b, c} give {a, b, c}, with b
            // taken from the database. If the database returns null, the supplied list is dropped
            // and null reaches TaskFinish.
            if (tbLastMessages != null) {
                // 整合数据，数据量不大，时间复杂度要求不高
                if (tbLastMessages != null && tempList != null && !tempList.isEmpty()) {
                    for (TbLastMessage msg : tempList) {
                        boolean find = false;
                        for (TbLastMessage tmpmsg : tbLastMessages) {
                            // Every supplied entry must have a non-null app_pin, because equals is
                            // called on it.
                            if ((msg.app_pin).equals(tmpmsg.app_pin)) {
                                find = true;
                                break;
                            }
                        }
                        if (!find) {
                            tbLastMessages.add(msg);
                        }
                    }
                }
            }

            ArrayList<status_sub.Body> uids = new ArrayList<>();
            ArrayList<get_customer_starred_flag.Body> flags = new ArrayList<>();
            // Subscriptions go out in batches of 10. For example, 23 records produce sends of 10
            // and 10 inside the loop, and the remaining 3 are sent after it.
            int uid_count = 0;
            if (tbLastMessages != null) {
                for (TbLastMessage tmpmsg : tbLastMessages) {
                    if (tmpmsg != null) {
                        status_sub.Body body = new status_sub.Body();
                        body.uid = tmpmsg.lastMsgTarget;
                        body.app = tmpmsg.app;
                        uids.add(body);
                        // The cache is only seeded: an app_pin that is already cached keeps its
                        // existing object, so its in-memory state is not replaced by the stored
                        // copy.
                        TbLastMessage tmpLast = AppConfig.getInst().getLastMessage(tmpmsg.app_pin);
                        if (tmpLast == null) {
                            AppConfig.getInst().putLastMessage(tmpmsg);
                        }
                        uid_count++;
                        if (10 == uid_count) {
                            ServiceManager.getInstance().sendStatusSub(AppConfig.getInst().getUid(), uids);
                            uid_count = 0;
                            uids.clear();
                        }
                        //获取非工作台用户信息
                        if (!tmpmsg.isWorkMate) {
                            get_customer_starred_flag.Body flag = new get_customer_starred_flag.Body();
                            flag.app = tmpmsg.app;
                            flag.pin = tmpmsg.lastMsgTarget;
                            flags.add(flag);
                        }
                    }
                }
            }

            if (!uids.isEmpty()) ServiceManager.getInstance().sendStatusSub(AppConfig.getInst().getUid(), uids);
            // flags is never null here, so the starred-flag request goes out on every call, even
            // with an empty list.
            if (flags != null) ServiceManager.getInstance().sendGetCustomerStarredFlag(flags);

            // The merged list is reported in database order followed by any appended entries.
            TaskFinish(TASK_GET_CHAT_SESSION_LOG_RESULT, tbLastMessages);
        }
    }

    /**
     * 处理聊天消息
     *
     * @param obj
     */
    private void progressChatMessage(Object... obj) {
        // A packet counts as outgoing when its sender pin equals the current user's uid, ignoring
        // case. from.pin must be non-null once from is present.
        if (obj != null && obj.length > 0 && obj[0] instanceof BaseMessage) {
            BaseMessage packet = (BaseMessage) obj[0];
            if (packet.from != null) {
                if (packet.from.pin.equalsIgnoreCase(AppConfig.getInst().getUid())) {
                    fillChatUpMessage(packet);
                } else {
                    fillDownMessage(packet);
                }
            }
        }
    }

    /**
     * Builds or updates the last-message record for a message the current user sent, saves it, and
     * reports it. Packet types other than chat_message and staff_message are ignored.
     */
    private void fillChatUpMessage(BaseMessage packet) {
        if (packet instanceof chat_message || packet instanceof staff_message) {
            String pin = null;
            String app = null;
            String app_pin = null;
            String gid = null;
            int sendState = 0;
            long mid = 0;
            String datetime = null;
            TbChatMessages msgBody = null;
            if (packet instanceof chat_message) {
                chat_message upMsg = (chat_message) packet;
                msgBody = upMsg.body;
                // Group sessions are keyed by gid and single chats by the recipient's pin. For
                // example, a message with gid g1 to app x yields formatAppPin("g1", x).
                if (TextUtils.isEmpty(upMsg.gid)) {
                    pin = upMsg.to.pin;
                } else {
                    pin = upMsg.gid;
                }
                app = upMsg.to.app;
                app_pin = CommonUtil.formatAppPin(pin, app);
                gid = upMsg.gid;
                mid = upMsg.mid;
                datetime = upMsg.datetime;
                sendState = upMsg.sendState;
            } else {
                staff_message upMsg = (staff_message) packet;
                msgBody = upMsg.body;
                if (TextUtils.isEmpty(upMsg.gid)) {
                    pin = upMsg.to.pin;
                } else {
                    pin = upMsg.gid;
                }
                app = upMsg.to.app;
                app_pin = CommonUtil.formatAppPin(pin, app);
                gid = upMsg.gid;
                mid = upMsg.mid;
                datetime = upMsg.datetime;
                sendState = upMsg.sendState;
            }

            // The cached object is mutated in place, so fields not set below, such as
            // unreadMsgCount, keep their previous values, and the cache sees the update
            // immediately.
            TbLastMessage lastMsg = AppConfig.getInst().getLastMessage(app_pin);
            if (lastMsg == null) lastMsg = new TbLastMessage();
            lastMsg.app = app;
            lastMsg.app_pin = app_pin;
            lastMsg.lastMsgTarget = pin;
            // chatType is 1 for a single chat (no gid) and 2 for a group.
            lastMsg.chatType = (TextUtils.isEmpty(gid)) ? 1 : 2;
            // msgBody must be non-null. Image and link messages are shown as a placeholder label
            // instead of their raw content.
            if ("image".equals(msgBody.type)) {
                lastMsg.lastMsgContent = "[图片]";
            } else if ("link".equals(msgBody.type)) {
                lastMsg.lastMsgContent = "[链接]";
            } else {
                lastMsg.lastMsgContent = msgBody.content;
            }
            lastMsg.lastMsgKind = msgBody.type;
            lastMsg.lastMsgMid = mid;
            lastMsg.lastMsgTime = datetime;
            lastMsg.mypin = AppConfig.getInst().getUid();
            lastMsg.isSent = true;
            lastMsg.state = sendState;
            lastMsg.isWorkMate = CoreCommonUtils.isWorkMate(app);
            lastMsg.visible = 1;
            if (lastMsg.isWorkMate) {
                TbContactUser contactUser = AppConfig.getInst().getContactInfo(lastMsg.lastMsgTarget);
                // 根据本地联系人信息更新头像和昵称
                if (contactUser != null) {
                    if(!TextUtils.isEmpty(contactUser.avatar))
                        lastMsg.avatar = contactUser.avatar;
                    if(!TextUtils.isEmpty(contactUser.nickname))
                        lastMsg.nickname = contactUser.nickname;
                }
            } else {
                // Unlike the avatar, the customer nickname is copied even when it is empty.
                TbCustomer customer = AppConfig.getInst().getMyCustomer(app_pin);
                if (customer != null) {
                    lastMsg.nickname = customer.nickname;
                    if(!TextUtils.isEmpty(customer.avatar))
                        lastMsg.avatar = customer.avatar;
                } else {
                    // When no customer profile is cached, TASK_GET_CUSTOM_INFO asks the caller to
                    // fetch it for (pin, app); the record is still saved and reported without an
                    // avatar.
                    TaskFinish(TASK_GET_CUSTOM_INFO, pin, app);
                }
            }
            LogUtils.e("TK", "------fillChatUpMessage---" + lastMsg);
            // The record is persisted before the UI callback, so a reload after TASK_CHAT_MESSAGE
            // sees the same data.
            DbHelper.putLastMessage(lastMsg);
            TaskFinish(TASK_CHAT_MESSAGE, lastMsg);
        }
    }

    /**
     * No field is taken from the incoming message itself: the stored record for the peer is
     * reloaded and only its avatar and nickname are refreshed from local profile caches.
     */
    private void fillDownMessage(BaseMessage packet) {
        if (packet instanceof down_chat_message) {
            down_chat_message downMsg = (down_chat_message) packet;
            String app = null, app_pin = null, pin = null;
            // For a single chat, the peer is whichever side is not the current user, compared
            // case-insensitively.
            if (TextUtils.isEmpty(downMsg.gid)) {
                if (downMsg.from.pin.equalsIgnoreCase(AppConfig.getInst().getUid()))
                    pin = downMsg.to.pin;
                else
                    pin = downMsg.from.pin;
                if (downMsg.from.pin.equalsIgnoreCase(AppConfig.getInst().getUid()))
                    app = downMsg.to.app;
                else
                    app = downMsg.from.app;
            } else {
                // For a group chat, gid becomes the pin and app is passed to formatAppPin as null.
                pin = downMsg.gid;
            }
            app_pin = CommonUtil.formatAppPin(pin, app);
            TbLastMessage laMessage = DbHelper.getLastMsg(app_pin, (TextUtils.isEmpty(downMsg.gid)) ? 1 : 2);
            if(laMessage != null ) {
                if (laMessage.isWorkMate) {
                    TbContactUser contactUser = AppConfig.getInst().getContactInfo(laMessage.lastMsgTarget);
                    // 根据本地联系人信息更新头像和昵称
                    if (contactUser != null) {
                        if(!TextUtils.isEmpty(contactUser.avatar))
                            laMessage.avatar = contactUser.avatar;
                        if(!TextUtils.isEmpty(contactUser.nickname))
                            laMessage.nickname = contactUser.nickname;
                    }
                } else {
                    TbCustomer customer = AppConfig.getInst().getMyCustomer(app_pin);
                    // 根据本地客户信息更新头像和昵称
                    if (customer != null) {
                        if(!TextUtils.isEmpty(customer.nickname))
                            laMessage.nickname = customer.nickname;
                        if(!TextUtils.isEmpty(customer.avatar))
                            laMessage.avatar = customer.avatar;
                    }
                }
            }
            // TaskFinish runs even when no stored record exists, in which case the payload is
            // null.
            TaskFinish(TASK_CHAT_MESSAGE, laMessage);
        }
    }

    /**
     * objects[0] must be a message_ack and objects[1] the list of session records to patch; only
     * acks for chat_message or staff_message bodies are handled.
     */
    private void progressAckMsg(Object... objects) {
        if (objects != null && objects.length > 0) {
            BaseMessage packet = (BaseMessage) objects[0];
            message_ack result = (message_ack) packet;
            message_ack.Body body = result.body;
            if (body != null) {
                if ("chat_message".equals(body.type) || "staff_message".equals(body.type)) {
                    String uid = null;
                    if (result.gid == null) {
                        uid = result.from.pin;
                    } else {
                        uid = result.gid;
                    }
                    // The single-chat key is built from the ack's sender pin and app, not from the
                    // uid chosen above.
                    String app_pin = CommonUtil.formatAppPin(result.from.pin, result.from.app);

                    int chatType = (result.gid == null) ? 1 : 2;
                    List<TbLastMessage> msgs = (List<TbLastMessage>) objects[1];
                    TbLastMessage messages = null;
                    TbLastMessage target = null;
                    // Every matching entry is patched and triggers its own TaskFinish. Single
                    // chats get state 3 and groups get state 4; for example, two matching entries
                    // produce two callbacks.
                    if (chatType == 1) {
                        for (int i = 0; i < msgs.size(); i++) {

                            messages = msgs.get(i);
                            if (messages != null && messages.app_pin.equalsIgnoreCase(app_pin)) {
                                messages.lastMsgMid = body.mid;
                                messages.lastMsgTime = result.datetime;
                                messages.state = 3;
                                target = messages;
                                messages.isSent = true;
                                messages.visible = 1;
                                TaskFinish(TASK_MESSAGE_ACK_CHAT);
                            }
                        }
                    } else if (chatType == 2) {
                        for (int i = 0; i < msgs.size(); i++) {

                            messages = msgs.get(i);
                            // Each non-null entry scanned in a group ack must have a non-null
                            // groupId, because equals is called on it.
                            if (messages != null && messages.groupId.equals(uid)) {
                                messages.lastMsgMid = body.mid;
                                messages.lastMsgTime = result.datetime;
                                messages.state = 4;
                                target = messages;
                                messages.isSent = true;
                                messages.visible = 1;
                                TaskFinish(TASK_MESSAGE_ACK_CHAT_GROUP);
                            }
                        }
                    }
                    // Only the last matched entry is written; nothing is written without a match.
                    if (target != null) {
                        DbHelper.updateLastMessage(target, "lastMsgMid", "lastMsgTime", "state");
                    }
                }
            }
        }
    }


    /**
     * Needs at least two arguments: a failure packet and the record list. An entry is matched when
     * its lastMsgMid equals the failure's mid.
     */
    private void progressFailMsg(Object... objects) {
        if (objects != null && objects.length > 1) {
            Object packet = objects[0];
            if (packet instanceof failure) {
                failure failureMsg = (failure) packet;
                failure.Body body = failureMsg.body;
                if (body != null) {
                    List<TbLastMessage> msgs = (List<TbLastMessage>) objects[1];
                    TbLastMessage target = null;
                    for (int i = 0; i < msgs.size(); i++) {
                        TbLastMessage tmpMsg = msgs.get(i);
                        if (tmpMsg != null && tmpMsg.lastMsgMid == failureMsg.mid) {
                            target = tmpMsg;
                            // Each match is marked state 4 in memory and reported with its own
                            // TASK_MESSAGE_FAILED callback.
                            tmpMsg.state = 4;
                            TaskFinish(TASK_MESSAGE_FAILED);
                        }
                    }
                    // Only the last matched record's state column is persisted.
                    DbHelper.updateLastMessage(target, "state");
                }
            }

        }
    }

    /**
     * 拉取会话用户信息
     *
     * @param objects
     */
    private void progressGetCard(Object... objects) {
        // objects[0] holds profile Info entries and objects[1] the conversation adapter. When
        // either is null or empty, nothing changes and no TaskFinish is sent.
        if (objects != null && objects.length > 0) {
            ArrayList<Info> pin_list = (ArrayList<Info>) objects[0];
            MessageAdapter messageAdapter = (MessageAdapter) objects[1];
            if (pin_list != null && !pin_list.isEmpty() && messageAdapter != null && !messageAdapter.isEmpty()) {
                for (Info key : pin_list) {
                    // app_pin is filled in on the Info object itself when it is empty, so the
                    // caller's list is modified.
                    if (TextUtils.isEmpty(key.app_pin)) {
                        key.app_pin = CommonUtil.formatAppPin(key.pin, key.app);
                    }
                    // Every adapter item must be a TbLastMessage. Each Info entry scans the whole
                    // adapter, so the cost is the product of the two sizes.
                    for (Object obj : messageAdapter.items()) {
                        TbLastMessage lastMessage = (TbLastMessage) obj;
                        if (StringUtils.isStringEquals(key.app_pin, lastMessage.app_pin)) {
                            TbCustomer customer = AppConfig.getInst().getMyCustomer(lastMessage.app_pin);
                            if (customer != null) {
                                // Both fields are overwritten even when the cached value is empty,
                                // unlike the checks in fillChatUpMessage.
                                lastMessage.avatar = customer.avatar;
                                lastMessage.nickname = customer.nickname;
                            }
                        }

                    }
                }
                TaskFinish(TASK_MESSAGE_GET_CARD);
            }
        }
    }

    /**
     * objects is not read. All stored records are reloaded, given cached profile data, cached in
     * AppConfig and subscribed, and only the visible ones are returned.
     */
    private void progressLoadLocalData(Object... objects) {
        ArrayList<TbLastMessage> tempList = DbHelper.getLastMsgList(-1);
        if (tempList != null && !tempList.isEmpty()) {
            ArrayList<status_sub.Body> uids = new ArrayList<>();
            int uid_count = 0;
            int card_count = 0;
            ArrayList<get_card.Body> users = new ArrayList<>();
            ArrayList<TbLastMessage> realList = new ArrayList<>();
            for (TbLastMessage lastMessage : tempList) {
                if (lastMessage != null) {
                    if (!lastMessage.isWorkMate) {//第三方客服拉取本地头像
                        TbCustomer customer = AppConfig.getInst().getMyCustomer(lastMessage.app_pin);
                        if (customer != null) {
                            lastMessage.avatar = customer.avatar;
                            lastMessage.nickname = customer.nickname;
                        } else {
                            // A missing profile queues a get_card request for the peer.
                            get_card.Body user = new get_card.Body();
                            user.app = lastMessage.app;
                            user.pin = lastMessage.lastMsgTarget;
                            users.add(user);
                            card_count++;
                        }
                    } else {//工作台拉取本地头像
                        TbContactUser contact = AppConfig.getInst().getContactInfo(lastMessage.lastMsgTarget);
                        if (contact != null) {
                            lastMessage.avatar = contact.avatar;
                            lastMessage.nickname = contact.nickname;
                        } else {
                            get_card.Body user = new get_card.Body();
                            user.app = lastMessage.app;
                            user.pin = lastMessage.lastMsgTarget;
                            users.add(user);
                            card_count++;
                        }
                    }
                    TbLastMessage tmpLast = AppConfig.getInst().getLastMessage(lastMessage.app_pin);
                    if (tmpLast == null) {
                        AppConfig.getInst().putLastMessage(lastMessage);
                    }
                    status_sub.Body body = new status_sub.Body();
                    body.uid = lastMessage.lastMsgTarget;
                    body.app = lastMessage.app;

                    uids.add(body);
                    uid_count++;
                    // The two batches count independently. card_count grows only for records
                    // without a cached profile, so subscriptions and card requests flush at
                    // different records.
                    if (10 == uid_count) {
                        ServiceManager.getInstance().sendStatusSub(AppConfig.getInst().getUid(), uids);
                        uid_count = 0;
                        uids.clear();
                    }
                    if (10 == card_count) {
                        ServiceManager.getInstance().sendGetCard(users);
                        card_count = 0;
                        users.clear();
                    }
                    // Hidden records are still cached and subscribed, but they are left out of the
                    // returned list.
                    if (1 == lastMessage.visible) {
                        realList.add(lastMessage);
                    }
                }
            }
            if (!users.isEmpty()) {
                ServiceManager.getInstance().sendGetCard(users);
                LogUtils.e("TK", "-------------getCard---LastMessageTask---progressLoadLocalData");
            }
            if (!uids.isEmpty()) {
                ServiceManager.getInstance().sendStatusSub(AppConfig.getInst().getUid(), uids);
            }
            // users and uids are passed after the final sends, so they hold only the last partial
            // batch. For example, 12 records without cached profiles flush 10 in the loop, and the
            // remaining 2 are both sent and returned.
            TaskFinish(TASK_LOAD_LOCAL_DATA, realList, users, uids);
        } else {
            // A null or empty table yields TASK_LOCAL_DATA_NULL with no payload.
            TaskFinish(TASK_LOCAL_DATA_NULL);
        }
    }

    /**
     * objects[0] is the list of read receipts and objects[1] the adapter. The adapter's unread
     * count is updated per receipt, and then one global unread refresh is broadcast.
     */
    private void progressMessageAck(Object... objects) {
        if (objects != null && objects.length > 0) {
            ArrayList<msg_read_ack.BodyRead> reads = (ArrayList<msg_read_ack.BodyRead>) objects[0];
            MessageAdapter messageAdapter = (MessageAdapter) objects[1];
            if (messageAdapter != null && reads != null && !reads.isEmpty()) {
                for (msg_read_ack.BodyRead body : reads) {
                    // The key is built from the receipt's sender and app, matching the app_pin
                    // format used by the records.
                    String app_pin = CommonUtil.formatAppPin(body.sender, body.app);
                    messageAdapter.updateUnReadCount(app_pin);
                }
                //更新UI
                BCLocaLightweight.notifyRefreshAllUnreadMsgCount(mContext, null);
                TaskFinish(TASK_MESSAGE_MSG_READ_ACK);
            }
        }
    }

    /**
     * 删除聊天记录
     * @param objects
     */
    private void processChatMessageClear(Object ... objects){
        // objects[0] is the app_pin of the session. Only a record already in the AppConfig cache
        // is cleared: its content is emptied and its unread count set to zero, but the record is
        // kept.
        if(objects != null && objects.length > 0) {
            String session = (String)objects[0];
            TbLastMessage msg = AppConfig.getInst().getLastMessage(session);
            if(msg != null) {
                msg.lastMsgContent = "";
                msg.unreadMsgCount = 0L;
                // Only the two changed columns are written, and TaskFinish reports the session key
                // only when a record was found.
                DbHelper.updateLastMessage(msg, "lastMsgContent", "unreadMsgCount");
                TaskFinish(TASK_CHAT_MESSAGE_CLEARED, session);
            }
        }
    }

}
