/*
 * An in-process event bus built on LocalBroadcastManager. Each static notify method builds an
 * Intent with ACTION, puts an event name under KEY_EVENT and up to three payloads under KEY_VALUE,
 * KEY_VALUE2 and KEY_VALUE3, then sends it locally. An instance wraps a BaseHelper and hands every
 * intent it receives to onLocalLightweightNotify. That helper must switch on KEY_EVENT and read
 * each value key with the same type the sender used. Instances get nothing until they are
 * registered with a filter for ACTION, and the class never registers itself.
 */
package jd.dd.seller.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import jd.dd.seller.db.dbtable.TbAccountInfo;
import jd.dd.seller.db.dbtable.TbChatMessages;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.ui.base.BaseHelper;

public final class BCLocaLightweight extends BroadcastReceiver {

    /**
     * Result codes: RESULT_DEFAULT is 0, and 1, 2 and 4 are distinct single bits.
     */
    public static final int RESULT_DEFAULT = 0;
    public static final int RESULT_OK = 1;
    public static final int RESULT_FAILURE = 2;
    public static final int RESULT_NO_DATA = 4;

    /**
     * Every intent built here uses this action, so a receiver's IntentFilter must match this exact
     * string.
     */
    static public final String ACTION = "local.notify";
    /**
     * KEY_EVENT carries the event name. No notify method in this class puts KEY_MSG, KEY_RESULT or
     * KEY_EVENT_ID.
     */
    static public final String KEY_EVENT = "key";
    static public final String KEY_MSG = "key.msg";
    static public final String KEY_RESULT = "key.result";
    static public final String KEY_EVENT_ID = "key.id";

    /**
     * Event names stored under KEY_EVENT. Listeners tell events apart by these exact strings, so
     * renaming one breaks matching on both the sending and receiving side.
     */
    public static final String EVENT_UPDATE = "ieq_version_control";//检测更新
    public static final String EVENT_AUTO_REPLY = "auto_reply";
    public static final String EVENT_IEP_SET_SIGNATURE = "iep_set_signature";
    public static final String EVENT_IEP_ERP_SET = "iep_erp_set";
    public static final String EVENT_IEP_ERP_GET = "iep_erp_get";
    public static final String EVENT_IEP_MESSAGE_HIDDEN = "iep_message_hidden";
    public static final String EVENT_NOTICE_CHANGED = "notice_changed";
    public static final String EVENT_FINISH_ACTIVITY = "finish";
    public static final String EVENT_REFRESH_ALL_UNREAD_MSG_COUNT = "refresh_all_unread";
    public static final String EVENT_UPDATE_CHATLIST_WITH_DRAFT = "update_chatlist_with_draft";
    public static final String EVENT_UPDATE_CHATLIST_UNREAD_COUNT = "update_chatlist_unread_count";
    public static final String EVENT_ACCOUNT_INFO_LOADED = "account_info_loaded";
    public static final String EVENT_CHAT_MESSAGE_CLEARED = "chat_message_cleared";
    public static final String EVENT_CHAT_LIST_CLEARED = "chat_list_cleared";
    public static final String EVENT_UPDATE_CONTACT_INFO = "update_contact_info";
    public static final String EVENT_ADD_CONTACT = "add_contact";
    public static final String EVENT_ADD_TO_BLACKLIST = "add_to_black_list";
    public static final String EVENT_LOGIN_SUCCESS = "login_success";
    public static final String EVENT_UNLOCK_GESTURE = "unlockGesture";
    public static final String EVENT_UPGRADE_DISSCUSS_GROUP = "upgrade_Discuss_Group";
    public static final String EVENT_IMAGEUPLOAD_COMPLETE = "image_upload_complete";
    public static final String EVENT_IMAGEUPLOAD_CREATE = "image_upload_create";
    public static final String EVENT_IMAGEUPLOAD_ERR = "image_upload_err";
    public static final String EVENT_EMPTY_ALL_MSG = "empty_all_msg";
    public static final String EVENT_START_CHAT_BY_UID = "start_chat_by_uid";
    public static final String EVENT_SHARE_PHOTO = "share_photo";
    public static final String EVENT_NEW_MSG_NOTIFY = "new_msg_notify";
    public static final String EVENT_TOGGLE_PROGRESS = "toggle_progress";


    /**
     * Positional payload keys whose type depends on the event. For example, KEY_VALUE2 holds an
     * int peer type for the unread-count event but a long label id for add-contact.
     */
    static public final String KEY_VALUE = "value";
    static public final String KEY_VALUE2 = "value2";
    static public final String KEY_VALUE3 = "value3";

    /**
     * Callback target for every broadcast this receiver gets; it is set once in the constructor.
     */
    BaseHelper mHelper;


    public BCLocaLightweight(BaseHelper helper) {
        super();

        mHelper = helper;
    }

    /**
     * Passes the intent on without looking at it, so the helper must check KEY_EVENT itself. A
     * null helper would throw here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        mHelper.onLocalLightweightNotify(intent);
    }


    /**
     * Sends the pin as a String in KEY_VALUE; listeners read it with getStringExtra.
     */
    public static void notifyRefreshAllUnreadMsgCount(Context context, String pin) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_REFRESH_ALL_UNREAD_MSG_COUNT);
        intent.putExtra(KEY_VALUE, pin);
        // getInstance returns one manager per process, so fetching it on each call is cheap.
        // sendBroadcast queues the intent and delivers it later on the main thread, not inside
        // this call.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * chatId and draft are both Strings, in KEY_VALUE and KEY_VALUE2.
     */
    public static void notifyRefreshMsgListWithDraft(Context context, String chatId, String draft) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_UPDATE_CHATLIST_WITH_DRAFT);
        intent.putExtra(KEY_VALUE, chatId);
        intent.putExtra(KEY_VALUE2, draft);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * peerType and unreadCount are put as ints, so a reader must use getIntExtra. Reading them
     * with getLongExtra would return its default value instead.
     */
    public static void notifyRefreshMsgListUnreadCount(Context context, String chatId, int peerType, int unreadCount) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_UPDATE_CHATLIST_UNREAD_COUNT);
        intent.putExtra(KEY_VALUE, chatId);
        intent.putExtra(KEY_VALUE2, peerType);
        intent.putExtra(KEY_VALUE3, unreadCount);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * labelId is put as a long, so it must be read with getLongExtra; getIntExtra would return its
     * default.
     */
    public static void notifyAddContact(Context context, String chatId, long labelId) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_ADD_CONTACT);
        intent.putExtra(KEY_VALUE, chatId);
        intent.putExtra(KEY_VALUE2, labelId);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }


    /**
     * Puts three Strings: msgKey, photoName and erpUrl in value keys 1 to 3. msgKey sits in
     * KEY_VALUE, the same slot notifyImageCreat and notifyImageUpLoadErr use, so a listener can
     * match all three image events by it.
     */
    public static void notifyImageUpLoadComplete(Context context, String msgKey, String photoName, String erpUrl) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_IMAGEUPLOAD_COMPLETE);
        intent.putExtra(KEY_VALUE, msgKey);
        intent.putExtra(KEY_VALUE2, photoName);
        intent.putExtra(KEY_VALUE3, erpUrl);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);

    }

    /**
     * The error description goes in KEY_VALUE2, beside the same msgKey slot used by the create and
     * complete events.
     */
    public static void notifyImageUpLoadErr(Context context, String msgKey, String desc) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_IMAGEUPLOAD_ERR);
        intent.putExtra(KEY_VALUE, msgKey);
        intent.putExtra(KEY_VALUE2, desc);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);

    }

    public static void notifyImageCreat(Context context, String msgKey) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_IMAGEUPLOAD_CREATE);
        intent.putExtra(KEY_VALUE, msgKey);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * Carries no payload; listeners act on the event name alone.
     */
    public static void notifyEmptyAllMsg(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_EMPTY_ALL_MSG);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    public static void notifyStartChatByUid(Context context, String friendUid) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_START_CHAT_BY_UID);
        intent.putExtra(KEY_VALUE, friendUid);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * This putExtra overload accepts only Serializable or Parcelable objects, so TbChatMessages
     * must be one of them. The listener must read KEY_VALUE back with the matching getter.
     */
    public static void notifyPhotoShare(Context context, TbChatMessages msg) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_SHARE_PHOTO);
        intent.putExtra(KEY_VALUE, msg);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * Sends the account object the same way as the photo share, under KEY_VALUE; TbAccountInfo
     * must therefore be Serializable or Parcelable.
     */
    public static void notifyAccountInfoLoaded(Context context, TbAccountInfo acc) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_ACCOUNT_INFO_LOADED);
        intent.putExtra(KEY_VALUE, acc);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * The pin goes in KEY_VALUE and the friend id in KEY_VALUE2, so a listener can identify which
     * conversation of which account the event concerns.
     */
    public static void notifyChatMessageCleared(Context context, String pin, String friend) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_CHAT_MESSAGE_CLEARED);
        intent.putExtra(KEY_VALUE, pin);
        intent.putExtra(KEY_VALUE2, friend);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    public static void notifyChatListCleared(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_CHAT_LIST_CLEARED);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    public static void notifyNoticeChanged(Context context, String pin) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_NOTICE_CHANGED);
        intent.putExtra(KEY_VALUE, pin);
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

    public static void notifyLoginSucess(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_LOGIN_SUCCESS);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * turnOn is stored as a boolean and read back with getBooleanExtra. Both true and false send
     * the same event name, so the listener branches on the value.
     */
    public static void toggleAllProgess(Context context, boolean turnOn) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_TOGGLE_PROGRESS);
        intent.putExtra(KEY_VALUE, turnOn);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    public static void notifyUnlockGesture(Context context){
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_UNLOCK_GESTURE);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    /**
     * uId goes in KEY_VALUE and msg in KEY_VALUE2. BaseMessage must be Serializable or Parcelable
     * for this putExtra overload to apply.
     */
    public static void notifyAddChatAutoReply(Context context,String uId,BaseMessage msg){
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_EVENT, EVENT_AUTO_REPLY);
        intent.putExtra(KEY_VALUE, uId);
        intent.putExtra(KEY_VALUE2, msg);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

}
