/*
 * Runs a chat screen's background operations for one conversation: startWorkById maps an id
 * constant to a handler, the handler wraps its work in a Runnable given to execute, and results go
 * back through TaskFinish tagged with that id. The partner pin mTo and app mApp, set by the
 * constructor or setUserInfo, are read by several handlers and joined with CommonUtil.formatAppPin
 * into the conversation key for database lookups. Loading reads pages of TbChatMessages by a
 * cursor message and formats them, while sending paths build BaseMessage objects and push them
 * through ServiceManager. Arguments arrive as untyped varargs whose positions and types differ per
 * id.
 */
package jd.dd.waiter.ui.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;
import jd.cdyjy.jimcore.db.dbtable.TbUrlInfo;
import jd.cdyjy.jimcore.tcp.CoreModelSeller;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.msg_read_ack;
import jd.cdyjy.jimcore.tcp.protocol.up.get_card;
import jd.cdyjy.jimcore.tools.RoamItem;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.util.ChatMessageSendUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.album.Image;
import jd.dd.waiter.util.worktask.BaseWorkTask;

public class ChattingTask extends BaseWorkTask {

    /**
     * Operation ids accepted by startWorkById; each handler passes its own id to TaskFinish, so
     * the listener can tell the results apart.
     */
    public static final int TASK_LOAD = 1;
    public static final int TASK_SEND_MSG_STATE = 2;
    public static final int TASK_LOAD_LOCAL_DATA = 3;
    public static final int TASK_PROGRESS_MSG = 4;
    public static final int TASK_PROGRESS_MSG_LIST = 5;
    public static final int TASK_FILL_USERINFO = 6;
    public static final int TASK_SEND_IMAGE = 7;
    public static final int TASK_SAVE_URL_INFO = 8;
    public static final int TASK_GET_URL_INFO = 9;
    public static final int TASK_INSERT_TEXT_BATCH = 10;
    public static final int TASK_SEND_TEXT_BATCH = 11;

    /**
     * Conversation partner's pin and app, read by fillUserInfo, SendImage, getUserInfo and
     * getDataFromDB, and replaced together by setUserInfo.
     */
    private String mTo;
    private String mApp;

    public ChattingTask(Context mContext, BaseWorkTask.BaseWorkInterface listener, String to, String app) {
        super(mContext, listener);
        this.mTo = to;
        this.mApp = app;
    }

    /**
     * Switches the conversation for later operations; runnables already handed to execute read
     * these fields when they run, so they may see the new values.
     */
    public void setUserInfo(String to, String app) {
        mTo = to;
        mApp = app;
    }

    @Override
    public void startWorkById(int id, Object... objects) {
        switch (id) {
            case TASK_LOAD:
                Load(objects);
                break;
            case TASK_SEND_MSG_STATE:
                setMessageReadState(objects);
                break;
            case TASK_LOAD_LOCAL_DATA:
                LoadLocalData(objects);
                break;
            case TASK_PROGRESS_MSG:
                progressMsg(objects);
                break;
            case TASK_PROGRESS_MSG_LIST:
                progressMsgList(objects);
                break;
            case TASK_FILL_USERINFO:
                fillUserInfo(objects);
                break;
            case TASK_SEND_IMAGE:
                SendImage(objects);
                break;
            case TASK_SAVE_URL_INFO:
                saveUrlInfo(objects);
                break;
            case TASK_GET_URL_INFO:
                getUrlInfo(objects);
                break;
            case TASK_INSERT_TEXT_BATCH:
                insertTextBatch(objects);
                break;
            case TASK_SEND_TEXT_BATCH:
                sendTextBatch(objects);
            default:
                break;
        }
    }

    /**
     * Loads stored messages keyed by a cursor taken from the optional top item in objects[0]; with
     * no item the cursor is ts 0 and a null msgid.
     */
    private void Load(final Object... objects) {

        execute(new Runnable() {
            @Override
            public void run() {
                TbChatMessages topItem = null;
                if (objects != null && objects.length > 0) {
                    topItem = (TbChatMessages) objects[0];
                }

                // These defaults remain when no top item was passed.
                long ts = 0;
                String cursorDatetime = null;
                String cursorMsgId = null;
                if (topItem != null) {
                    cursorDatetime = topItem.datetime;
                    ts = topItem.ts;
                    cursorMsgId = topItem.msgid;
                }
                List<TbChatMessages> list = getDataFromDB(cursorDatetime, ts, cursorMsgId);

                if (null != list) {
                    // downloadHistoryMsgImage gets its own ArrayList holding the same message
                    // objects, while list itself goes on to formatting and TaskFinish.
                    ArrayList<TbChatMessages> praseList = new ArrayList<>();
                    praseList.addAll(list);
                    CoreModelSeller.downloadHistoryMsgImage(praseList);
                    // Each message goes through CommonUtil.checkAndFormatMsg before the list is
                    // reported under TASK_LOAD.
                    formatChatMessages(list);
                    TaskFinish(TASK_LOAD, list);
                } else {
                    // A null query result finishes TASK_LOAD with no payload; an empty list is
                    // still passed on by the branch above.
                    TaskFinish(TASK_LOAD);
                }

            }
        });
    }

    /**
     * Like Load, passes the item's ts as the cursor, and needs a non-null item whenever an
     * argument is given.
     */
    private void LoadLocalData(final Object... objects) {

        execute(new Runnable() {
            @Override
            public void run() {
                String cursorDatetime = null;
                long cursorMid = 0;
                String cursorMsgId = null;
                TbChatMessages topItem = null;
                if (objects != null && objects.length > 0) {
                    topItem = (TbChatMessages) objects[0];
                    cursorDatetime = topItem.datetime;
                    cursorMid = topItem.ts;
                    cursorMsgId = topItem.msgid;
                }
                List<TbChatMessages> list = getDataFromDB(cursorDatetime, cursorMid, cursorMsgId);
                formatChatMessages(list);
                // Unlike Load, reports the cursor item as well and passes the list even when it is
                // null; formatChatMessages skips a null or empty list.
                TaskFinish(TASK_LOAD_LOCAL_DATA, topItem, list);

            }
        });

    }

    /**
     * Expects the partner pin in objects[0] and the app in objects[1]. It finds the highest unread
     * message id for that conversation and, when it lies in the accepted range, sends one read
     * acknowledgement, clears the cached unread count, broadcasts refreshes and updates message
     * state to 0. TaskFinish runs whether or not anything was sent, but with no arguments nothing
     * runs at all.
     */
    private void setMessageReadState(final Object... objects) {

        if (objects != null && objects.length > 0) {
            execute(new Runnable() {
                @Override
                public void run() {
                    String to = (String) objects[0];
                    String app = (String) objects[1];
                    RoamItem item = DbHelper.getMaxUnReadMid(CommonUtil.formatAppPin(to, app));
                    // maxMid must be above 0, not exactly 1000000000, and below 2000000000; for
                    // example 1500000000 passes, while 0 or 2000000000 skips the acknowledgement
                    // and the reset.
                    if ((item.maxMid > 0) && (item.maxMid != 1000000000L) && (item.maxMid < 2000000000L)) {
                        ArrayList<msg_read_ack.BodyRead> chatMsgMids = new ArrayList<msg_read_ack.BodyRead>();
                        msg_read_ack.BodyRead bodyRead = new msg_read_ack.BodyRead();
                        bodyRead.mid = item.maxMid;
                        bodyRead.app = item.app;
                        // sender comes from the caller's pin argument, whereas app is taken from
                        // the database row.
                        bodyRead.sender = to;
                        chatMsgMids.add(bodyRead);
                        sendMessageReadNotify(chatMsgMids);


                        // The unread reset happens only when a cached last message exists, and
                        // both broadcasts are sent after the zero count is written to the
                        // database.
                        TbLastMessage myLastMsg = AppConfig.getInst().getLastMessage(CommonUtil.formatAppPin(to, app));
                        if (null != myLastMsg) {
                            myLastMsg.unreadMsgCount = 0;
                            DbHelper.updateLastMessage(myLastMsg);
                            BCLocaLightweight.notifyRefreshMsgListUnreadCount(mContext, to, app, 1, 0);
                            BCLocaLightweight.notifyRefreshAllUnreadMsgCount(mContext, CommonUtil.formatAppPin(to, app));
                        }
                        // Runs whether or not a last message was cached, passing the own uid, the
                        // conversation key and state 0.
                        DbHelper.updateChatMessageStateByFrom(AppConfig.getInst().getUid(), CommonUtil.formatAppPin(to, app), 0);

                    }


                    TaskFinish(TASK_SEND_MSG_STATE);
                }

            });
        }

    }

    /**
     * Formats the single message in objects[0] and reports it only when checkAndFormatMsg returns
     * true; otherwise no TaskFinish follows.
     */
    private void progressMsg(final Object... objects) {

        if (objects != null && objects.length > 0) {
            execute(new Runnable() {
                @Override
                public void run() {

                    TbChatMessages msg = (TbChatMessages) objects[0];
                    boolean isFormat = CommonUtil.checkAndFormatMsg(msg);
                    if (isFormat) {
                        TaskFinish(TASK_PROGRESS_MSG, msg);
                    }

                }
            });
        }

    }

    private void progressMsgList(final Object... objects) {

        if (objects != null && objects.length > 0) {
            execute(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

    }

    /**
     * objects[0] chooses between a workmate, looked up in contacts by mTo, and a customer, looked
     * up by the app-qualified key. On a cache miss it sends a get_card request, and no TaskFinish
     * is issued on that path.
     */
    private void fillUserInfo(final Object... objects) {

        if (objects != null && objects.length > 0) {
            execute(new Runnable() {
                @Override
                public void run() {
                    // The unboxing cast throws inside the runnable if objects[0] is null or not a
                    // Boolean.
                    boolean isWorkmate = (boolean) objects[0];
                    if (isWorkmate) {
                        /* 查询联系人信息先去数据库查询找不到再网络请求 */
                        TbContactUser contactUser = AppConfig.getInst().getContactInfo(mTo);
                        if (contactUser == null) {
                            getUserInfo();
                        } else {
                            TaskFinish(TASK_FILL_USERINFO, contactUser);
                        }
                    } else {
                        TbCustomer customer = AppConfig.getInst().getMyCustomer(CommonUtil.formatAppPin(mTo, mApp));
                        if (customer == null) {
                            getUserInfo();
                        } else {
                            // When a reload is needed, a fresh card is requested, but the cached
                            // customer is still reported at once.
                            if (CommonUtil.isNeedReLoadInfo(CommonUtil.formatAppPin(mTo, mApp))) { // 需要时重新获取用户信息
                                getUserInfo();
                            }
                            TaskFinish(TASK_FILL_USERINFO, customer);
                        }
                    }

                }
            });
        }

    }

    /**
     * objects hold a workmate flag, an original-image flag and an ArrayList of Image. For each
     * image it builds a workmate or ordinary image message, records an initial upload status for
     * its id and collects an ImageMsg. The flag and the collected list then go to TaskFinish, and
     * a null or empty image list produces no TaskFinish.
     */
    private void SendImage(final Object... objects) {

        if (objects != null && objects.length > 0) {
            execute(new Runnable() {
                @Override
                public void run() {
                    boolean isWorkmate = (boolean) objects[0];
                    // This flag is not used when building messages; it is only forwarded to
                    // TaskFinish.
                    boolean Original = (boolean) objects[1];
                    @SuppressWarnings("unchecked")
                    ArrayList<Image> values = (ArrayList<Image>) objects[2];
                    if (values != null && values.size() > 0) {
                        ArrayList<ImageMsg> msgs = new ArrayList<>();
                        for (Image image : values) {
                            String originalPath = image.path;
                            String thumbnailPath = image.thumbnailPath;
                            BaseMessage baseMessage;
                            if (isWorkmate) {
                                // The only inputs that change per image are the thumbnail and
                                // original paths; mTo and mApp come from the fields and the other
                                // arguments are empty or null.
                                baseMessage = ChatMessageSendUtils.createWorkmateImageMessage("", thumbnailPath, originalPath, null, null, mTo, null, mApp);
                            } else {
                                baseMessage = ChatMessageSendUtils.createImageMessage("", thumbnailPath, originalPath, null, null, mTo, null, mApp);
                            }
                            // Reads baseMessage.id only after the null check, so a null message
                            // is skipped.
                            if (baseMessage != null) {
                                DbHelper.updateChatMessageFileUploadStatus(baseMessage.id, "\u6b63\u5728\u4e0b\u8f7d");//初始化的上传状态
                                ImageMsg msg = new ImageMsg();
                                msg.msg = baseMessage;
                                msg.originalPath = originalPath;
                                msg.thumbnailPath = thumbnailPath;
                                msgs.add(msg);
                            }
                        }
                        // msgs may be empty when every create call returned null, and
                        // TASK_SEND_IMAGE still fires.
                        TaskFinish(TASK_SEND_IMAGE, Original, msgs);
                    }

                }
            });
        }

    }

    /**
     * Pairs a created image message with the local original and thumbnail paths it was built from,
     * for whoever receives TASK_SEND_IMAGE.
     */
    public static class ImageMsg {
        public String originalPath;
        public String thumbnailPath;
        public BaseMessage msg;
    }

    /**
     * Persists the TbUrlInfo in objects[0] when it is non-null; TASK_SAVE_URL_INFO is reported
     * whenever an argument was supplied, even a null one, and never when none was.
     */
    public void saveUrlInfo(final Object... objects) {

        execute(new Runnable() {
            @Override
            public void run() {
                if (objects != null && objects.length > 0) {
                    TbUrlInfo urlInfo = (TbUrlInfo) objects[0];
                    if (urlInfo != null) {
                        DbHelper.saveUrlInfo(urlInfo);
                    }

                    TaskFinish(TASK_SAVE_URL_INFO);
                }
            }
        });

    }

    /**
     * Needs a url and a message id, and reports the stored TbUrlInfo, which may be null, together
     * with both inputs.
     */
    public void getUrlInfo(final Object... objects) {

        execute(new Runnable() {
            @Override
            public void run() {
                if (objects != null && objects.length > 1) {
                    String url = (String) objects[0];
                    String msgId = (String) objects[1];
                    TbUrlInfo urlInfo = DbHelper.getUrlInfo(url);
                    TaskFinish(TASK_GET_URL_INFO, urlInfo, url, msgId);
                }
            }
        });

    }

    /**
     * objects hold pin, gid, app, then either one String or an ArrayList of Strings; any other
     * type yields an empty list. The messages created by ChatMessageSendUtils are reported under
     * TASK_INSERT_TEXT_BATCH.
     */
    public void insertTextBatch(final Object... objects) {

        execute(new Runnable() {
            @Override
            public void run() {
                if (objects != null && objects.length > 1) {
                    String mPin = (String) objects[0];
                    String gid = (String) objects[1];
                    // This local mApp shadows the field, so the batch uses the app argument, not
                    // the conversation's app.
                    String mApp = (String) objects[2];
                    Object textBatch = objects[3];
                    List<String> strList = new ArrayList<>();
                    // ArrayList is checked first; a single String such as "hi" becomes a
                    // one-element list.
                    if (textBatch instanceof ArrayList) {
                        strList.addAll((ArrayList<String>) textBatch);
                    } else if (textBatch instanceof String) {
                        strList.add((String) textBatch);
                    }
                    List<BaseMessage> msgList = ChatMessageSendUtils.createMessageChatBatch(strList, mPin, gid, mApp);
                    TaskFinish(TASK_INSERT_TEXT_BATCH, msgList);
                }
            }
        });

    }

    // 批量发送
    public void sendTextBatch(final Object... objects) {

        // objects[0] is one BaseMessage or an ArrayList of them. Each is sent with sendPacket in
        // list order, then the same list is reported, and any other type sends nothing and reports
        // an empty list.
        execute(new Runnable() {
            @Override
            public void run() {
                if (objects != null && objects.length > 0) {
                    Object obj = objects[0];
                    List<BaseMessage> msgList = new ArrayList<>();
                    if (obj instanceof ArrayList) {
                        msgList.addAll((ArrayList<BaseMessage>) obj);
                    } else if (obj instanceof BaseMessage) {
                        msgList.add((BaseMessage) obj);
                    }

                    int size = CollectionUtils.size(msgList);
                    for (int i = 0; i < size; i++) {
                        BaseMessage msg = msgList.get(i);

                        ServiceManager.getInstance().sendPacket(msg);
                    }

                    TaskFinish(TASK_SEND_TEXT_BATCH, msgList);
                }
            }
        });

    }

    /**
     * Queries messages for the own uid and the conversation key formatAppPin(mTo, mApp),
     * positioned by ts and cursorMsgId.
     */
    private List<TbChatMessages> getDataFromDB(String cursorDatetime, long ts, String cursorMsgId) {
        String myPin = AppConfig.getInst().getUid();
        return DbHelper.getChatMessages2(myPin, CommonUtil.formatAppPin(mTo, mApp), ts, cursorMsgId);
    }

    private void sendMessageReadNotify(ArrayList<msg_read_ack.BodyRead> mids) {

        // A null or empty list skips the network call.
        if (null != mids && mids.size() > 0) {
            ServiceManager.getInstance().sendReadMsgNotifyPacket(mids);
        }

    }

    /**
     * Sends one get_card request for mTo in mApp; nothing is returned and no TaskFinish is issued
     * here.
     */
    private void getUserInfo() {
        get_card.Body body = new get_card.Body();
        body.app = mApp; // app的信息
        body.pin = mTo;
        ArrayList<get_card.Body> bodies = new ArrayList<get_card.Body>();
        bodies.add(body);
        // 发送get card信息
        ServiceManager.getInstance().sendGetCard(bodies);
        LogUtils.e("TK", "-------------getCard---ChattingTask---getUserInfo");
    }

    /**
     * Null or empty lists are skipped, and the boolean from checkAndFormatMsg is ignored, so every
     * message stays in the list whatever the check returns.
     */
    private void formatChatMessages(List<TbChatMessages> list) {
        if (list != null && !list.isEmpty()) {
            for (TbChatMessages msg : list) {
                CommonUtil.checkAndFormatMsg(msg);
            }
        }
    }

}
