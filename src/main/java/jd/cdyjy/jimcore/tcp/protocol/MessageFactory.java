/*
 * Builds the protocol messages the client sends and converts messages to and from JSON. Each
 * create method stamps a fresh id from createMsgId, puts its arguments into the matching message
 * subclass or its Body, and returns it as a BaseMessage. The chat creators also fill a
 * TbChatMessages row and save the finished message through DbHelper under MyInfo.mMy.pin before
 * returning. toJson lowercases the sender and receiver pins before serializing. toSocketMessage
 * reads the type first, looks up the class in MessageType.protocolTypeClasses, then parses the
 * whole string into that class.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import jd.cdyjy.commonlib.JDNDKToolUtil;
import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.AESUtils;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.protocol.down.msg_read_ack;
import jd.cdyjy.jimcore.tcp.protocol.up.all_black_list;
import jd.cdyjy.jimcore.tcp.protocol.up.auth;
import jd.cdyjy.jimcore.tcp.protocol.up.chat_get_transfer_group;
import jd.cdyjy.jimcore.tcp.protocol.up.chat_invite_evaluate;
import jd.cdyjy.jimcore.tcp.protocol.up.chat_message;
import jd.cdyjy.jimcore.tcp.protocol.up.chat_session_log;
import jd.cdyjy.jimcore.tcp.protocol.up.chat_transfer_group;
import jd.cdyjy.jimcore.tcp.protocol.up.client_heartbeat;
import jd.cdyjy.jimcore.tcp.protocol.up.get_card;
import jd.cdyjy.jimcore.tcp.protocol.up.get_customer_starred_flag;
import jd.cdyjy.jimcore.tcp.protocol.up.get_new_notice_type;
import jd.cdyjy.jimcore.tcp.protocol.up.get_over_shop_transfer_group;
import jd.cdyjy.jimcore.tcp.protocol.up.get_qr_content;
import jd.cdyjy.jimcore.tcp.protocol.up.get_shop_token;
import jd.cdyjy.jimcore.tcp.protocol.up.get_sys_setting;
import jd.cdyjy.jimcore.tcp.protocol.up.get_user_info;
import jd.cdyjy.jimcore.tcp.protocol.up.get_waiter_info;
import jd.cdyjy.jimcore.tcp.protocol.up.iq_system_time_get;
import jd.cdyjy.jimcore.tcp.protocol.up.msg_receive_ack;
import jd.cdyjy.jimcore.tcp.protocol.up.org_new;
import jd.cdyjy.jimcore.tcp.protocol.up.out;
import jd.cdyjy.jimcore.tcp.protocol.up.push_into_blacklist;
import jd.cdyjy.jimcore.tcp.protocol.up.push_unread;
import jd.cdyjy.jimcore.tcp.protocol.up.qr_login;
import jd.cdyjy.jimcore.tcp.protocol.up.remove_from_blacklist;
import jd.cdyjy.jimcore.tcp.protocol.up.search;
import jd.cdyjy.jimcore.tcp.protocol.up.set_customer_starred_flag;
import jd.cdyjy.jimcore.tcp.protocol.up.set_sys_setting;
import jd.cdyjy.jimcore.tcp.protocol.up.set_user_info;
import jd.cdyjy.jimcore.tcp.protocol.up.staff_message;
import jd.cdyjy.jimcore.tcp.protocol.up.status;
import jd.cdyjy.jimcore.tcp.protocol.up.status_sub;
import jd.cdyjy.jimcore.tcp.protocol.up.transfer_is_over_shop;
import jd.cdyjy.jimcore.tcp.protocol.up.transfer_user;
import jd.cdyjy.jimcore.tcp.protocol.up.user_report;
import jd.cdyjy.jimcore.tcp.protocol.up.waiter_status_switch;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.cdyjy.jimcore.tools.Md5EncryptUtil;

/**
 * 消息工厂
 */
public class MessageFactory {
    /**
     * Tag for LogUtils; only createToken logs with it.
     */
    private static final String TAG = MessageFactory.class.getName();

    /**
     * Everything here is static, so the private constructor blocks instances.
     */
    private MessageFactory() {
    }

    /**
     * Accepts Object but casts to BaseMessage, so any other type throws ClassCastException; null
     * input returns null without serializing. The pins are lowercased on the passed message
     * itself, not on a copy, so the caller's object changes too: a from pin "UserA" is left as
     * "usera" after the call.
     */
    public static String toJson(Object msg) {
        String jsonString = null;
        if (msg != null) {
            BaseMessage baseMessage = ((BaseMessage) msg);
            if(baseMessage.from != null && !TextUtils.isEmpty(baseMessage.from.pin)) {
                baseMessage.from.pin = baseMessage.from.pin.toLowerCase();
            }
            // The receiver pin is lowercased whenever it is non-null; an empty pin lowercases to
            // itself, so the looser check gives the same result as the sender test.
            if(baseMessage.to != null && baseMessage.to.pin != null) {
                baseMessage.to.pin = baseMessage.to.pin.toLowerCase();
            }
            // Serialization is left to the message, so each subclass controls its own field
            // layout.
            jsonString = baseMessage.toJson();
        }
        return jsonString;
    }

    /**
     * Works in two passes: the first reads only the type, the second parses the full text into the
     * class registered for it. Null or empty input, or a type with no registered class, returns
     * null. If fromJson throws, the stack trace is printed and the method returns null.
     */
    public static BaseMessage toSocketMessage(String jsonString) {
        BaseMessage submsg = null;
        if (!TextUtils.isEmpty(jsonString)) {
            // A plain BaseMessage is enough here because only the type field is needed to pick the
            // target class.
            BaseMessage msgTypeFinder = new BaseMessage().parseTypeFinder(jsonString);
            // The map is keyed by the wire type string; a type the client does not know gives null
            // and skips parsing.
            Class<? extends BaseMessage> cl = MessageType.protocolTypeClasses.get(msgTypeFinder.type);
            if (cl != null) {
                try {
                    submsg = JsonUtils.getInstance().fromJson(jsonString, cl);
                    // Incoming messages get only their sender pin lowercased; the receiver pin
                    // keeps the case it had on the wire.
                    if(submsg.from != null && !TextUtils.isEmpty(submsg.from.pin)) {
                        submsg.from.pin = submsg.from.pin.toLowerCase();
                    }
                    if (submsg == null) {
                        submsg = msgTypeFinder;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return submsg;
    }

    /**
     * Joins the 32 hex chars of a dashless random UUID with the current epoch milliseconds and
     * passes the result through Md5EncryptUtil.md5. The time suffix gives the hash a second
     * varying input besides the UUID.
     */
    public static String createMsgId() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        return Md5EncryptUtil.md5(uuid + new Date().getTime());
    }


    /**
     * AES-encrypts the raw value with the key from JDNDKToolUtil.getTimlineKey(). Any exception,
     * including a failed key fetch, is logged and null is returned, so callers can get a null
     * token.
     */
    public static String createToken(String rawValue) {
        String result = null;
        try {
            result = AESUtils.encrypt(rawValue, JDNDKToolUtil.getTimlineKey());
        } catch (Exception e) {
            LogUtils.e(TAG, "creatToken wrong ------e----" + e.toString());
        }
        return result;
    }

    /**
     * An empty or null pin throws NullPointerException before anything is built. The encrypted
     * password token is set only when aid is null or empty; when an aid is given, body.token keeps
     * its default. The presence int is converted by CoreCommonUtils.getEnStatus before it goes
     * into the body.
     */
    public static BaseMessage createTcpUpAuthMsg(String aid, String pin, String pwd, int presence, String cr, String netType,
                                                 String clientVerion, String svt, String loginToken) {
        if (TextUtils.isEmpty(pin)) {
            //抛出异常
            throw new NullPointerException();
        }
        auth.Body body = new auth.Body();
        if (TextUtils.isEmpty(aid)) {
            body.token = createToken(pwd);
        }
        body.presence = CoreCommonUtils.getEnStatus(presence);
        body.cr = cr;
        body.netType = netType;
        body.clientVersion = clientVerion;
        // The chained assignment gives deviceNumber and dvc the same device UUID from
        // TelephoneUtils.
        body.deviceNumber = body.dvc = TelephoneUtils.getUUid(App.getAppContext());
        body.svt = svt;
        body.loginToken = loginToken;
        // Each login attempt gets its own message id, even when the other arguments repeat.
        return new auth(MessageFactory.createMsgId(), aid, pin, body);
    }


    /**
     * Uses the same empty-pin guard as the login message and throws NullPointerException instead
     * of building a message.
     */
    public static BaseMessage createTcpUpOutMsg(String pin, String aid, String version){
        if (TextUtils.isEmpty(pin)) {
            //抛出异常
            throw new NullPointerException();
        }
        return new out(MessageFactory.createMsgId(), aid, pin);
    }

    /**
     * Builds the keep-alive message; unlike the login and logout builders it does not check the
     * pin.
     */
    public static BaseMessage createHeartbeatMsg(String aid, String from) {
        return new client_heartbeat(MessageFactory.createMsgId(), aid, from);
    }


    /**
     * Fills only the body columns that belong to the given type; any type other than image, voice,
     * file, link or text keeps just the base columns. The message is written to local storage
     * before it is returned, so MyInfo.mMy must already be set. A null type throws
     * NullPointerException at the String switch.
     */
    public static BaseMessage createMessageChat(String type, String msgid, String aid, String from,
                                                String to, String gid, String app,
                                                String datetime, long mid, int msgStatus,
                                                String content, int mt, String url,
                                                String width, String height, String thumbnail,
                                                String path, String fileType, String md5,
                                                String size, String name, String desc,
                                                String duration, String format, String title,
                                                String locationX, String locationY, String label) {
        // Making the id here means the saved row and the returned message carry the same id.
        if (TextUtils.isEmpty(msgid)) {
            msgid = MessageFactory.createMsgId();
        }
        TbChatMessages body = new TbChatMessages();
        switch (type) {
            case "image":
                if(TextUtils.isEmpty(thumbnail)) {
                    body.url = url;
                    body.localFilePath = path;
                }else{
                    body.url = thumbnail;
                    body.ThumbnailPath = thumbnail;
                }
                body.url = url;
                body.ThumbnailPath = thumbnail;
                body.localFilePath = path;
                // Width and height are kept as the strings passed in; nothing here parses or
                // checks them.
                body.width = width;
                body.height = height;
                break;
            case "voice":
                body.url = url;
                body.duration = duration;
                body.format = format;
                break;
            case "file":
                body.url = url;
                body.fileType = fileType;
                body.md5 = md5;
                body.size = size;
                body.name = name;
                body.desc = desc;
                break;
            case "link":
                body.url = url;
                break;
            // Only the text case stores mt; for every other type it is left at its default.
            case "text":
                body.content = content;
                body.mt = mt;
                break;
        }
        // msg_type is worked out after fillBaseColumn, so CoreCommonUtils.getMsgType gets a row
        // that already holds the type, sender, receiver and status.
        body.fillBaseColumn(msgid, from, to, app, type, msgStatus, datetime);
        body.msg_type = CoreCommonUtils.getMsgType(body);
        chat_message message = new chat_message(TextUtils.isEmpty(msgid) ? MessageFactory.createMsgId() : msgid,
                aid, mid, gid, from, to, app, msgStatus, body, datetime);

        // The row is saved under the logged-in user's pin, not under from, so it belongs to the
        // local account whichever side sent it.
        DbHelper.saveChatMessage(MyInfo.mMy.pin, message);
        return message;
    }


    /**
     * Same flow as createMessageChat, with two differences: a text message also keeps url, and the
     * row carries pid.
     */
    public static BaseMessage createMessageChatWithPid(String type, String msgid, String aid, String from,
                                                String to, String gid, String app,
                                                String datetime, long mid, int msgStatus,
                                                String content, int mt, String url,
                                                String width, String height, String thumbnail,
                                                String path, String fileType, String md5,
                                                String size, String name, String desc,
                                                String duration, String format, String title,
                                                String locationX, String locationY, String label, long pid) {
        if (TextUtils.isEmpty(msgid)) {
            msgid = MessageFactory.createMsgId();
        }
        TbChatMessages body = new TbChatMessages();
        switch (type) {
            case "image":
                if(TextUtils.isEmpty(thumbnail)) {
                    body.url = url;
                    body.localFilePath = path;
                }else{
                    body.url = thumbnail;
                    body.ThumbnailPath = thumbnail;
                }
                body.url = url;
                body.ThumbnailPath = thumbnail;
                body.localFilePath = path;
                body.width = width;
                body.height = height;
                break;
            case "voice":
                body.url = url;
                body.duration = duration;
                body.format = format;
                break;
            case "file":
                body.url = url;
                body.fileType = fileType;
                body.md5 = md5;
                body.size = size;
                body.name = name;
                body.desc = desc;
                break;
            case "link":
                body.url = url;
                break;
            case "text":
                body.content = content;
                body.mt = mt;
                // Text here also stores url, which createMessageChat drops for text.
                body.url = url;
                break;
        }
        body.fillBaseColumn(msgid, from, to, app, type, msgStatus, datetime);
        // pid is set after fillBaseColumn and before getMsgType, so the type computation sees it.
        body.pid = pid;
        body.msg_type = CoreCommonUtils.getMsgType(body);
        chat_message message = new chat_message(TextUtils.isEmpty(msgid) ? MessageFactory.createMsgId() : msgid,
                aid, mid, gid, from, to, app, msgStatus, body, datetime);

        DbHelper.saveChatMessage(MyInfo.mMy.pin, message);
        return message;
    }

    /**
     * Builds a staff_message instead of a chat_message and takes no mt argument. There is no link
     * case here, so a link message keeps only its base columns. The image fields are copied
     * straight from the arguments.
     */
    public static BaseMessage createWorkmateMessageChat(String type, String msgid, String aid, String from,
                                                        String to, String gid, String app, String datetime,
                                                        long mid, int msgStatus, String content,
                                                        String url, String width, String height,
                                                        String thumbnail, String path, String fileType,
                                                        String md5, String size, String name,
                                                        String desc, String duration, String format,
                                                        String title, String locationX, String locationY,
                                                        String label) {
        if (TextUtils.isEmpty(msgid)) {
            msgid = MessageFactory.createMsgId();
        }
        TbChatMessages body = new TbChatMessages();
        switch (type) {
            case "image":
                body.url = url;
                body.localFilePath = path;
                body.ThumbnailPath = thumbnail;
                body.width = width;
                body.height = height;
                break;
            case "voice":
                body.url = url;
                body.duration = duration;
                body.format = format;
                break;
            case "file":
                body.url = url;
                body.fileType = fileType;
                body.md5 = md5;
                body.size = size;
                body.name = name;
                body.desc = desc;
                break;
            case "text":
                body.content = content;
                break;
        }
        body.fillBaseColumn(msgid, from, to, app, type, msgStatus, datetime);
        body.msg_type = CoreCommonUtils.getMsgType(body);
        staff_message msg = new staff_message(TextUtils.isEmpty(msgid) ? MessageFactory.createMsgId() : msgid,
                aid, mid, gid, from, to, app, msgStatus, body, datetime);
        // Staff messages go through the same saveChatMessage call as customer chats, keyed by the
        // local user's pin.
        DbHelper.saveChatMessage(MyInfo.mMy.pin, msg);
        return msg;
    }

    /**
     * Despite the name, it builds a msg_receive_ack; the list always holds one entry naming the
     * original sender, app and message id mid.
     */
    public static BaseMessage createMessageReadReceipt(String aid, String from, String to, String sender, String app, long mid) {
        ArrayList<msg_receive_ack.Body> bodys = new ArrayList<>();
        msg_receive_ack.Body body = new msg_receive_ack.Body();
        body.sender = sender;
        body.app = app;
        body.mid = mid;
        bodys.add(body);
        return new msg_receive_ack(MessageFactory.createMsgId(), aid, from, to, bodys);
    }

    //System IQ Server Time Get
    public static BaseMessage createServerSystemTimeGet(String aid, String pin) {
        // A request needing only the session ids; the reply is handled elsewhere.
        return new iq_system_time_get(MessageFactory.createMsgId(), aid, pin);
    }

    /**
     * The caller supplies the list of read entries, and the last constructor argument is passed as
     * null.
     */
    public static BaseMessage createReadMsgNotify(String aid, String from, ArrayList<msg_read_ack.BodyRead> mids) {
        return new msg_read_ack(MessageFactory.createMsgId(), aid, from, mids, null);
    }

    /**
     * The caller fills the user list; one request can ask for several cards.
     */
    public static BaseMessage createGetCardMsg(String aid, String from, ArrayList<get_card.Body> users) {
        return new get_card(MessageFactory.createMsgId(), aid, from, users);
    }

    /**
     * Moves a customer to another agent: webpin becomes body.customer, toserverpin becomes
     * body.waiter and appid becomes body.cappId.
     */
    public static BaseMessage createTransferUser(String aid, String from, String to, String appid, String webpin,
                                                 String toserverpin, String reason) {
        transfer_user.Body body = new transfer_user.Body();
        body.customer = webpin;
        body.waiter = toserverpin;
        body.cappId = appid;
        body.reason = reason;
        return new transfer_user(MessageFactory.createMsgId(), aid, from, to, body);
    }

    /**
     * Argument names differ from body fields: toserverpin goes into body.groupId, toServerAppid
     * into body.wappId, the customer's appid into body.cappId and toVenderId into body.venderId. A
     * call with ("c1", "g7", "appW") for customer, target and target app gives customer=c1,
     * groupId=g7, wappId=appW.
     */
    public static BaseMessage createTransferGroup(String aid, String from, String to, String appid, String webpin,
                                                  String toVenderId, String toserverpin,
                                                  String toServerAppid, String reason) {
        chat_transfer_group.Body body = new chat_transfer_group.Body();
        body.customer = webpin;
        body.groupId = toserverpin;
        body.wappId = toServerAppid;
        body.cappId = appid;
        body.reason = reason;
        body.venderId = toVenderId;
        return new chat_transfer_group(MessageFactory.createMsgId(), aid, from, to, body);
    }

    /**
     * toApp is stored as body.appId and backMsg as body.msg; the customer pin names who is invited
     * to rate.
     */
    public static BaseMessage createEvaluateRequest(String aid, String from, String toApp, String backMsg, String customer) {
        chat_invite_evaluate.Body body = new chat_invite_evaluate.Body();
        body.customer = customer;
        body.msg = backMsg;
        body.appId = toApp;
        return new chat_invite_evaluate(MessageFactory.createMsgId(), aid, from, body);
    }

    /**
     * Asks which groups the customer can be moved to; toApp goes into body.cappId.
     */
    public static BaseMessage createGetTransferGroup(String aid, String from, String toApp, String customer) {
        chat_get_transfer_group.Body body = new chat_get_transfer_group.Body();
        body.customer = customer;
        body.cappId = toApp;
        return new chat_get_transfer_group(MessageFactory.createMsgId(), aid, from, body);
    }

    /**
     * version is handed to the message unchanged.
     */
    public static BaseMessage createGetNoticeType(String aid, String pin, String version) {
        return new get_new_notice_type(createMsgId(), aid, pin, version);
    }

    /**
     * The status int goes into the body as given, unlike the login presence, which is converted
     * first.
     */
    public static BaseMessage createWaiterStatusSwitch(String aid, String pin, int status) {
        waiter_status_switch.Body body = new waiter_status_switch.Body();
        body.status = status;
        return new waiter_status_switch(createMsgId(), aid, pin, body);
    }

    /**
     * The caller's list of entries is passed straight into the message.
     */
    public static BaseMessage createStatusSub(String aid, String pin, ArrayList<status_sub.Body> uids) {
        return new status_sub(createMsgId(), aid, pin, uids);
    }

    /**
     * body.pin is the customer being blocked; the sender's own pin goes separately as the message
     * sender.
     */
    public static BaseMessage createPushIntoBlacklist(String aid, String pin, String customerPin, String customerNickname) {
        push_into_blacklist.Body body = new push_into_blacklist.Body();
        body.pin = customerPin;
        body.nickname = customerNickname;
        return new push_into_blacklist(createMsgId(), aid, pin, body);
    }

    /**
     * Mirrors createPushIntoBlacklist with the same body fields, under the removal message type.
     */
    public static BaseMessage createRemoveFromBlacklist(String aid, String pin, String customerPin, String customNickName) {
        remove_from_blacklist.Body body = new remove_from_blacklist.Body();
        body.pin = customerPin;
        body.nickname = customNickName;
        return new remove_from_blacklist(createMsgId(), aid, pin, body);
    }

    /**
     * Carries only the session ids and a fresh message id.
     */
    public static BaseMessage createPushUnread(String aid, String pin) {
        return new push_unread(createMsgId(), aid, pin);
    }

    /**
     * param, paramType and order are passed through as given.
     */
    public static BaseMessage createOrgNew(String aid, String pin, String param, String paramType, String order) {
        return new org_new(createMsgId(), aid, pin, param, paramType, order);
    }

    /**
     * Carries only the session ids; the list itself comes back from the server.
     */
    public static BaseMessage create_all_black_list(String aid, String pin) {
        return new all_black_list(MessageFactory.createMsgId(), aid, pin);
    }

    /**
     * One request can cover several customers through the list.
     */
    public static BaseMessage create_get_customer_starred_flag(String aid, String pin, ArrayList<get_customer_starred_flag.Body> users) {
        return new get_customer_starred_flag(MessageFactory.createMsgId(), aid, pin, users);
    }

    /**
     * Unlike the get variant, it takes a single Body.
     */
    public static BaseMessage create_set_customer_starred_flag(String aid, String pin, set_customer_starred_flag.Body user) {
        return new set_customer_starred_flag(MessageFactory.createMsgId(), aid, pin, user);
    }

    public static BaseMessage createGetUserInfo(String aid, String pin) {
        return new get_user_info(MessageFactory.createMsgId(), aid, pin);
    }

    public static BaseMessage createGetShopToken(String aid, String pin) {
        return new get_shop_token(MessageFactory.createMsgId(), aid, pin);
    }

    /**
     * content is passed through unchanged to the message.
     */
    public static BaseMessage createQRContent(String aid, String pin, String content) {
        return new get_qr_content(MessageFactory.createMsgId(), aid, pin, content);
    }

    /**
     * Uses the same argument shape as createQRContent but builds a qr_login message.
     */
    public static BaseMessage createQRLogin(String aid, String pin, String content) {
        return new qr_login(MessageFactory.createMsgId(), aid, pin, content);
    }

    public static BaseMessage createGetWaiterInfo(String aid, String pin) {
        return new get_waiter_info(MessageFactory.createMsgId(), aid, pin);
    }

    public static BaseMessage createStatus(String aid, String pin, ArrayList<status.Body> statusList) {
        return new status(MessageFactory.createMsgId(), aid, pin, statusList);
    }

    /**
     * The keyword and mallId are passed through unchanged.
     */
    public static BaseMessage createSearch(String aid, String pin, String keyword, long mallId) {
        return new search(MessageFactory.createMsgId(), aid, pin, keyword, mallId);
    }

    /**
     * hasLastMsg goes into the message as given.
     */
    public static BaseMessage createChatSessionLog(String aid, String from, boolean hasLastMsg) {
        return new chat_session_log(MessageFactory.createMsgId(), aid, from, hasLastMsg);
    }

    /**
     * A list of values lets one message change several settings.
     */
    public static BaseMessage createSetSysSettingMessage(String aid, String from, ArrayList<set_sys_setting.Value> body) {
        return new set_sys_setting(MessageFactory.createMsgId(), aid, from, body);
    }

    /**
     * Asks for a single setting, chosen by name.
     */
    public static BaseMessage createGetSysSettingMessage(String aid, String from, String name) {
        return new get_sys_setting(MessageFactory.createMsgId(), aid, from, name);
    }

    /**
     * type is the report kind and pin is the reported user, separate from from.
     */
    public static BaseMessage createUserReport(String aid, String from, int type, String pin) {
        return new user_report(MessageFactory.createMsgId(), aid, from, type, pin);
    }

    /**
     * The caller builds the body.
     */
    public static BaseMessage createSetUserInfoMessage(String aid, String from, set_user_info.Body body) {
        return new set_user_info(createMsgId(), aid, from, body);
    }

    public static BaseMessage createTransferIsOverShopMessage(String aid, String from) {
        return new transfer_is_over_shop(createMsgId(), aid, from);
    }

    /**
     * Like createTransferIsOverShopMessage, it carries only the session ids and a fresh message
     * id.
     */
    public static BaseMessage createGetOverShopTransfeGrouprMessage(String aid, String from) {
        return new get_over_shop_transfer_group(createMsgId(), aid, from);
    }

}
