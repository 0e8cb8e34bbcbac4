/*
 * Routes each incoming TCP packet by its type string to a handler. Chat-like packets are
 * deduplicated, queued on the core model and read-receipted. Org and blacklist packets go to the
 * database. Notices become TbNotice rows. Acks, server messages and failures update message state
 * or post handler messages. Other types are queued on the core model or broadcast. processPacket
 * is the single entry point, and preprocessPacket's return value decides whether the generic
 * BROADCAST_PACKET_RECEIVED intent is sent. All handlers share the logged-in identity read from
 * MyInfo.mMy and the core model, which sends packets, posts handler messages, restarts the core
 * and holds the income-message queue.
 */
package jd.cdyjy.jimcore.tcp;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.R;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tcp.core.AbstractCoreModel;
import jd.cdyjy.jimcore.core.tcp.core.ExBroadcast;
import jd.cdyjy.jimcore.core.utils.DateTimeUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;
import jd.cdyjy.jimcore.db.dbtable.TbNotice;
import jd.cdyjy.jimcore.db.dbtable.TbNoticeType;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Info;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.down.all_black_list_result;
import jd.cdyjy.jimcore.tcp.protocol.down.down_ack;
import jd.cdyjy.jimcore.tcp.protocol.down.down_chat_message;
import jd.cdyjy.jimcore.tcp.protocol.down.down_chat_transfer_in;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_card;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_customer_starred_flag;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_new_notice_type;
import jd.cdyjy.jimcore.tcp.protocol.down.down_org_new;
import jd.cdyjy.jimcore.tcp.protocol.down.down_server_msg;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.cdyjy.jimcore.tcp.protocol.down.msg_read_ack;
import jd.cdyjy.jimcore.tcp.protocol.down.single_notice;
import jd.cdyjy.jimcore.tcp.protocol.down.unified_notice_message;
import jd.cdyjy.jimcore.tcp.protocol.down.vender_order_msg;
import jd.cdyjy.jimcore.tcp.protocol.up.chat_message;
import jd.cdyjy.jimcore.tcp.syssetting.SysSettingFactory;
import jd.cdyjy.jimcore.tools.ChatMessageSendUtils;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.cdyjy.jimcore.tools.GlobalUtils;

public class RecvProcesser {
    /**
     * Supplies the core context for sending packets, handler messages and restarts, plus the
     * income-message queue and timeout removal; it is fixed at construction and used by every
     * handler below.
     */
    private final AbstractCoreModel mCoreModel;

    public RecvProcesser(AbstractCoreModel coreMode) {
        mCoreModel = coreMode;
    }

    /**
     * Read from the global MyInfo on every call, so each packet is matched against whoever is
     * logged in when it is processed; callers compare it case-insensitively.
     */
    private String owner() {
        return MyInfo.mMy.pin;
    }

    /**
     * Read from MyInfo on every call, like owner(); it is passed as the first argument of every
     * read receipt built in this class.
     */
    private String aid() {
        return MyInfo.mMy.aid;
    }

    /**
     * process receive packet, remove timeout specific message and push packet to sync handler
     *
     * @param packet
     */
    public void processPacket(BaseMessage packet) {
        // Runs before any type check, so the timeout entry keyed by this packet's id is dropped
        // even for packets that are later ignored or consumed.
        mCoreModel.removeTimeoutHandleMessage(packet.id);

        // These five chat-like types share one path and never reach the generic broadcast;
        // progressChatMessage alone decides whether they are stored and queued.
        if (packet.type.equals("chat_message")
                || packet.type.equals("staff_message")
                || packet.type.equals("leave_msg")
                || packet.type.equals("chat_leave_msg")
                || packet.type.equals("send_sts_msg")) {
            progressChatMessage(packet);
        } else if (packet.type.equals("org_new")) {
            // If the parsed object is not the expected class, the packet is dropped with no
            // broadcast, because the else-if chain ends here.
            if (packet instanceof down_org_new) {
                down_org_new.Body org = ((down_org_new) packet).body;
                DbHelper.saveOrgNew(owner(), org);
                GlobalUtils.cacheMgr().syncOrg(org.groupId);
            }
        } else if (packet.type.equals("all_black_list")) {
            if (packet instanceof all_black_list_result) {
                // Unlike org_new, the blacklist result is broadcast after saving, so listeners see
                // it only once the database holds it.
                DbHelper.put_all_black_list(owner(), (all_black_list_result) packet);
                ExBroadcast.notifyBROADCAST_PACKET_RECEIVED(packet);
            }
        } else if (preprocessPacket(packet)) {
            // not intercept packet, just broadcast the Packet
            Intent intent = new Intent(TcpConstant.BROADCAST_PACKET_RECEIVED);
            // Reached only when preprocessPacket returns true; the whole packet rides in the
            // intent under the key obj1.
            intent.putExtra("obj1", packet);
            ExBroadcast.sendExBroadcast(intent);
        }
    }

    /**
     * pre process socket coming packet
     *
     * @param packet
     * @return true if the packet should be broadcast
     */
    private boolean preprocessPacket(BaseMessage packet) {
        // Defaults to true, so a type matching no branch is broadcast unchanged; get_sys_setting
        // also keeps true, so it is both handled and broadcast.
        boolean isAccept = true;
        String type = packet.type;
        if ("single_notice".equals(type)) {
            isAccept = progressNotice(packet);
        } else if ("vender_order_msg".equals(type)) {
            isAccept = progressOrderNotice(packet);
        } else if ("unified_notice_message".equals(type)) {
            isAccept = progressOtherNotice(packet);
        } else if ("msg_read_ack".equals(type)) {
            isAccept = progressMsgReadAck(packet);
        } else if ("ack".equals(type)) {
            isAccept = progressAck(packet);
        } else if ("server_msg".equals(type)) {
            isAccept = progressServerMsg(packet);
        } else if ("failure".equals(type)) {
            isAccept = progressFailureMsg(packet);
        } else if ("broadcast".equals(type)) {
            isAccept = progressBroadcast(packet);
        } else if ("get_sys_setting".equals(type)) {
            progressGetSysSetting(packet);
        } else if ("chat_transfer_in".equals(type)) {
            isAccept = progressTransferIn(packet);
        } else if ("status_sub".equals(type)) {
            isAccept = progressStatusSub(packet);
        } else if ("get_card".equals(packet.type)) {
            isAccept = progressGetCard(packet);
        } else if ("chat_session_log".equals(packet.type)) {
            isAccept = processChatSessionLog(packet);
        } else if ("get_customer_starred_flag".equals(packet.type)) {
            // isAccept is cleared before processing, so starred flags and notice types are
            // consumed here and never broadcast, whatever the handler does.
            isAccept = false;
            processCustomerStarred(packet);
        } else if ("get_new_notice_type".equals(packet.type)) {
            isAccept = false;
            processNoticeType(packet);
        }
        return isAccept;
    }

    /**
     * process new notice type message
     *
     * @param packet
     */
    private void processNoticeType(BaseMessage packet) {
        // Precondition: a get_new_notice_type packet must parse to down_get_new_notice_type, since
        // the cast is unchecked and a mismatch throws ClassCastException.
        down_get_new_notice_type.Body body = ((down_get_new_notice_type) packet).body;

        if (body != null &&
                body.data != null &&
                !body.data.isEmpty()) {
            // index is the entry's position in the server list and is passed with the shared
            // dataVersion; three entries get indices 0, 1 and 2. A null or empty list saves
            // nothing, skips the cache sync and sends no broadcast.
            int index = 0;
            ArrayList<TbNoticeType> tmpNoticeTypes = new ArrayList<>();
            for (down_get_new_notice_type.Data data : body.data) {
                TbNoticeType noticeType = new TbNoticeType();

                noticeType.fillSelfByNoticeType(index, body.dataVersion, data);

                tmpNoticeTypes.add(noticeType);

                index++;
            }

            // Saving to the database, then syncing the cache, then notifying listeners keeps this
            // order; the broadcast carries no payload, only the command.
            DbHelper.saveNoticeType(tmpNoticeTypes);
            GlobalUtils.cacheMgr().syncNoticeType();

            ExBroadcast.notifyBROADCAST_SERVICE_COMMAND
                    (TcpConstant.NOTIFY_SELLER_NOTICE_TYPE, null, null);
        }
    }

    /**
     * process customer start callback message
     *
     * @param packet
     */
    private void processCustomerStarred(BaseMessage packet) {
        if (packet instanceof down_get_customer_starred_flag) {
            down_get_customer_starred_flag starFlags = (down_get_customer_starred_flag) packet;
            if (starFlags.body != null && !starFlags.body.isEmpty()) {
                for (down_get_customer_starred_flag.Flag flag : starFlags.body) {
                    // The key comes from formatAppPin, the same helper used for chat and
                    // last-message keys, so the flag is stored under the same app_pin form those
                    // lookups use.
                    String appPin = CoreCommonUtils.formatAppPin(flag.pin, flag.appId);
                    GlobalUtils.cacheMgr().syncCustomerFlag(appPin, flag.status);
                }
            }
        }
    }

    /**
     * Stores the ack time in the static RECV_HEARTBEAT_ACK_TIME and records the ack globally;
     * returning false keeps heartbeat acks out of the packet broadcast.
     */
    private boolean progressHeartBrat() {
        //update recv heart beat
        AbstractCoreModel.RECV_HEARTBEAT_ACK_TIME = System.currentTimeMillis();
        // remember heartbeat ack
        GlobalUtils.rememberHeartbeatAck();
        return false;
    }

    /**
     * process single notice type message
     *
     * @param packet
     */
    private boolean progressNotice(BaseMessage packet) {
        // Starts true; it becomes false only when an identical notice is already stored, so a
        // retransmitted notice is not broadcast twice.
        boolean isAccept = true;
        TbNotice notice;
        single_notice.Body messageNotice = ((single_notice) packet).body;
        notice = new TbNotice();
        // Precondition: packet.from must be non-null, since its pin is read here and its pin and
        // app address the read receipt.
        notice.sender = packet.from.pin;
        notice.messageId = packet.mid;
        notice.noticeId = messageNotice.id;
        // A packet without a to field is treated as addressed to the logged-in user, which is what
        // notifyNotice later checks.
        notice.receiver = packet.to == null ? owner() : packet.to.pin;
        notice.title = messageNotice.title;
        notice.content = messageNotice.content;
        // createTime is parsed with the fixed pattern yyyy-MM-dd HH:mm:ss, so the server string
        // must match it exactly.
        notice.createTime = DateTimeUtils.strToDate(messageNotice.createTime, "yyyy-MM-dd HH:mm:ss");
        notice.type = messageNotice.nType;

        //read ack
        mCoreModel.getCoreContext().sendPacket(MessageFactory.createMessageReadReceipt(aid(), owner(),
                null, packet.from.pin, packet.from.app, packet.mid));
        // A notice counts as a duplicate when sender, message id and receiver all match a stored
        // row; only new notices are saved and can raise a notification.
        if (DbHelper.findNotice(notice.sender,
                notice.messageId, notice.receiver) == null) {
            DbHelper.saveNotice(notice);
            notifyNotice(notice);
        } else {
            isAccept = false;
        }

        return isAccept;
    }

    /**
     * process order notice typed message
     *
     * @param packet
     */
    private boolean progressOrderNotice(BaseMessage packet) {
        boolean isAccept = true;
        TbNotice notice;
        vender_order_msg.Body messageNotice = ((vender_order_msg) packet)
                .body;
        notice = new TbNotice();
        notice.sender = packet.from.pin;
        notice.messageId = packet.mid;
        notice.noticeId = messageNotice.id;
        notice.receiver = packet.to == null ? owner() : packet.to.pin;
        // The title comes from a string resource, not from the packet, and type 2 matches the
        // order range of progressOtherNotice (source 1, types 1 to 9), so both kinds share one
        // notice-type setting.
        notice.title = mCoreModel.getCoreContext().getContext()
                .getString(R.string.label_order_message);
        notice.content = messageNotice.content;
        notice.type = 2; // 特殊处理
        // Unlike the other notice kinds, the timestamp comes from sendTime, parsed with the same
        // fixed pattern.
        notice.createTime = DateTimeUtils.strToDate(messageNotice.sendTime, "yyyy-MM-dd HH:mm:ss");

        mCoreModel.getCoreContext().sendPacket(MessageFactory.createMessageReadReceipt(aid(), owner(),
                null, packet.from.pin, packet.from.app, packet.mid));

        if (DbHelper.findNotice(notice.sender,
                notice.messageId, notice.receiver) == null) {
            DbHelper.saveNotice(notice);
            notifyNotice(notice);
        } else {
            isAccept = false;
        }

        return isAccept;
    }

    /**
     * process other kind of notice type messages,
     * mapping source and message type ranges to a notice type
     *
     * @param packet
     */
    private boolean progressOtherNotice(BaseMessage packet) {
        boolean isAccept = true;
        TbNotice notice;
        unified_notice_message.Body messageNotice = ((unified_notice_message) packet).body;
        notice = new TbNotice();
        notice.sender = packet.from.pin;
        notice.messageId = packet.mid;
        notice.noticeId = messageNotice.id;
        notice.receiver = packet.to == null ? owner() : packet.to.pin;
        notice.title = messageNotice.title;
        notice.content = messageNotice.content;
        notice.createTime = DateTimeUtils.strToDate(messageNotice.createTime, "yyyy-MM-dd HH:mm:ss");
        int messageType = messageNotice.type;
        int source = messageNotice.source;
        // Maps source and type range to a notice type: source 2 with type 15 gives 3, but source 2
        // with type 5 falls to 0 because the range does not match. Source 3 and types 20 to 29
        // have no branch at all.
        if (source == 1 && (1 <= messageType && 9 >= messageType)) {
            // 订单消息通知
            notice.type = 2;
        } else if (source == 2 && (10 <= messageType &&
                19 >= messageType)) {
            // 商品类消息通知
            notice.type = 3;
        } else if (source == 4 && (30 <= messageType &&
                39 >= messageType)) {
            // 资讯消息通知
            notice.type = 4;
        } else if (source == 5 && (40 <= messageType &&
                49 >= messageType)) {
            // 同行消息通知
            notice.type = 5;
        } else if (source == 6 && (50 <= messageType &&
                59 >= messageType)) {
            // 群消息通知
            notice.type = 6;
        } else {
            // Fallback type 0; notifyNotice notifies for it only if a stored TbNoticeType with
            // type 0 exists and has notify set.
            notice.type = 0;
        }

        mCoreModel.getCoreContext().sendPacket(MessageFactory.createMessageReadReceipt(aid(), owner(),
                null, packet.from.pin, packet.from.app, packet.mid));

        if (DbHelper.findNotice(notice.sender,
                notice.messageId, notice.receiver) == null) {
            DbHelper.saveNotice(notice);
            notifyNotice(notice);
        } else {
            isAccept = false;
        }
        return isAccept;
    }

    /**
     * fill missing app of read acks from the receiver, then hand the packet to the income handler
     *
     * @param packet
     */
    private boolean progressMsgReadAck(BaseMessage packet) {
        // Each read record with an empty app takes the app of packet.to; with to.app "x", a record
        // with app "" becomes "x" and one with app "y" stays "y". A null or empty to.app changes
        // nothing.
        if (packet instanceof msg_read_ack) {
            ArrayList<msg_read_ack.BodyRead> bodyReads = ((msg_read_ack) packet).body;
            BaseMessage.Uid toUid = packet.to;
            if (toUid != null) {
                String app = toUid.app;
                if (!TextUtils.isEmpty(app)) {
                    if (bodyReads != null && !bodyReads.isEmpty()) {
                        for (int i = 0; i < bodyReads.size(); i++) {
                            msg_read_ack.BodyRead bodyRead = bodyReads.get(i);
                            if (TextUtils.isEmpty(bodyRead.app)) {
                                bodyRead.app = app;
                            }
                        }
                    }
                }
            }
        }
        // Queued whether or not any app was filled; returning false means read acks reach
        // listeners only through the income queue, never through the broadcast.
        mCoreModel.putIncomeMsg(packet.type, packet);
        return false;
    }

    /**
     * process specific msg type ack from server
     *
     * @param packet
     */
    private boolean progressAck(BaseMessage packet) {
        //action depends on server pack type
        boolean isAccept = true;
        // Precondition: an ack packet must parse to down_ack, since the cast is unchecked.
        down_ack result = (down_ack) packet;
        if (result.body != null) {
            down_ack.Body body = result.body;
            if ("chat_message".equals(body.type)
                    || "staff_message".equals(body.type)
                    || "chat_message_result".equals(body.type)) {
                // Success marks the local message (keyed by packet.id) as state 3 with the server
                // mid and time; progressFailureMsg uses state 4 for a failed send.
                DbHelper.updateChatMessageState(packet.id, body.mid, 3,
                        packet.datetime);
                TbChatMessages instanse = DbHelper.getChatMessageByMsgId(owner(), packet.id);
                if (instanse != null) {
                    // Kind 1 is the single-chat record, as in SaveLastMsgToDB where 1 is used
                    // without a gid and 2 with one. The record is pointed at the acknowledged mid
                    // and its state reset to 0.
                    TbLastMessage last = DbHelper.getLastMsg(instanse.app_pin, 1);
                    if (last != null) {
                        last.lastMsgMid = instanse.mid;
                        last.state = 0;
                    }
                }
            } else if ("client_heartbeat".equals(body.type)) {
                // heart beat packet return
                isAccept = progressHeartBrat();
            }
        }
        return isAccept;
    }

    /**
     * process server msg info loosen by server
     * 这里是SERVER段返回的错误详情, MESSAGE_UNDEFINED 直接提交处理
     *
     * @param packet
     */
    private boolean progressServerMsg(BaseMessage packet) {
        boolean isAccept = true;
        down_server_msg entity = (down_server_msg) packet;
        if (entity.body != null) {
            down_server_msg.Body body = entity.body;
            // Code 5 posts NOTIFY_FAILURE_88 with the body, and code 110 restarts the core
            // context; both are consumed. Any other code, or a null body, is broadcast.
            if (5 == body.code) {
                Message handleMessage = Message.obtain();
                handleMessage.what = TcpConstant.NOTIFY_FAILURE_88;
                handleMessage.obj = body;
                mCoreModel.getCoreContext().sendHandlerMessage(handleMessage);
                isAccept = false;
            } else if (110 == body.code) {
                mCoreModel.getCoreContext().restart();
                isAccept = false;
            }
        }
        return isAccept;
    }

    /**
     * process server msg info loosen by server
     * 这里是SERVER段返回的Failure详情, MESSAGE_UNDEFINED 直接提交处理, 否则返回到被监听者处理.
     *
     * @param packet
     */
    private boolean progressFailureMsg(BaseMessage packet) {
        boolean isAccept = true;
        failure entity = (failure) packet;
        if (entity.body != null) {
            failure.Body body = entity.body;
            // Code 111 posts a token-check error, and code 5 posts NOTIFY_FAILURE_88 as
            // progressServerMsg does; both are consumed.
            if (111 == body.code) {
                Message handleMessage = Message.obtain();
                handleMessage.what = TcpConstant.NOTIFY_STATUS_CHECK_TOKEN_ERROR;
                handleMessage.obj = body;
                mCoreModel.getCoreContext().sendHandlerMessage(handleMessage);
                isAccept = false;
            } else if (5 == body.code) {
                Message handleMessage = Message.obtain();
                handleMessage.what = TcpConstant.NOTIFY_FAILURE_88;
                handleMessage.obj = body;
                mCoreModel.getCoreContext().sendHandlerMessage(handleMessage);
                isAccept = false;
            } else if (100 == body.code ||
                    109 == body.code) {
                //认证失败
                LogUtils.e("TK", "-------MESSAGE_FAILURE------NOTIFY_STATUS_LOGIN_FAILED----code = " + body.code);
                Message handleMessage = Message.obtain();
                handleMessage.what = TcpConstant.NOTIFY_STATUS_LOGIN_FAILED;
                handleMessage.obj = packet;
                mCoreModel.getCoreContext().sendHandlerMessage(handleMessage);
                isAccept = true;
            } else {
                if ("chat_message".equals(body.type)) {
                    // A failed chat_message send marks the local message, keyed by packet.id, as
                    // state 4. Failures of other types change nothing but still broadcast, because
                    // isAccept starts true.
                    DbHelper.updateChatMessageState(packet.id, 4);
                    isAccept = true;
                }
            }
        }
        return isAccept;
    }

    /**
     * 对于服务器通知消息的处理
     *
     * @param packet
     */
    private boolean progressBroadcast(BaseMessage packet) {
        // Server broadcasts reach listeners only through the income queue, keyed by the packet
        // type, never through the broadcast intent.
        mCoreModel.putIncomeMsg(packet.type, packet);
        return false;
    }

    /**
     * process chat session log
     *
     * @param packet
     */
    private boolean processChatSessionLog(BaseMessage packet) {
        mCoreModel.putIncomeMsg(packet.type, packet);
        return false;
    }

    /**
     * process config by server
     *
     * @param packet
     */
    private void progressGetSysSetting(BaseMessage packet) {
        // Returns nothing, so preprocessPacket keeps isAccept true and the settings packet is also
        // broadcast after this handler runs.
        SysSettingFactory.handleSysSettingPacket(packet);
    }

    /**
     * process chat coming info loosen by server
     *
     * @param packet
     * @return true mean accept, false mean ignore
     */
    private boolean progressTransferIn(BaseMessage packet) {
        // Always false, so a transfer-in is never broadcast itself. The chat message built from it
        // goes through the normal chat path, and a null conversion is dropped.
        boolean isAccept = false;
        if (packet instanceof down_chat_transfer_in) {
            down_chat_transfer_in entity = (down_chat_transfer_in) packet;
            BaseMessage fakeMsg = entity.fillMsgToChatMsg();
            if (fakeMsg != null) {
                progressChatMessage(fakeMsg);
            }
        }
        return isAccept;
    }

    /**
     * set singal sub user's status
     *
     * @param packet
     */
    private boolean progressStatusSub(BaseMessage packet) {
        mCoreModel.putIncomeMsg(packet.type, packet);
        return false;
    }

    /**
     * decide update or add-new for search user
     */
    private Pair<List<TbContactUser>, List<TbContactUser>> getDetachedchUser(ArrayList<Info> list) {
        // Only entries whose app equals the client app for the current CORE_MODE are considered.
        // Unknown users are created, saved at once and returned in first. Known users are
        // refreshed without their status and returned in second only if their id is above 0. The
        // app_pin of each considered Info is set as a side effect.
        List<TbContactUser> result = new ArrayList<>();
        List<TbContactUser> update = new ArrayList<>();

        if (list != null && list.size() > 0) {
            for (Info info : list) {
                String client_app = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
                if (client_app.equals(info.app)) {
                    info.app_pin = CoreCommonUtils.formatAppPin(info.pin, info.app);
                    TbContactUser contactUser = DbHelper.getContactuser(info.pin);
                    if (contactUser == null) {
                        contactUser = new TbContactUser();
                        contactUser.fillUserByInfo(info);
                        result.add(contactUser);
                        DbHelper.saveContactUser(contactUser);
                    } else {
                        contactUser.fillUserByInfoWithOutStatus(info);
                        if (contactUser.id > 0) {
                            update.add(contactUser);
                        }
                    }
                }
            }
        }
        return new Pair<>(result, update);
    }

    /**
     * process get info card info loosen by server
     *
     * @param packet
     */
    private boolean progressGetCard(BaseMessage packet) {
        boolean isAccept = true;
        if (packet instanceof down_get_card) {
            down_get_card result = (down_get_card) packet;
            if (result.body != null
                    && !result.body.isEmpty()) {
                Pair<List<TbContactUser>, List<TbContactUser>> detached = getDetachedchUser(result.body);
                List<TbContactUser> newUsers = detached.first;
                List<TbContactUser> updatedUsers = detached.second;
                if (updatedUsers != null && updatedUsers.size() > 0) {
                    try {
                        // Only the icon, nickname and signature columns are written, and the same
                        // three values are then mirrored into the cache. An exception is printed
                        // and swallowed, so a failure skips the remaining cache updates but the
                        // rest of the card is still processed.
                        DbHelper.db().updateAll(updatedUsers, "icon", "nickname", "signature");
                        for (TbContactUser item : updatedUsers) {
                            GlobalUtils.cacheMgr().upDateTbContactUser(item.userId, item.avatar, item.nickname, item.signature);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (newUsers != null && newUsers.size() > 0) {
                    try {
                        // The new users were already saved one by one in getDetachedchUser; after
                        // saveAll each new userId is synced into the cache, and an exception is
                        // printed and swallowed here too.
                        DbHelper.db().saveAll(newUsers);
                        ArrayList<String> uids = new ArrayList<String>();
                        for (TbContactUser userInfo : newUsers) {
                            uids.add(userInfo.userId);
                            GlobalUtils.cacheMgr().syncTbContactUser(userInfo.userId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // This second pass covers every entry, including other apps. Each entry's app_pin
                // is recomputed, and entries not from the client app are written as customer info.
                for (Info info : result.body) {
                    LogUtils.e("TK", "------------get card apppin = " + info.app_pin);
                    info.app_pin = CoreCommonUtils.formatAppPin(info.pin, info.app);
                    String client_app = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
                    if (!client_app.equals(info.app)) {
                        LogUtils.e("TK", "------------get card update info = " + info.app_pin);
                        DbHelper.updateCustomerInfo(info);
                    }

                    // The single-chat last-message record is updated only with non-empty values
                    // and written only if something changed. An empty avatar with nickname "A"
                    // updates just the nickname and saves; both empty writes nothing.
                    TbLastMessage lastMessage = DbHelper.getLastMsg(info.app_pin, 1);
                    boolean isNeedLastMsgSync = false;
                    if (lastMessage != null) {
                        if (!TextUtils.isEmpty(info.avatar)) {
                            isNeedLastMsgSync = true;
                            lastMessage.avatar = info.avatar;
                        }

                        if (!TextUtils.isEmpty(info.nickname)) {
                            isNeedLastMsgSync = true;
                            lastMessage.nickname = info.nickname;
                        }
                    }
                    if (isNeedLastMsgSync) {
                        LogUtils.e("TK", "------------get card update lastmsg = " + info.app_pin);
                        DbHelper.updateLastMessage(lastMessage);
                    }
                }
            } else {
                // An empty body, or a packet of another class (603), returns false, so the card is
                // not broadcast.
                isAccept = false;
            }
        } else {
            isAccept = false;
        }
        return isAccept;
    }

    /**
     * process send/recv unleave msg
     *
     * @param packet: sock packet
     */
    private void progressChatMessage(BaseMessage packet) {
        // 过滤自己发送给自己的消息
        if (packet.from != null
                && packet.to != null
                && !TextUtils.isEmpty(packet.from.pin)
                && !TextUtils.isEmpty(packet.to.pin)
                && packet.from.pin.equalsIgnoreCase(packet.to.pin)) {
            // A message whose sender and receiver pins are equal, ignoring case, is dropped before
            // any dedupe, queueing or receipt.
            return;
        }
        // For chat_leave_msg a positive server mid replaces the id, so the duplicate check and
        // stored message key on the mid; a mid of 0 or less keeps the original id.
        if (packet.type.equals("chat_leave_msg")) {
            long mid = packet.mid;
            if (mid > 0) {
                packet.id = String.valueOf(mid);
            }
        }

        String chatCodeReceive;
        String apptype;
        // Precondition: packet.to must be non-null here. If to equals the owner, the peer is the
        // sender; otherwise the message was sent by this account, possibly from another device,
        // and the peer is the recipient.
        if (packet.to.pin.equalsIgnoreCase(owner())) {
            // receive chat msg
            chatCodeReceive = packet.from.pin;
            apptype = packet.from.app;
        } else {
            // self send chat msg
            chatCodeReceive = packet.to.pin;
            apptype = packet.to.app;
        }
        // Everything below runs only for messages not yet stored under the peer's app_pin key:
        // queueing, the read receipt and the auto-answer trigger.
        if (!DbHelper.isChatMsgExist(CoreCommonUtils.formatAppPin(chatCodeReceive, apptype), packet)) {
            TbChatMessages instance = TbChatMessages.convertToTbChatMsg(owner(), packet);
            if (instance != null) {
                // Only valid messages are queued, and they are queued as the converted
                // TbChatMessages rather than the raw packet. The read receipt below does not
                // depend on this check.
                if (CoreCommonUtils.isValidMsg(instance)) {
                    // packet 需要统一转成 instance
                    mCoreModel.putIncomeMsg(packet.type, instance);
                }
                // A receipt is sent only when the mid is positive and below LOCAL_CREATE_MSG_ID; a
                // mid of 0 or one at or above the threshold gets none. The receipt is addressed to
                // from2 and app.
                if (instance.mid > 0
                        && TcpConstant.LOCAL_CREATE_MSG_ID > instance.mid) {
                    mCoreModel.getCoreContext().sendPacket(MessageFactory.createMessageReadReceipt(aid(), owner(),
                            owner(), instance.from2, instance.app, instance.mid));
                }
            }

            // Only plain chat_message triggers the auto-answer command, and the raw packet is
            // passed along; staff, leave and status types do not.
            if (packet.type.equals("chat_message")) {
                ExBroadcast.notifyBROADCAST_SERVICE_COMMAND(TcpConstant.NOTIFY_SELLER_AUTO_ANSWER, packet, null);
            }
        }
    }

    /**
     * @param notice: notice info
     *                新消息通知广播
     */
    private void notifyNotice(TbNotice notice) {
        // Only notices addressed to the logged-in user can notify. The first stored TbNoticeType
        // whose type matches is used, and a notification goes out only if it exists, the notice
        // type is not negative and its notify flag is set. A null type list does nothing.
        if (notice.receiver.equalsIgnoreCase(owner())) {
            List<TbNoticeType> types = DbHelper.getNoticeTypes();
            if (types != null) {
                TbNoticeType theType = null;
                for (TbNoticeType type : types) {
                    if (type.type == notice.type) {
                        theType = type;
                        break;
                    }
                }

                if (theType != null &&
                        notice.type >= 0 &&
                        theType.notify) {
                    // received new message,show notification
                    ExBroadcast.notifyBROADCAST_SERVICE_COMMAND
                            (TcpConstant.NOTIFY_SELLER_NOTIFY_NOTICE, notice, theType);
                }
            }
        }
    }

    /**
     * save last msg to db
     * NOTE:
     * 1.消息框显示不应该逻辑过于复杂
     * 2.消息定位到指定消息ID状态, 应该由UI处理, 消息体足够
     */
    private void SaveLastMsgToDB(BaseMessage packet) {
        // Precondition: the packet must be a chat_message or a down_chat_message, since entity is
        // dereferenced below and stays null for any other class.
        TbChatMessages entity = null;
        if (packet instanceof chat_message) {
            entity = ((chat_message) packet).body;
        } else if (packet instanceof down_chat_message) {
            entity = ((down_chat_message) packet).fillTbChatMessage(packet);
        }
        String apptype = null;
        String chatCode = null;
        // Without a gid, the peer comes from the sender side: if the owner sent it, the peer is
        // the recipient, otherwise the sender. With a gid, the group id is the key and apptype
        // stays null.
        if (TextUtils.isEmpty(packet.gid)) {
            if (packet.from.pin.equalsIgnoreCase(owner())) {
                //self send chat msg
                chatCode = packet.to.pin;
                apptype = packet.to.app;
            } else {
                //received new chat msg
                chatCode = packet.from.pin;
                apptype = packet.from.app;
            }
        } else {
            chatCode = entity.gid;
        }

        TbLastMessage dbSave = null;
        TbLastMessage instance = DbHelper.getLastMsg(CoreCommonUtils.formatAppPin(chatCode, apptype),
                TextUtils.isEmpty(entity.gid) ? 1 : 2);
        if (instance == null) {
            instance = new TbLastMessage();
        }
        // Skips the work when the stored last message already has this mid, so reprocessing the
        // same packet does not rewrite the record.
        if (instance.lastMsgMid != packet.mid) {
            //different with last id,save it
            dbSave = ChatMessageSendUtils.progressLastMsg(mCoreModel.getCoreContext().getContext(), instance, packet, chatCode, apptype, entity);
            // may with unknow pin code,prevent name empty,but do not update nick name to real name.
            if (instance.isWorkMate) {
                TbContactUser contactUser = DbHelper.getContactuser(instance.lastMsgTarget);
                if (contactUser != null) {
                    if (!TextUtils.isEmpty(contactUser.nickname)) {
                        instance.nickname = contactUser.nickname;
                    }
                }
            } else {
                TbCustomer tbCustomer = DbHelper.getCustomer(instance.app_pin);
                if (tbCustomer != null) {
                    if (!TextUtils.isEmpty(tbCustomer.nickname)) {
                        instance.nickname = tbCustomer.nickname;
                    }
                }
            }
            // The object saved is the one returned by progressLastMsg.
            DbHelper.putLastMessage(dbSave);
        }
    }
}
