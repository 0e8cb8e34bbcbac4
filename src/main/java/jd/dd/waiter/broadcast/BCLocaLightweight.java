/*
 * Defines the in-process event bus that the app's screens share. Each static notify method builds
 * an Intent with the shared ACTION, names the event under KEY_EVENT, packs its data into the
 * numbered KEY_VALUE slots and hands it to LocalBroadcastManager, so the broadcast never leaves
 * the app process. An instance of the class, registered with LocalBroadcastManager, receives those
 * intents and passes each one unchanged to its BaseHelper. That helper must branch on the
 * KEY_EVENT string and read the slots with the same types the sending method used. Sender and
 * reader therefore share a per-event contract that the compiler does not check.
 */
package jd.dd.waiter.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.db.dbtable.TbAccountInfo;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tools.CoreStatusUtils;
import jd.dd.waiter.ui.base.BaseHelper;

/**
 * 应用内广播
 */
public final class BCLocaLightweight extends BroadcastReceiver {
    /**
     * !!!注意，因为不是全局广播，所以广播的Key与值对其它应用并无影响!不需要加上APP_ID等区分
     */
    public static final String ACTION = "local.notify";

    /* 广播的keys */
    public static final String KEY_EVENT = "key";
    public static final String KEY_EVENT_ID = "key.id";
    public static final String KEY_MSG = "key.msg";
    public static final String KEY_RESULT = "key.result";

    public static final int RESULT_DEFAULT = 0;
    public static final int RESULT_OK = 1;
    public static final int RESULT_FAILURE = 2;
    public static final int RESULT_NO_DATA = 4;


    /** 全量刷新特定用户的所有未读消息数据 */
    public static final String EVENT_REFRESH_ALL_UNREAD_MSG_COUNT = "refresh_all_unread";

    /** 当presence信息变化时 */
    public static final String EVENT_PRESENCE_CHANGED = "presence_changed";

    /** 更新会话列表 中身份显示，草稿显示*/
    public static final String EVENT_UPDATE_CHATLIST_WITH_DRAFT = "update_chatlist_with_draft";
    /** 更新会话列表 中未读消息数*/
    public static final String EVENT_UPDATE_CHATLIST_UNREAD_COUNT = "update_chatlist_unread_count";

    /** 下载服务下载完成 **/
    public static final String EVENT_DOWNLOAD_TASKER_FINISHED = "download_finished";

    /** 本地客服添加常用联系人 **/
    public static final String EVENT_ADD_CONTACT = "add_contact";
    /** 图片上传完成 */
    public static final String EVENT_IMAGEUPLOAD_COMPLETE = "image_upload_complete";
    /** 图片上传失败、失败原因 */
    public static final String EVENT_IMAGEUPLOAD_ERR = "image_upload_err";
    /** 点击发送按钮立刻通知，使得界面上显示遮罩图 */
    public static final String EVENT_IMAGEUPLOAD_CREATE = "image_upload_create";
    /** 清空所有会话消息 */
    public static final String EVENT_EMPTY_ALL_MSG = "empty_all_msg";
    /** 通过uid进行聊天 */
    public static final String EVENT_START_CHAT_BY_UID = "start_chat_by_uid";
    /** 分享图片 */
    public static final String EVENT_SHARE_PHOTO = "share_photo";
    /** 加载本地账户新成功 */
    public static final String EVENT_ACCOUNT_INFO_LOADED = "account_info_loaded";
    /** 聊天框 消息被清除 */
    public static final String EVENT_CHAT_MESSAGE_CLEARED = "chat_message_cleared";
    /** 所有的消息都被删除 */
    public static final String EVENT_CHAT_LIST_CLEARED = "chat_list_cleared";
    /** 通知有新的公告 */
    public static final String EVENT_NOTICE_CHANGED = "notice_changed";
    /** 更新用户*/
    public static final String EVENT_UPDATE_CONTACT_INFO = "update_contact_info";
    /** 关闭当前Activity **/
    public static final String EVENT_FINISH_ACTIVITY = "finish";
    /** 添加到服务器黑名单 **/
    public static final String EVENT_ADD_TO_BLACKLIST = "add_to_black_list";
    /** 服务器黑名单刷新**/
    public static final String EVENT_BLACKLIST_UPDATE = "blacklist_update";
    /** 登录成功**/
    public static final String EVENT_LOGIN_SUCCESS = "login_success";
    /** 切换进度条状态**/
    public static final String EVENT_TOGGLE_PROGRESS = "toggle_progress";
    /** 手势解锁**/
    public static final String EVENT_UNLOCK_GESTURE = "unlockGesture";
    /**添加got_auto_reply**/
    public static final String EVENT_AUTO_REPLY = "got_auto_reply";
    /** 通过账号密码找回获取取backCode用于注册**/
    public static final String EVENT_FIND_PWD_SUCCESS = "find_bac_pwd";
    /** 通过账号密码注册**/
    public static final String EVENT_REGIST_SUCCESS = "regist_success";
    /** 绑定手机号成功**/
    public static final String EVENT_BIND_PHONE_SUCCESS = "bind_phone_success";
    /** 登录页重新连接coreservice服务**/
    public static final String EVENT_CONNECTED_CORE_SERVICE = "connected_core_svr";
    /** 与coreservice服务断开连接**/
    public static final String EVENT_DISCONNECT_CORE_SERVICE = "disconnect_core_svr";
    /** 存储在移动平台的组织架构信息刷新**/
    public static final String EVENT_ORGANIZATION_UPDATE = "organizationUpdate";
    /**
     * Receivers tell events apart only by comparing these literal strings, so every EVENT_ value
     * must stay distinct; as listed, none of them repeats. Renaming a value silently breaks any
     * reader that still compares against the old text.
     */
    public static final String EVENT_IEP_SET_SIGNATURE = "iep_set_signature";
    /**版本检测返回**/
    public static final String EVENT_UPDATE = "ieq_version_control";
    /** 快捷回复配置**/
    public static final String EVENT_REFRESH_QUICK_REPLAY = "refresh_quick_reply";
    /**增加快捷回复**/
    public static final String EVENT_IEP_ERP_SET = "iep_erp_set";
    /**获取快捷回复**/
    public static final String EVENT_IEP_ERP_GET = "iep_erp_get";
    /** 刷新聊天输入框状态**/
    public static final String EVENT_CHAT_UI_CHANGE = "chat_ui_change";
    public static final String EVENT_IEP_MESSAGE_HIDDEN = "iep_message_hidden";
    /**广播客服转接**/
    public static final String EVENT_TRANSFER_CLICK = "transfer_waiter";
    /**广播客服组转接**/
    public static final String EVENT_TRANSFER_GROUP = "transfer_group";

    /**
     * Declared like the other event names, but no notify method in this class sends it; any sender
     * must build the Intent itself with ACTION and this value under KEY_EVENT.
     */
    public static final String EVENT_NEW_MSG_NOTIFY = "new_msg_notify";

    /** 广播聊天开始 **/
    public static final String EVENT_CHATTING_START = "start_chatting";
    /** 广播聊天结束 **/
    public static final String EVENT_CHATTING_FINISH = "chat_finished";

    /* 广播的几种数据key */
    public static final String KEY_VALUE = "value";
    /**
     * The numbered keys are positional payload slots whose meaning and type change per event. For
     * example, VALUE2 carries the draft String for the draft event but the int chat type for the
     * unread-count event, so a reader must use the slot and getter that match the sending method.
     */
    public static final String KEY_VALUE2 = "value2";
    public static final String KEY_VALUE3 = "value3";
    public static final String KEY_VALUE4 = "value4";
    public static final String KEY_VALUE5 = "value5";
    public static final String KEY_VALUE6 = "value6";
    public static final String KEY_VALUE7 = "value7";

    /**
     * The target of every received intent; it is set once by the constructor and never reassigned.
     */
    BaseHelper mHelper;

    /**
     * The helper is not checked for null here, so a null helper makes onReceive throw
     * NullPointerException on the first delivery. BCServiceNotify, by contrast, guards against a
     * null helper.
     */
    public BCLocaLightweight(BaseHelper helper) {
        mHelper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is forwarded without filtering on KEY_EVENT, so dispatch by event name
        // happens entirely inside the helper.
        mHelper.onLocalLightweightNotify(intent);
    }

    /**
     * 通知数据更新
     */
    public static void notifyRefreshAllUnreadMsgCount(Context context, String uId) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_REFRESH_ALL_UNREAD_MSG_COUNT);
        intent.putExtra(KEY_VALUE, uId);

        // LocalBroadcastManager queues the intent and delivers it later on the main thread, so
        // receivers may run after this method has already returned.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * 通知更新presence情况
     */
    public static void notifyPresenceChanged(Context context, List<CoreStatusUtils.LocalStatus> statusList) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_PRESENCE_CHANGED);

        // The copy is a fresh ArrayList, which matches putExtra's Serializable overload where a
        // plain List would not. It also separates the sent list from later changes the caller
        // makes to statusList.
        ArrayList<CoreStatusUtils.LocalStatus> copy = new ArrayList<>();
        // When statusList is null, no VALUE extra is added at all, so the reader gets null from
        // getSerializableExtra rather than an empty list. An empty list, by contrast, is sent as
        // an empty ArrayList.
        if (statusList != null) {
            copy.addAll(statusList);
            intent.putExtra(KEY_VALUE, copy);
        }

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * 通知更新会话列表中的草稿
     */
    public static void notifyRefreshMsgListWithDraft(Context context, String uId, String appId, String draft) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_UPDATE_CHATLIST_WITH_DRAFT);
        intent.putExtra(KEY_VALUE, uId);
        intent.putExtra(KEY_VALUE2, draft);
        intent.putExtra(KEY_VALUE3, appId);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * VALUE holds the pin, VALUE2 the chat type as an int, VALUE3 the count as an int and VALUE4
     * the appId. Reading VALUE2 or VALUE3 with getStringExtra returns null, because Bundle getters
     * return the default when the stored type differs.
     */
    public static void notifyRefreshMsgListUnreadCount(Context context, String pin, String appId, int chatType, int count) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_UPDATE_CHATLIST_UNREAD_COUNT);
        intent.putExtra(KEY_VALUE, pin);
        intent.putExtra(KEY_VALUE2, chatType);
        intent.putExtra(KEY_VALUE3, count);
        intent.putExtra(KEY_VALUE4, appId);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * labelid is stored as a long in VALUE2, so the reader must use getLongExtra; getIntExtra
     * would return its default instead of, say, 7L.
     */
    public static void notifyAddContact(Context context, String uid, long labelid) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_ADD_CONTACT);
        intent.putExtra(KEY_VALUE, uid);
        intent.putExtra(KEY_VALUE2, labelid);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * VALUE is msgId, VALUE2 the local file path and VALUE3 the uploaded url; the reader can match
     * msgId to find the message whose image finished.
     */
    public static void notifyImageUpLoadComplete(Context context, String msgId, String filePath, String url) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_IMAGEUPLOAD_COMPLETE);
        intent.putExtra(KEY_VALUE, msgId);
        intent.putExtra(KEY_VALUE2, filePath);
        intent.putExtra(KEY_VALUE3, url);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * Uses the same msgId slot as the completion event, with the failure description in VALUE2, so
     * one reader can key both outcomes by VALUE.
     */
    public static void notifyImageUpLoadErr(Context context, String msgId, String desc) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_IMAGEUPLOAD_ERR);
        intent.putExtra(KEY_VALUE, msgId);
        intent.putExtra(KEY_VALUE2, desc);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * Carries only msgId in VALUE, which lets the later complete or error event for the same msgId
     * be matched to this one.
     */
    public static void notifyImageCreat(Context context, String msgId) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_IMAGEUPLOAD_CREATE);
        intent.putExtra(KEY_VALUE, msgId);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * Carries no payload beyond the event name.
     */
    public static void notifyEmptyAllMsg(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_EMPTY_ALL_MSG);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * The uid to chat with goes in VALUE as a String.
     */
    public static void notifyStartChatByUid(Context context, String uid) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_START_CHAT_BY_UID);
        intent.putExtra(KEY_VALUE, uid);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * msgs goes in VALUE under whichever putExtra overload its type matches, and the reader must
     * fetch it back with the matching getter and cast.
     */
    public static void notifyPhotoShare(final Context context, TbChatMessages msgs) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_SHARE_PHOTO);
        intent.putExtra(KEY_VALUE, msgs);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * The account object goes in VALUE; the reader casts it back to TbAccountInfo.
     */
    public static void notifyAccountInfoLoaded(Context context, TbAccountInfo account) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_ACCOUNT_INFO_LOADED);
        intent.putExtra(KEY_VALUE, account);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * The parameters are appId then groupId, but the slots are reversed: VALUE2 is groupId and
     * VALUE3 is appId.
     */
    public static void notifyChatMessageCleared(Context context, String uId, String appId, String groupId) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_CHAT_MESSAGE_CLEARED);
        intent.putExtra(KEY_VALUE, uId);
        intent.putExtra(KEY_VALUE2, groupId);
        intent.putExtra(KEY_VALUE3, appId);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * Carries no payload; listeners react to the event name alone.
     */
    public static void notifyChatListCleared(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_CHAT_LIST_CLEARED);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * The sender of the notice goes in VALUE.
     */
    public static void notifyNoticeChanged(Context context, String sender) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_NOTICE_CHANGED);
        intent.putExtra(KEY_VALUE, sender);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    public static void notifyContactsUpdate(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_UPDATE_CONTACT_INFO);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    public static void notifyAddBlackListSuccess(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_ADD_TO_BLACKLIST);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    public static void notifyBlacklistUpdate(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_BLACKLIST_UPDATE);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * Carries no payload; the event name alone signals the login.
     */
    public static void notifyLoginSucess(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_LOGIN_SUCCESS);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * The flag travels as a boolean in VALUE; a reader using getBooleanExtra with a default cannot
     * tell false from a missing extra.
     */
    public static void toggleAllProgess(Context context, boolean status){
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_TOGGLE_PROGRESS);
        intent.putExtra(KEY_VALUE, status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void notifyUnlockGesture(Context context){
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_UNLOCK_GESTURE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * VALUE holds uId and VALUE2 the received message object, which is stored under the putExtra
     * overload that its type matches.
     */
    public static void notifyAddChatAutoReply(Context context, String uId, BaseMessage recMessage){
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_AUTO_REPLY);
        intent.putExtra(KEY_VALUE, uId);
        intent.putExtra(KEY_VALUE2, recMessage);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * A boxed Long matches putExtra's Serializable overload at compile time, so a null groupId is
     * stored as a null extra instead of throwing on unboxing.
     */
    public static void notifyOrganizationUpdate(Context context, Long groupId){
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT,EVENT_ORGANIZATION_UPDATE);
        intent.putExtra(KEY_VALUE,groupId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The account goes in VALUE and the second string in VALUE2, using the same slots as
     * notifyRegistSucess, so a shared reader can handle both events alike.
     */
    public static void notifyFindPwdSucess(Context context, String account, String pwd) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_FIND_PWD_SUCCESS);
        intent.putExtra(KEY_VALUE, account);
        intent.putExtra(KEY_VALUE2, pwd);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    public static void notifyRegistSucess(Context context, String account, String pwd) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_REGIST_SUCCESS);
        intent.putExtra(KEY_VALUE, account);
        intent.putExtra(KEY_VALUE2, pwd);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * The single string argument goes in VALUE.
     */
    public static void notifyBindPhoneSucess(Context context, String svt) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_BIND_PHONE_SUCCESS);
        intent.putExtra(KEY_VALUE, svt);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    public static void notifyRefreshQuickReplay(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_REFRESH_QUICK_REPLAY);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    public static void notifyChatUiChange(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_CHAT_UI_CHANGE);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * The target waiter id goes in VALUE as a String.
     */
    public static void notifyTransfer(Context context, String waiterId) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_TRANSFER_CLICK);
        intent.putExtra(KEY_VALUE, waiterId);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * The first parameter, venderId, goes to the last slot, VALUE4. VALUE holds groupid as a long,
     * so it must be read with getLongExtra, while VALUE2 and VALUE3 hold the name and appId.
     */
    public static void notifyTransferGroup(Context context,String venderId,long groupid, String groupName, String groupAppID){
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_TRANSFER_GROUP);
        intent.putExtra(KEY_VALUE, groupid);
        intent.putExtra(KEY_VALUE2, groupName);
        intent.putExtra(KEY_VALUE3, groupAppID);
        intent.putExtra(KEY_VALUE4, venderId);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }


    /**
     * Fills all seven slots: VALUE, VALUE2 and VALUE3 carry the uid, gid and appid Strings, while
     * VALUE4, VALUE6 and VALUE7 carry booleans and VALUE5 carries the pending text. This is the
     * only sender that uses VALUE5 to VALUE7.
     */
    public static void notifyStartChatting(Context context, String uid, String gid, String appid, boolean isWorkmate,String pendingMessage,boolean from_third_app, boolean sendNow) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_CHATTING_START);
        intent.putExtra(KEY_VALUE, uid);     //UID
        intent.putExtra(KEY_VALUE2, gid);    //GID
        intent.putExtra(KEY_VALUE3, appid);  //AppId
        intent.putExtra(KEY_VALUE4, isWorkmate);
        intent.putExtra(KEY_VALUE5, pendingMessage);//从第三方app跳转过来的第一条消息
        intent.putExtra(KEY_VALUE6, from_third_app);//从第三方app跳转过来
        intent.putExtra(KEY_VALUE7, sendNow);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }
    /**
     * Shorter overload that delegates with sendNow set to false, so VALUE7 is always present as
     * false for these callers.
     */
    public static void notifyStartChatting(Context context, String uid, String gid, String appid, boolean isWorkmate,String pendingMessage,boolean from_third_app) {
        notifyStartChatting(context,uid,gid,appid,isWorkmate,pendingMessage,from_third_app,false);
    }

    public static void notifyChatFinished(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_CHATTING_FINISH);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * Here the url is in VALUE and the message id in VALUE2, the reverse of the image events,
     * where msgId is in VALUE.
     */
    public static void notifyDownloadTaskerFinished(Context context, String url, String msgid) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_DOWNLOAD_TASKER_FINISHED);
        intent.putExtra(KEY_VALUE, url);
        intent.putExtra(KEY_VALUE2, msgid);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * Carries no payload; paired with notifyConnectedCoreService, which sends the opposite state.
     */
    public static void notifyDisconnectCoreService(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_DISCONNECT_CORE_SERVICE);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    public static void notifyConnectedCoreService(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_CONNECTED_CORE_SERVICE);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }


}
