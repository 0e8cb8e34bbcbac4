/*
 * Handles every message that arrives over the TCP connection, choosing a path by the message's
 * type string. Chat and leave messages, and workmate messages, are split into picture and text
 * parts, and each part is stored. Organisation and blacklist results go straight to the database.
 * Everything else passes through preprocessPacket, which stores notices, chat rows, delivery and
 * read state, and presence changes. Whenever preprocessPacket returns true, the message or each
 * split part is sent out as a "packet.received" intent through the notification service. Read
 * receipts go back through NetCoreManager, and alerts are shown through a Notifier. Shared state
 * lives in the AppConfig singleton and in the notification service's flag and handler.
 */
package jd.dd.seller.tcp;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jd.dd.seller.AppConfig;
import jd.dd.seller.CommonUtil;
import jd.dd.seller.R;
import jd.dd.seller.broadcast.BCLocaLightweight;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbChatMessages;
import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.db.dbtable.TbCustomer;
import jd.dd.seller.db.dbtable.TbLastMessage;
import jd.dd.seller.db.dbtable.TbMySetting;
import jd.dd.seller.db.dbtable.TbNotice;
import jd.dd.seller.tcp.core.IPacketListener;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.MessageFactory;
import jd.dd.seller.tcp.protocol.down.TcpDownMessageChat;
import jd.dd.seller.tcp.protocol.down.all_black_list_result;
import jd.dd.seller.tcp.protocol.down.broadcast;
import jd.dd.seller.tcp.protocol.down.down_leave_msg;
import jd.dd.seller.tcp.protocol.down.down_server_msg;
import jd.dd.seller.tcp.protocol.down.down_transfer_old_msg;
import jd.dd.seller.tcp.protocol.down.msg_read_ack;
import jd.dd.seller.tcp.protocol.down.org_result;
import jd.dd.seller.tcp.protocol.down.shop_message_ack;
import jd.dd.seller.tcp.protocol.down.single_notice;
import jd.dd.seller.tcp.protocol.down.unified_notice_message;
import jd.dd.seller.tcp.protocol.down.vender_order_msg;
import jd.dd.seller.tcp.protocol.up.TcpUpMessageChat;
import jd.dd.seller.tcp.protocol.up.send_sts_msg;
import jd.dd.seller.ui.ActivityNoticeList;
import jd.dd.seller.ui.temp.NoticeType;
import jd.dd.seller.util.ChatMessageSendUtils;
import jd.dd.seller.util.DateUtils;
import jd.dd.seller.util.LogUtils;
import jd.dd.seller.util.jss.StringUtils;
import jd.dd.seller.util.jss.autoreply.AutoReplyUtils;

/**
 * Implements IPacketListener. processPacket is the entry point for each received message, and
 * clearAllNotifation cancels what mNotifier has shown. Every other method is a private helper
 * called from processPacket.
 */
public class PacketRecvProcessListener implements IPacketListener {
    /**
     * Used to send read receipts and to reach the notification service, which supplies the
     * broadcast sender, the handler and the five-second alert flag.
     */
    private final NetCoreManager mNetCoreMgr;
    /**
     * Built once in the constructor. Its context is also used for string resources, auto-replies
     * and message formatting.
     */
    private final Notifier mNotifier;

    public PacketRecvProcessListener(NetCoreManager netCoreMgr) {
        this.mNetCoreMgr = netCoreMgr;
        // The notification service is read at construction time, so it must already be available
        // when this listener is created.
        mNotifier = new Notifier(mNetCoreMgr.getNotificationService());
    }

    @Override
    public void processPacket(BaseMessage message) {
        // Web chat and leave messages are stored only when their runtime class matches one of the
        // two chat classes. A message of another class with these types is neither stored nor
        // broadcast here.
        if (message.type.equals("send_web_msg") || message.type.equals("leave_msg")) {
            if (message instanceof TcpDownMessageChat || message instanceof down_leave_msg) {
                progressChat(message);
            }

            // The auto-reply step casts to TcpDownMessageChat, so it assumes every send_web_msg
            // message is of that class.
            if (message.type.equals("send_web_msg")) {
                TcpDownMessageChat tcpDownMsg = (TcpDownMessageChat) message;
                // An auto-reply is tried only when a user is logged in with a pin, the recipient
                // pin is non-empty and the sender pin is not all digits. TextUtils.isDigitsOnly
                // returns true for an empty string, so an empty sender pin also gets no reply.
                if (null != AppConfig.getInst().mMy && !TextUtils.isEmpty(AppConfig.getInst().mMy.pin) && tcpDownMsg.to != null && !TextUtils.isEmpty(tcpDownMsg.to.pin) && tcpDownMsg.from != null && !TextUtils.isDigitsOnly(tcpDownMsg.from.pin)) {
                    // The utility returns the package it sent, or null. Only a non-null result is
                    // announced by local broadcast, so the chat view can show the reply.
                    BaseMessage bm = AutoReplyUtils.sendAtuoReplyPackage(mNotifier.getContext(), tcpDownMsg.from.pin);
                    if (bm != null) {
                        BCLocaLightweight.notifyAddChatAutoReply(mNotifier.getContext(), tcpDownMsg.from.pin, bm);
                    }
                }
            }

        } else if (message.type.equals("send_sts_msg")) {
            // Workmate messages take their own path, which also updates the recent-conversation
            // row for workmates.
            progressWorkMateChat(message);
        } else if (message.type.equals("org")) {
            if (message instanceof org_result) {
                // The result is stored under the current user's pin, which assumes AppConfig
                // already holds the logged-in user.
                DbHelper.put_org(AppConfig.getInst().mMy.pin, (org_result) message);
            }
        } else if (message.type.equals("all_black_list")) {
            if (message instanceof all_black_list_result) {
                DbHelper.put_all_black_list(AppConfig.getInst().mMy.pin, (all_black_list_result) message);
            }
        } else {
            // preprocessPacket returns false for duplicate notices, for chat rows that were not
            // saved, and for server_msg codes 5 and 110. In those cases nothing is broadcast.
            if (preprocessPacket(message)) {
                LogUtils.d("-----------------preprocessPacket7");
                Intent newIntent = new Intent("packet.received");
                newIntent.putExtra("obj1", message);
                mNetCoreMgr.getNotificationService().sendExBroadcast(newIntent);
            } else if (message.type.equals("push_unread_result")) {
                // Nothing to do for unread pushes here.
            }
            // This runs after preprocessPacket has lowercased body.pin and updated the contact or
            // customer. It handles the case that needs account state: a type 2 broadcast about the
            // current user.
            if (message.type.equals("broadcast")) {
                if (message.mBody != null && message.mBody instanceof broadcast.Body) {
                    broadcast.Body body = (broadcast.Body) message.mBody;
                    // The pin comparison uses the already lowercased broadcast pin against
                    // mMy.pin. For example, type 2 with waiterStatus 0 marks the PC as offline,
                    // and any other status marks it online. The change is then saved.
                    if ((body.pin != null && body.pin.equals(AppConfig.getInst().mMy.pin)) && (2 == body.type) && AppConfig.getInst().mAccountInfo != null) {
                        if (0 == body.waiterStatus) {
                            AppConfig.getInst().mAccountInfo.isPCOnline = false;
                        } else {
                            AppConfig.getInst().mAccountInfo.isPCOnline = true;
                        }
                        DbHelper.saveAccountInfo(AppConfig.getInst().mAccountInfo);
                    }
                }
            }
        }
    }

    // 预先处理入站消息，直接将数据写到数据库
    private boolean preprocessPacket(BaseMessage message) {
        // dealWith starts true and is cleared only on duplicates, unsaved chat rows or server
        // codes handed to the handler. Types with no branch therefore return true and are
        // broadcast.
        boolean dealWith = true;//在通知服务接受推送数据时，  部分推送  dadealWith  不做处理。
        String methodType = message.type;
        // The three notice types share one pattern: build a TbNotice, send a read receipt, then
        // save and alert only if it is new.
        if ("single_notice".equals(methodType)) {
            single_notice.Body messageNotice = (single_notice.Body) message.mBody;

            TbNotice notice = new TbNotice();
            notice.sender = message.from.pin;
            notice.messageId = message.mid;
            notice.noticeId = messageNotice.id;
            // When the message has no recipient, the notice is filed under the current user.
            notice.receiver = (message.to == null) ? AppConfig.getInst().mMy.pin : message.to.pin;
            notice.title = messageNotice.title;
            notice.content = messageNotice.content;
            // The create time is parsed with the fixed pattern shown. The result depends on
            // DateUtils when the text does not match.
            notice.createTime = DateUtils.strToDate(messageNotice.createTime, "yyyy-MM-dd HH:mm:ss");
            // Server types 0 and 1 map directly. Any other value becomes 6. The number is later
            // used as an index into NoticeType.values().
            if (messageNotice.type == 0) {
                notice.type = 0;
            } else if (1 == messageNotice.type) {
                notice.type = 1;
            } else {
                notice.type = 6;
            }

            // Send MessageReadreceipt.
            mNetCoreMgr.sendMessage(MessageFactory.createMessageReadReceipt(
                    AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin, null, message.from.pin, message.mid));

            // The read receipt was already sent above, so the server is acknowledged even for a
            // redelivered notice. The duplicate key is sender, message id and receiver. A
            // duplicate is not saved, alerted or broadcast.
            if (null == DbHelper.findNotice(notice.sender, notice.messageId, notice.receiver)) {
                DbHelper.saveNotice(notice);
                notifyNotice(notice);
            } else {
                dealWith = false;
            }
        } else if ("vender_order_msg".equals(methodType)) {
            vender_order_msg.Body messageNotice = (vender_order_msg.Body) message.mBody;

            TbNotice notice = new TbNotice();
            notice.sender = message.from.pin;
            notice.messageId = message.mid;
            notice.noticeId = messageNotice.id;
            notice.receiver = (message.to == null) ? AppConfig.getInst().mMy.pin : message.to.pin;
            // Order messages take their title from a string resource and always get type 1. Their
            // time comes from sendTime rather than createTime.
            notice.title = mNotifier.getContext().getString(R.string.label_order_message);
            notice.content = messageNotice.content;
            notice.type = 1;
            notice.createTime = DateUtils.strToDate(messageNotice.sendTime, "yyyy-MM-dd HH:mm:ss");

            // Send MessageReadreceipt.
            mNetCoreMgr.sendMessage(MessageFactory.createMessageReadReceipt(
                    AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin, null, message.from.pin, message.mid));

            if (null == DbHelper.findNotice(notice.sender, notice.messageId, notice.receiver)) {
                DbHelper.saveNotice(notice);
                notifyNotice(notice);
            } else {
                dealWith = false;
            }
        } else if ("unified_notice_message".equals(methodType)) {
            unified_notice_message.Body messageNotice = (unified_notice_message.Body) message.mBody;

            TbNotice notice = new TbNotice();
            notice.sender = message.from.pin;
            notice.messageId = message.mid;
            notice.noticeId = messageNotice.id;
            notice.receiver = (message.to == null) ? AppConfig.getInst().mMy.pin : message.to.pin;
            notice.title = messageNotice.title;
            notice.content = messageNotice.content;
            notice.createTime = DateUtils.strToDate(messageNotice.createTime, "yyyy-MM-dd HH:mm:ss");

            int messageType = messageNotice.type;
            int source = messageNotice.source;
            // The type must fall in the decade that belongs to its source. For example, source 2
            // with type 15 gives notice type 2, while source 2 with type 5 falls through to 6.
            if ((source == 1) && (1 <= messageType && 9 >= messageType)) {
                notice.type = 1;
            } else if ((source == 2) && (10 <= messageType && 19 >= messageType)) {
                notice.type = 2;
            } else if ((source == 4) && (30 <= messageType && 39 >= messageType)) {
                notice.type = 5;
            } else if ((source == 5) && (40 <= messageType && 49 >= messageType)) {
                notice.type = 3;
            } else if ((source == 6) && (50 <= messageType && 59 >= messageType)) {
                notice.type = 4;
            } else {
                notice.type = 6;
            }

            // Send MessageReadreceipt.
            mNetCoreMgr.sendMessage(MessageFactory.createMessageReadReceipt(
                    AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin, null, message.from.pin, message.mid));

            if (null == DbHelper.findNotice(notice.sender, notice.messageId, notice.receiver)) {
                DbHelper.saveNotice(notice);
                notifyNotice(notice);
            } else {
                dealWith = false;
            }
        } else if (methodType.equals("message_user_updated") || methodType
                .equals("client_heartbeat") || methodType
                .equals("iq_system_time_get")) {
        } else if (methodType.equals("send_web_msg") || methodType
                .equals("leave_msg") || methodType
                .equals("send_sts_msg") || methodType.equals("chat")) {
            // The chat is saved under the current user's pin. A null result makes this method
            // return false, so the caller skips the broadcast.
            TbChatMessages msg = DbHelper.saveChatMessage(AppConfig.getInst().mMy.pin, message);

            // The recent-conversation updater is chosen by class: workmate, then outgoing, and
            // otherwise incoming. SaveLastMsgToDB casts, so anything else here must be a
            // TcpDownMessageChat.
            if (message instanceof send_sts_msg) {
                saveWorkMateChatToLastMsg(message);
            } else if (message instanceof TcpUpMessageChat) {
                SaveUpMsgToLastMsgDB(message);
            } else {
                SaveLastMsgToDB(message);
            }

            if (null != msg) {
                // Send MessageReadreceipt.
                if (msg.mid > 0 && TcpConstant.LOCAL_CREATE_MSG_ID > msg.mid) {
                    // A receipt is sent only for mids in the range from 1 up to
                    // LOCAL_CREATE_MSG_ID. Parts numbered locally by progressChat start above that
                    // value, so they are skipped. The stored sender is passed in both peer fields.
                    mNetCoreMgr.sendMessage(MessageFactory.createMessageReadReceipt(
                            AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin, msg.from2, msg.from2, msg.mid));
                }

                // Plain "chat" rows are stored without a notification. The other chat types raise
                // one through notifyRemind.
                if (!methodType.equals("chat")) {
                    notifyRemind(msg);
                }
            } else {
                dealWith = false;
            }
        } else if (methodType.equals("single_notice")) {
        } else if (methodType.equals("msg_read_ack")) {
            // Each entry in the acknowledgement marks its sender and mid row with state 0.
            msg_read_ack entity = (msg_read_ack) message;
            if (entity.mBody != null) {
                msg_read_ack.Body body = (msg_read_ack.Body) entity.mBody;
                for (msg_read_ack.BodyRead bodyRead : body.body) {
                    DbHelper.updateChatMessageState(bodyRead.sender, bodyRead.mid, 0);
                }
            }
        } else if (methodType.equals("shop_message_ack")) {
            // A delivery ack for the current user's sent chat or workmate message. The row is
            // found by local message id plus server mid, set to state 3 and given the server's
            // datetime.
            shop_message_ack result = (shop_message_ack) message;
            if (result.mBody != null) {
                shop_message_ack.Body body = (shop_message_ack.Body) result.mBody;
                if ("chat".equals(body.type) || "send_sts_msg".equals(body.type)) {
                    DbHelper.updateChatMessageState(message.id, body.mid, 3, message.datetime);
                    TbChatMessages tmp_msg = DbHelper.getChatMessageByMsgId(AppConfig.getInst().mMy.pin, message.id);
                    if (tmp_msg != null) {
                        LogUtils.d("", "---removeTimeoutHandleMessage-----msg.id = " + tmp_msg.id + "  msg.msgid = " + tmp_msg.msgid + "  msg.state  = " + tmp_msg.state);
                        // The send timeout was posted with the row id plus the base value as its
                        // code. For example, row id 42 cancels code 42 +
                        // NOTIFY_SEND_MSG_TIMEOUT_BASEVALUE, so no timeout fires for a delivered
                        // message.
                        mNetCoreMgr.getNotificationService().removeTimeoutHandleMessage(tmp_msg.id + TcpConstant.NOTIFY_SEND_MSG_TIMEOUT_BASEVALUE);
                    }
                }
            }
        } else if (methodType.equals("msg_read_ack")) {
            msg_read_ack entity = (msg_read_ack) message;
            if (entity.mBody != null) {
                msg_read_ack.Body body = (msg_read_ack.Body) entity.mBody;
                for (msg_read_ack.BodyRead bodyRead : body.body) {
                    DbHelper.updateReadChatMessageState(bodyRead.sender, bodyRead.mid);
                }
            }
        } else if (methodType.equals("server_msg")) {
            // Codes 5 and 110 are handed to the service handler with the body as payload, and no
            // packet.received broadcast is sent. Any other code, or a null body, is broadcast
            // normally.
            down_server_msg entity = (down_server_msg) message;
            if (entity.mBody != null) {
                down_server_msg.Body body = (down_server_msg.Body) entity.mBody;
                if (5 == body.code) {
                    Message msg = mNetCoreMgr.getNotificationService().mHandler.obtainMessage();
                    msg.what = TcpConstant.NOTIFY_FAILURE_88;
                    msg.obj = body;
                    mNetCoreMgr.getNotificationService().mHandler.sendMessage(msg);
                    dealWith = false;
                } else if (110 == body.code) {
                    Message msg = mNetCoreMgr.getNotificationService().mHandler.obtainMessage();
                    msg.what = TcpConstant.NOTIFY_STATUS_AID_INVALID;
                    msg.obj = body;
                    mNetCoreMgr.getNotificationService().mHandler.sendMessage(msg);
                    dealWith = false;
                }
            }
        } else if (methodType.equals("failure")) {
        } else if (message.type.equals("transfer_old_msg")) {
            // Transferred history is written as tip rows. A begin marker comes first, then one row
            // per old message, then an end marker. transfer_mid holds the running index. For
            // example, three old messages give indexes 0 to 4 and five msgids on the message.
            if (message instanceof down_transfer_old_msg) {
                down_transfer_old_msg transfer_old_msg = (down_transfer_old_msg) message;
                if (transfer_old_msg.mBody instanceof down_transfer_old_msg.Body) {
                    down_transfer_old_msg.Body transfer_body = (down_transfer_old_msg.Body) transfer_old_msg.mBody;
                    boolean bHasMsg = false;
                    if (message.msgids == null) {
                        // The msgids list is created even when the body is empty. In that case it
                        // stays empty and no markers are written.
                        message.msgids = new ArrayList<String>();
                    }
                    int idx = 0;
                    if (transfer_body.body.size() > 0) {
                        bHasMsg = true;
                        TbChatMessages tmsg = creatSysMessage("转接", message.from.pin, message.from.pin, 1, "transfer_begin", idx, message.datetime);
                        message.msgids.add(tmsg.msgid);
                        // The begin and end rows' datetimes are stored on the body, so receivers
                        // of the broadcast know the span of the transfer.
                        transfer_body.startTime = tmsg.datetime;
                        idx++;
                    }
                    for (down_transfer_old_msg.OldMsgBody oldMsg : transfer_body.body) {
                        // The old sender pin is lowercased before it is stored as the row's
                        // recipient field.
                        TbChatMessages tmsg = creatSysMessage(oldMsg.content, message.from.pin, oldMsg.sender.toLowerCase(), oldMsg.kind, "transfer_middle", idx, message.datetime);
                        message.msgids.add(tmsg.msgid);
                        idx++;
                    }
                    if (bHasMsg) {
                        TbChatMessages tmsg = creatSysMessage("转接", message.from.pin, message.from.pin, 1, "transfer_end", idx, message.datetime);
                        message.msgids.add(tmsg.msgid);
                        transfer_body.endTime = tmsg.datetime;
                    }
                }
            }
        } else if (message.type.equals("broadcast")) {
            // The pin is lowercased before the lookups here and before the comparison in
            // processPacket.
            if (message.mBody != null && message.mBody instanceof broadcast.Body) {
                broadcast.Body body = (broadcast.Body) message.mBody;
                if (!TextUtils.isEmpty(body.pin)) {
                    body.pin = body.pin.toLowerCase();
                }
                // Type 1 updates a colleague contact's presence. Any other type updates a
                // customer's status for the platform named in pcIn.
                if (1 == body.type) {
                    TbContact contact = AppConfig.getInst().getMyContact(body.pin);
                    if (contact != null) {
                        contact.presence = body.waiterStatus;
                        DbHelper.updateContact(contact);
                    }
                } else {
                    TbCustomer customer = AppConfig.getInst().getMyCustomer(body.pin);
                    if (customer != null) {
                        if ("pc".equals(body.pcIn)) {
                            customer.pcStatus = body.customerStatus;
                        } else if ("android".equals(body.pcIn)) {
                            customer.mobileStatus = body.customerStatus;
                        } else if ("comet".equals(body.pcIn)) {
                            customer.webStatus = body.customerStatus;
                        }
                        // An unrecognised pcIn value changes none of the three statuses, but the
                        // current values are still written back.
                        DbHelper.updateCustomerStatus(body.pin, customer.pcStatus, customer.mobileStatus, customer.webStatus);
                    }
                }
            }
        }
        return dealWith;
    }

    /**
     * Updates the recent-conversation row for an incoming chat. The row is keyed by the peer pin,
     * or by the group id when gid is set, with chat type 1 for direct chats and 2 for groups. The
     * peer is the recipient when the current user sent the message, and the sender otherwise.
     */
    private void SaveLastMsgToDB(BaseMessage mes) {
        TcpDownMessageChat tcpDownMsg = ((TcpDownMessageChat) mes);
        TcpDownMessageChat.Body body = (TcpDownMessageChat.Body) tcpDownMsg.mBody;
        String pin;
        if (TextUtils.isEmpty(mes.gid)) {
            if (tcpDownMsg.from.pin.equals(AppConfig.getInst().mMy.pin)) {
                pin = tcpDownMsg.to.pin;
            } else {
                pin = tcpDownMsg.from.pin;
            }
        } else {
            pin = tcpDownMsg.gid;
        }
        TbLastMessage lastMsg = DbHelper.getLastMsg(pin, TextUtils.isEmpty(tcpDownMsg.gid) ? 1 : 2);
        // With no existing row, a blank one is filled by progressLastMsg.
        if (lastMsg == null) {
            lastMsg = new TbLastMessage();
        }

        // 已经存在此消息，不再存储
        if (lastMsg.lastMsgMid != mes.mid) {
            // The write is skipped when the row already records this mid. This keeps a redelivered
            // message from being applied twice.
            DbHelper.putLastMessage(ChatMessageSendUtils.progressLastMsg(mNetCoreMgr.getNotificationService(), lastMsg, tcpDownMsg, pin, body));
        }
    }

    /**
     * Same as SaveLastMsgToDB, but for outgoing TcpUpMessageChat messages.
     */
    private void SaveUpMsgToLastMsgDB(BaseMessage mes) {
        TcpUpMessageChat tcpUpMsg = ((TcpUpMessageChat) mes);
        TcpUpMessageChat.Body body = (TcpUpMessageChat.Body) tcpUpMsg.mBody;
        String pin;
        if (TextUtils.isEmpty(mes.gid)) {
            if (tcpUpMsg.from.pin.equals(AppConfig.getInst().mMy.pin)) {
                pin = tcpUpMsg.to.pin;
            } else {
                pin = tcpUpMsg.from.pin;
            }
        } else {
            pin = tcpUpMsg.gid;
        }
        TbLastMessage lastMsg = DbHelper.getLastMsg(pin, TextUtils.isEmpty(tcpUpMsg.gid) ? 1 : 2);
        if (lastMsg == null) {
            lastMsg = new TbLastMessage();
        }

        // 已经存在此消息，不再存储
        if (lastMsg.lastMsgMid != mes.mid) {
            DbHelper.putLastMessage(ChatMessageSendUtils.progressLastMsg(mNetCoreMgr.getNotificationService(), lastMsg, tcpUpMsg, pin, body));
        }
    }

    /**
     * 保存工作苑消息到表
     */
    private void saveWorkMateChatToLastMsg(BaseMessage message) {
        // Unlike the chat variants, the row fields are filled in here. The row is marked as a
        // workmate conversation.
        send_sts_msg sendStsMessageBase = (send_sts_msg) message;
        // A message with no body leaves the recent-conversation row untouched.
        if (sendStsMessageBase.body != null) {
            send_sts_msg.Body body = sendStsMessageBase.body;

            String pin;
            if (TextUtils.isEmpty(sendStsMessageBase.gid)) {
                if (AppConfig.getInst().mMy.pin.equals(sendStsMessageBase.from.pin)) {
                    pin = sendStsMessageBase.to.pin;
                } else {
                    pin = sendStsMessageBase.from.pin;
                }
            } else {
                pin = sendStsMessageBase.gid;
            }
            TbLastMessage lastMsg = DbHelper.getLastMsg(pin, TextUtils.isEmpty(sendStsMessageBase.gid) ? 1 : 2);
            if (lastMsg == null) {
                lastMsg = new TbLastMessage();
            }

            if (lastMsg.lastMsgMid != message.mid) {
                lastMsg.lastMsgTarget = pin;
                lastMsg.chatType = TextUtils.isEmpty(sendStsMessageBase.gid) ? 1 : 2;
                // A known contact supplies the avatar, and its nickname when that is non-empty. If
                // the nickname is empty, the row keeps its earlier nickname. For an unknown
                // contact, the pin itself is shown.
                TbContact contact = AppConfig.getInst().getMyContact(pin);
                if (contact != null) {
                    lastMsg.avatar = contact.avatar;
                    if (!TextUtils.isEmpty(contact.nickname)) {
                        lastMsg.nickname = contact.nickname;
                    }
                } else {
                    lastMsg.nickname = pin;
                }
                lastMsg.groupId = sendStsMessageBase.gid;
                // The picture and link checks run on content extracted from the JSON text, and
                // each produces a fixed placeholder. Otherwise the raw d string is stored. A null
                // msg keeps the previous content.
                if (body.msg != null) {
                    if (StringUtils.isIncludePictureLinkLable(CommonUtil.getContentFromJSONString(body.msg.d))) {
                        lastMsg.lastMsgContent = "[图片]";
                    } else if (StringUtils.isHasLink(mNetCoreMgr.getNotificationService(), CommonUtil.getContentFromJSONString(body.msg.d))) {
                        lastMsg.lastMsgContent = "[链接]";
                    } else {
                        lastMsg.lastMsgContent = body.msg.d;
                    }
                }
                lastMsg.lastMsgKind = 1;
                lastMsg.lastMsgMid = message.mid;
                lastMsg.lastMsgTime = message.datetime;
                lastMsg.lastMsgType = message.type;
                lastMsg.mypin = AppConfig.getInst().mMy.pin;
                lastMsg.visible = 1;
                if (sendStsMessageBase.from.pin.equals(AppConfig.getInst().mMy.pin)) {
                    lastMsg.isSent = true;
                } else {
                    lastMsg.isSent = false;
                }
                lastMsg.isWorkMate = true;
                lastMsg.presence = 1;
                lastMsg.state = 0;
                // lastMsgMid was just set to this message's mid. The unread count therefore grows
                // only for server-range mids sent by someone else. For example, a colleague's mid
                // of 500 adds 1, while the user's own message adds nothing.
                if (lastMsg.lastMsgMid < TcpConstant.LOCAL_CREATE_MSG_ID && !AppConfig.getInst().mMy.pin.equals(message.from.pin)) {
                    lastMsg.unreadMsgCount = lastMsg.unreadMsgCount + 1;
                }
                DbHelper.putLastMessage(lastMsg);
            }
        }
    }

    /**
     * 创建系统消息
     */
    private TbChatMessages creatSysMessage(String text, String from, String to, int kind, String type, int transfer_mid, String datetime) {
        // Builds and saves one tip row for the transfer markers and history. All rows made here
        // share the same fixed mid, and transfer_mid carries the position the caller passes in.
        TbChatMessages msg = new TbChatMessages();
        msg.from2 = from;
        msg.reserve1 = from;
        msg.to2 = to;
        msg.mid = 1000000000;
        msg.transfer_mid = transfer_mid;
        msg.msgtext = text;
        msg.state = 1;
        msg.mypin = AppConfig.getInst().mMy.pin;
        msg.kind = kind;
        msg.msgid = MessageFactory.createMsgId();
        // With no datetime supplied, AppConfig's synchronized time is used.
        if (TextUtils.isEmpty(datetime)) {
            msg.datetime = AppConfig.getInst().getSynchronizedTime();
        } else {
            msg.datetime = datetime;
        }
        msg.tip = true;
        msg.type = type;
        // The row is saved before it is returned, so the caller can record its msgid right away.
        DbHelper.saveChatMessage(AppConfig.getInst().mMy.pin, msg);
        return msg;
    }

    /**
     * 通知新消息
     */
    private void notifyRemind(TbChatMessages msg) {
        // Skip messages sent by myself.
        if (CommonUtil.isMyMsg(msg)) return;
        // Messages from the current user are dropped first. Then a system notification is posted
        // only when isTipGlobalNotification returns true.
        if (!isTipGlobalNotification()) {
            return;
        }

        // When more than one message is unread across all chats, a count summary replaces the
        // message text. For example, 3 unread gives the count text with 3. With 1 or 0 unread, the
        // formatted content of this message is shown.
        long unreadNum = DbHelper.countForUnreadMsgsAllChat(AppConfig.getInst().mMy.pin);
        String content;
        if (unreadNum > 1) {
            content = "您有" + unreadNum + "条未读消息";
        } else {
            content = CommonUtil.formatRawMsgContent2(mNotifier.getContext(), msg);
        }

        LogUtils.d("--", "---------------------------notifyRemind------mMsg5SInformed = " + mNetCoreMgr.getNotificationService().mMsg5SInformed);
        // The sender pin is used as the notification tag, together with the recent-table id, and 1
        // is passed as the kind. The current value of the five-second flag is passed before this
        // method clears it.
        mNotifier.notify(msg.from2, msg.autoIncrementIdForRecentTable, msg.from2, content,
                1, null, mNetCoreMgr.getNotificationService().mMsg5SInformed);
        // Once the flag has been used, it is cleared and NOTIFY_MSG_5S_INFORM_ONCE is posted 5000
        // ms later.
        if (mNetCoreMgr.getNotificationService().mMsg5SInformed) {
            mNetCoreMgr.getNotificationService().mMsg5SInformed = false;
            mNetCoreMgr.getNotificationService().mHandler.sendEmptyMessageDelayed(TcpConstant.NOTIFY_MSG_5S_INFORM_ONCE, 5000L);
        }
    }

    /**
     * Returns true only when the app is not in action or settings are not loaded. In that case the
     * caller posts a notification. When the app is in action with settings, it may play sound or
     * vibrate, and it returns false.
     */
    private boolean isTipGlobalNotification() {
        boolean retVal = false;

        // These two checks only write debug logs.
        if (AppConfig.getInst().isAction()) {
            LogUtils.d("---------------------------xxxxxxxxxxxxxxx");
        }
        if (AppConfig.getInst().mMySetting == null) {
            LogUtils.d("---------------------------yyyyyyyyyyyyyyyyyyyyyy");
        }
        if (AppConfig.getInst().isAction() && AppConfig.getInst().mMySetting != null) {
            // Alerts go ahead if the user wants them while the PC client is online, if account
            // info is missing, or if the PC is offline.
            if ((AppConfig.getInst().mMySetting.msg_notify_pc_online) || (AppConfig.getInst().mAccountInfo == null) || (!AppConfig.getInst().mAccountInfo.isPCOnline)) {
                // Sound and vibrate only while the informed flag is set.
                if (mNetCoreMgr.getNotificationService().mMsg5SInformed) {
                    mNetCoreMgr.getNotificationService().mMsg5SInformed = false;
                    mNetCoreMgr.getNotificationService().mHandler.sendEmptyMessageDelayed(TcpConstant.NOTIFY_MSG_5S_INFORM_ONCE, 5000L);

                    if (AppConfig.getInst().mMySetting.msg_notify_sound) {
                        AppConfig.getInst().playSound();
                    }
                    if (AppConfig.getInst().mMySetting.msg_notify_vibrate) {
                        AppConfig.getInst().vibrate();
                    }
                }
            }
        } else {
            retVal = true;
        }

        return retVal;
    }

    /**
     * 通知系统消息
     */
    private void notifyNotice(TbNotice notice) {
        // Only notices addressed to the current user raise an alert, and only after the settings
        // have loaded.
        if (notice.receiver.equals(AppConfig.getInst().mMy.pin)) {
            TbMySetting settings = AppConfig.getInst().mMySetting;
            if (settings == null) {
                return;
            }
            // The numbers stored by preprocessPacket index NoticeType directly. A type outside the
            // enum's range, including 6 when the enum has fewer than seven values, is dropped
            // silently.
            if (notice.type < 0 || notice.type >= NoticeType.values().length) {
                return;
            }

            boolean enable = false;
            // For example, notice type 1 selects values()[1], and the matching per-category
            // setting decides whether the alert is shown.
            NoticeType noticeType = NoticeType.values()[notice.type];
            switch (noticeType) {
                case SYSTEM:
                    enable = settings.systemNoticeEnable;
                    break;
                case COMPLAINT:
                    enable = settings.complaintNoticeEnable;
                    break;
                case ORDER:
                    enable = settings.orderNoticeEnable;
                    break;
                case PRICE_ALERT:
                    enable = settings.priceAlertNoticeEnable;
                    break;
                case REWARD:
                    enable = settings.rewardNoticeEnable;
                    break;
                case SERVICE:
                    enable = settings.serviceNoticeEnable;
                    break;
                case OTHER:
                    enable = settings.otherNoticeEnable;
                    break;
                default:
                    break;
            }

            if (enable) {
                // The notice type's ordinal is passed as the id, 0 as the kind, and an intent that
                // opens the notice list for that type.
                mNotifier.notify(AppConfig.getInst().mMy.pin, noticeType.ordinal(), notice.title,
                        notice.content, 0, ActivityNoticeList.getIntent(mNotifier.getContext(), noticeType), mNetCoreMgr.getNotificationService().mMsg5SInformed);
            }
        }
    }

    /**
     * Splits an incoming chat into picture and text parts and stores and broadcasts each one as
     * its own message. It falls back to the whole message when splitting yields nothing or fails.
     */
    private void progressChat(BaseMessage message) {
        TcpDownMessageChat.Body txtMsg = (TcpDownMessageChat.Body) message.mBody;
        // Self-to-self messages are ignored only when both pins are present. Later lines still
        // read message.to.pin, so a missing recipient is not allowed.
        if (message.from != null
                && message.to != null
                && !TextUtils.isEmpty(message.from.pin)
                && !TextUtils.isEmpty(message.to.pin)) {
            if (message.from.pin.equals(message.to.pin)) { //不处理自己发给自己的消息
                return;
            }
        }

        String pin;
        // The peer is the sender when the current user received the message, and the recipient
        // otherwise. Existence is checked under that peer and the server mid.
        if (message.to.pin.equals(AppConfig.getInst().mMy.pin)) {
            pin = message.from.pin;
        } else {
            pin = message.to.pin;
        }

        // 已经存在此消息，不再存储
        if (DbHelper.isChatMsgExist(pin, message.mid)) {
            return;
        }
        LogUtils.d("------------------progressChat--------packet.mid = " + message.mid + "-----pin = " + pin);
        List<StringUtils.PictureAndTextMessage> data = null;
        try {
            // The text is extracted from the JSON msgtext and split into parts. A null result
            // sends the original message through preprocessPacket unchanged.
            data = StringUtils.paresMessageChatWithPictureAndText(data, CommonUtil.getContentFromJSONString(txtMsg.msgtext), 0);
            int newMid = TcpConstant.LOCAL_CREATE_MSG_ID;
            long mid = message.mid;
            if (data != null) {

                // An id is created when missing, because the first part reuses it.
                if (TextUtils.isEmpty(message.id)) {
                    message.id = MessageFactory.createMsgId();
                }

                String msgId = message.id;
                String datetime = null;
                // When a local copy of the message exists, its datetime is reused for every part,
                // so the parts keep its time.
                TbChatMessages local_msg = DbHelper.localChatMessage(AppConfig.getInst().mMy.pin, message);
                if (local_msg != null) {
                    datetime = local_msg.datetime;
                }

                for (int j = 0; j < data.size(); ++j) {
                    StringUtils.PictureAndTextMessage pictureAndTextData = data.get(j);

                    int msg_status = 1;

                    if (j > 0) {  //文图多消息，msgid，mid 都需要重新构造。到数据库中作为新的记录添加。
                        msgId = MessageFactory.createMsgId();
                        long newCountmid = 0;
                        if (message.to.pin.equals(AppConfig.getInst().mMy.pin)) {
                            // Each later part gets the peer's base count plus 1. When that lookup
                            // returns -1, a local counter starting just above LOCAL_CREATE_MSG_ID
                            // is used. For example, with the first part at mid 500 and a base of
                            // 520, the second part gets 521. With -1, the second and third parts
                            // get LOCAL+1 and LOCAL+2.
                            newCountmid = DbHelper.getBaseCountMsgId(AppConfig.getInst().mMy.pin,
                                    message.from.pin);
                        } else {
                            newCountmid = DbHelper.getBaseCountMsgId(AppConfig.getInst().mMy.pin,
                                    message.to.pin);
                        }
                        if (newCountmid != -1) {
                            mid = newCountmid + 1;
                        } else {
                            newMid++;
                            mid = newMid;
                        }
                        // The first part keeps state 1. Each later part is stored with state 0.
                        msg_status = 0;
                    }
                    BaseMessage newChatMsg = MessageFactory.createTcpDownMessageChat(
                            msgId, message.aid,
                            message.from.pin, message.to.pin,
                            pictureAndTextData.content, txtMsg.keyWordPrompt,
                            txtMsg.urlPrompMap, txtMsg.kind, txtMsg.duration, txtMsg.localFilePath, mid, message.gid, datetime, txtMsg.chatinfo, txtMsg.tip);
                    LogUtils.d("-----------------preprocessPacket1");
                    // Each part is stored through preprocessPacket. Its state is then overwritten
                    // with msg_status, and it is broadcast only when preprocessPacket accepted it.
                    if (preprocessPacket(newChatMsg)) {
                        DbHelper.updateChatMessageState(newChatMsg.id, msg_status);
                        Intent newIntent = new Intent("packet.received");
                        newIntent.putExtra("obj1", newChatMsg);
                        mNetCoreMgr.getNotificationService().sendExBroadcast(newIntent);
                    }
                }
                data.clear();
            } else {
                LogUtils.d("-----------------preprocessPacket2");
                if (preprocessPacket(message)) {
                    Intent newIntent = new Intent("packet.received");
                    newIntent.putExtra("obj1", message);
                    mNetCoreMgr.getNotificationService().sendExBroadcast(newIntent);
                }
            }
        } catch (Exception e) {
            // Any exception in splitting or storing falls back to processing the original message
            // whole. Parts stored before the exception remain in the database.
            LogUtils.e("TAG", "图文混排异常:", e);
            LogUtils.d("-----------------preprocessPacket3");
            if (preprocessPacket(message)) {
                Intent newIntent = new Intent("packet.received");
                newIntent.putExtra("obj1", message);
                mNetCoreMgr.getNotificationService().sendExBroadcast(newIntent);
            }
        }
    }

    /**
     * Workmate version of progressChat. It splits the raw msg.d text, does not create a missing
     * id, forces state 0 for the user's own messages, and updates the workmate recent-conversation
     * row after each accepted part.
     */
    private void progressWorkMateChat(BaseMessage message) {
        send_sts_msg.Body txtMsg = (send_sts_msg.Body) message.mBody;

        if (message.from != null
                && message.to != null
                && !TextUtils.isEmpty(message.from.pin)
                && !TextUtils.isEmpty(message.to.pin)) {
            if (message.from.pin.equals(message.to.pin)) { //不处理自己发给自己的消息
                return;
            }
        }

        String pin;
        if (message.to.pin.equals(AppConfig.getInst().mMy.pin)) {
            pin = message.from.pin;
        } else {
            pin = message.to.pin;
        }

        // 已经存在此消息，不再存储
        if (DbHelper.isChatMsgExist(pin, message.mid)) {
            return;
        }

        List<StringUtils.PictureAndTextMessage> data = null;
        try {
            // txtMsg.msg is read without a null check. A null body or msg raises an exception,
            // which the catch below turns into the whole-message fallback.
            data = StringUtils.paresMessageChatWithPictureAndText(data, txtMsg.msg.d, 0);

            int newMid = TcpConstant.LOCAL_CREATE_MSG_ID;
            long mid = message.mid;
            if (data != null) {
                String msgId = message.id;
                String datetime = null;
                TbChatMessages local_msg = DbHelper.localChatMessage(AppConfig.getInst().mMy.pin, message);
                if (local_msg != null) {
                    datetime = local_msg.datetime;
                }
                for (int j = 0; j < data.size(); ++j) {
                    StringUtils.PictureAndTextMessage pictureAndTextData = data.get(j);
                    int msg_status = 1;
                    if (j > 0) {
                        msgId = MessageFactory.createMsgId();
                        long newCountmid = 0;
                        if (message.to.pin.equals(AppConfig.getInst().mMy.pin)) {
                            newCountmid = DbHelper.getBaseCountMsgId(AppConfig.getInst().mMy.pin,
                                    message.from.pin);
                        } else {
                            newCountmid = DbHelper.getBaseCountMsgId(AppConfig.getInst().mMy.pin,
                                    message.to.pin);
                        }
                        if (newCountmid != -1) {
                            mid = newCountmid + 1;
                        } else {
                            newMid++;
                            mid = newMid;
                        }
                        msg_status = 0;
                    }
                    // Messages sent by the current user are always stored with state 0, even for
                    // the first part.
                    if (message.from.pin.equals(AppConfig.getInst().mMy.pin)) {
                        msg_status = 0;
                    }
                    // Each part becomes a new workmate message carrying the reused datetime, the
                    // chosen state and the mid worked out above.
                    BaseMessage newChatMsg = MessageFactory.createWorkmateDownMessageChat(
                            msgId, message.aid,
                            message.from.pin, message.to.pin,
                            null,
                            pictureAndTextData.content, 1, datetime, 0, msg_status, mid);

                    LogUtils.d("-----------------preprocessPacket4");
                    if (preprocessPacket(newChatMsg)) {
                        DbHelper.updateChatMessageState(newChatMsg.id, msg_status);
                        saveWorkMateChatToLastMsg(newChatMsg);
                        Intent newIntent = new Intent("packet.received");
                        newIntent.putExtra("obj1", newChatMsg);
                        mNetCoreMgr.getNotificationService().sendExBroadcast(newIntent);
                    }
                }
                data.clear();
            } else {
                LogUtils.d("-----------------preprocessPacket5");
                if (preprocessPacket(message)) {
                    saveWorkMateChatToLastMsg(message);
                    Intent newIntent = new Intent("packet.received");
                    newIntent.putExtra("obj1", message);
                    mNetCoreMgr.getNotificationService().sendExBroadcast(newIntent);
                }
            }
        } catch (Exception e) {
            LogUtils.e("TAG", "图文混排异常:", e);
            LogUtils.d("-----------------preprocessPacket6");
            if (preprocessPacket(message)) {
                Intent newIntent = new Intent("packet.received");
                newIntent.putExtra("obj1", message);
                mNetCoreMgr.getNotificationService().sendExBroadcast(newIntent);
            }
        }
    }

    /**
     * Cancels every notification posted through mNotifier, including both chat and notice alerts.
     */
    public void clearAllNotifation() {
        LogUtils.d("----------PacketRecvProgressListener------clearAllNotifi");
        mNotifier.cancelAll();
    }
}
