/*
 * Runs one chat session screen. startChatting reads the peer's app, uid and group id from an
 * Intent and publishes them as the current chat in AppConfig, MyInfo and BinderProxyClient; it
 * then fills a ChattingMessageAdapter2-backed list, and myDestroy undoes all of this. Loading and
 * sending work goes through ChattingTask, whose results come back by numeric id to onTaskFinish.
 * Server traffic arrives as TCP packets in onServiceReceivedPacket, local broadcasts in
 * onLocalLightweightNotify and core commands in onServiceCommand. Older history comes either from
 * the local database (loadSection) or from the server (roam) when msg_roaming is on and the peer
 * is not a workmate. Three Handlers share the fragment's state: mHandler turns request timeouts
 * into messages, mSizeChangeHandler queues scroll and pull-to-refresh updates, and handler
 * receives events from the chat input.
 */
package jd.dd.waiter.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tcp.core.Packet;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatInfo;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;
import jd.cdyjy.jimcore.db.dbtable.TbProduct;
import jd.cdyjy.jimcore.db.dbtable.TbUrlInfo;
import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.cdyjy.jimcore.http.entities.IepCustomerRemarkInfo;
import jd.cdyjy.jimcore.http.entities.IepOrder;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Info;
import jd.cdyjy.jimcore.tcp.protocol.down.broadcast;
import jd.cdyjy.jimcore.tcp.protocol.down.broadcast_status;
import jd.cdyjy.jimcore.tcp.protocol.down.down_ack;
import jd.cdyjy.jimcore.tcp.protocol.down.down_chat_invite_evaluate;
import jd.cdyjy.jimcore.tcp.protocol.down.down_chat_transfer_result;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_card;
import jd.cdyjy.jimcore.tcp.protocol.down.down_server_msg;
import jd.cdyjy.jimcore.tcp.protocol.down.down_status_sub;
import jd.cdyjy.jimcore.tcp.protocol.down.down_user_report;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.cdyjy.jimcore.tcp.protocol.down.msg_read_ack;
import jd.cdyjy.jimcore.tcp.protocol.up.chat_message;
import jd.cdyjy.jimcore.tcp.protocol.up.get_card;
import jd.cdyjy.jimcore.tools.CoreStatusUtils;
import jd.cdyjy.jimcore.tools.RoamItem;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.AppLabConfig;
import jd.dd.waiter.AppPreference;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.core.BinderProxyClient;
import jd.dd.waiter.http.HttpManager;
import jd.dd.waiter.http.protocol.TGetCouponToken;
import jd.dd.waiter.http.protocol.TGetCustomerRemarkInfo;
import jd.dd.waiter.http.protocol.TGetCustomerRemarkInfoOLD;
import jd.dd.waiter.http.protocol.TGetHistoryMsg;
import jd.dd.waiter.http.protocol.TGetUrlInfo;
import jd.dd.waiter.http.protocol.TOrderDetail;
import jd.dd.waiter.http.protocol.TProduct;
import jd.dd.waiter.http.protocol.TSetCustomerMark;
import jd.dd.waiter.http.protocol.TSetCustomerMarkOLD;
import jd.dd.waiter.http.uploadbitmap.TBitmapUploader;
import jd.dd.waiter.ui.ActivityOrderList;
import jd.dd.waiter.ui.ActivityUserInfo;
import jd.dd.waiter.ui.ActivityWebCoupon;
import jd.dd.waiter.ui.OnPluginClickListener;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.adapter.ChattingMessageAdapter2;
import jd.dd.waiter.ui.audio.AudioRecordController;
import jd.dd.waiter.ui.audio.AudioTrackController;
import jd.dd.waiter.ui.base.BaseFragment;
import jd.dd.waiter.ui.call.IDDCallPermissionListener;
import jd.dd.waiter.ui.chatUtils.PullToTopLoadListView;
import jd.dd.waiter.ui.controller.chatting.OrderProductMessageManager;
import jd.dd.waiter.ui.popdata.DDShopTokenManager;
import jd.dd.waiter.ui.popdata.IShopTokenListener;
import jd.dd.waiter.ui.task.ChattingTask;
import jd.dd.waiter.ui.temp.EditDialog;
import jd.dd.waiter.ui.temp.OverflowPopWindow;
import jd.dd.waiter.ui.util.DialogClickListener;
import jd.dd.waiter.ui.util.toast.KbActivityToast;
import jd.dd.waiter.ui.util.toast.KbWinowToast;
import jd.dd.waiter.ui.widget.ChattingBottomExtView;
import jd.dd.waiter.ui.widget.ChattingBottomPanal;
import jd.dd.waiter.ui.widget.DragView;
import jd.dd.waiter.ui.widget.EditeTextWithParseSmily;
import jd.dd.waiter.ui.widget.log.JLogSender;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.ChatMessageSendUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.DDVHOFactory;
import jd.dd.waiter.util.DateUtils;
import jd.dd.waiter.util.DialogUtil;
import jd.dd.waiter.util.InputMethodUtils;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.MessageImageUtil;
import jd.dd.waiter.util.NetUtils;
import jd.dd.waiter.util.StatusUtils;
import jd.dd.waiter.util.TextViewUtils;
import jd.dd.waiter.util.TimLineCameraCacheFileUtil;
import jd.dd.waiter.util.ViewUtils;
import jd.dd.waiter.util.album.Image;
import jd.dd.waiter.util.imageloader.UrlImageViewHelper;
import jd.dd.waiter.util.jss.StringUtils;
import jd.dd.waiter.util.worktask.BaseWorkTask;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

/**
 * 聊天界面
 */
public class FragmentChatting extends BaseFragment implements View.OnClickListener, DialogClickListener, BaseWorkTask.BaseWorkInterface
        , IShopTokenListener, ChattingBottomExtView.DDChatLocalPluginClickListener, IDDCallPermissionListener {
    private String TAG = FragmentChatting.class.getSimpleName();
    /**
     * What codes for messages posted to the public handler field. The handler in this class acts
     * only on MSG_SEND_BIG_SMILY and MSG_SMLIY_UP and passes every other code to the base Handler.
     */
    public static final int MSG_REQUEST_GROUP_INVITE_MSG = 1;
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_START_MSG = 2;
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_CANCEL_MSG = 3;
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_FINISH_MSG = 4;
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_ERROR_MSG = 5;
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_SHOW_CANCEL_TIP_MSG = 6;
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_HIDE_CANCEL_TIP_MSG = 7;
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_TEN_SECOND_COUNTDOWN = 8;
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_TIME_COUNTDOWN = 9;
    public static final int MSG_UPDATE_UI_AUDIO_PALY_AUDIO_VALUE_TOO_DOWN = 10;
    public static final int MSG_SEND_BIG_SMILY = 11;
    public static final int MSG_SMLIY_UP = 12;
    public static final int MSG_INPUTCONTROL_FOUCS = 13;
    public static final int MSG_CREAT_TEMPGROUP = 14;
    public static final int MSG_UPDATE_UI_AUDIO_RECORD_TIME_START_COUNTDOWN = 15;
    public static final int MSG_VOICE_DISMISS = 16;
    /**
     * Kept from startChatting so that onOpenFinished can read the "send_ow" and "pendingMessage"
     * extras after the screen has opened. myDestroy sets it back to null.
     */
    private Intent mInputIntent = null;

    private View mRootView;

    /**
     * 悬浮工具条
     */
    private DragView mPlugins;

    /**
     * 消息列表
     */
    private ListView mChatMsgListView;
    /**
     * Pull-to-top wrapper around the message list. mChatMsgListView is its inner ListView, and its
     * refreshing flag and mOnTouchToNextLoad flag decide whether an older page may be loaded.
     */
    private PullToTopLoadListView mHostPanelView;

    private ChattingMessageAdapter2 mChattingMsgAdapter;
    /**
     * True while a session is open. startChatting sets it and myDestroy clears it. It gates
     * broadcast handling and read notifications, and it makes the session part of myDestroy run
     * only once per session.
     */
    private boolean mIsActivity = true;
    /**
     * Set whenever the camera is launched from this screen. Together with AppConfig.mSendPhoto it
     * decides whether a camera result is passed on to the image selector.
     */
    private boolean mCameraClick = false;
    /**
     * Address for outgoing messages. fillUIFieldsInfo sets it to the peer uid when there is one,
     * otherwise to the group id.
     */
    private String mTo;
    private String mCurrentChattingApp;
    private String mCurrentChattingUID;
    private String mCurrentChattingGID;

    /**
     * Path of the last camera capture. onSaveInstanceState saves it so that a recreated fragment
     * can reopen the image selector with the photo.
     */
    private String sanxing_capture_url;

    /**
     * Key built by CommonUtil.formatAppPin from uid and app. Database queries, the presence cache
     * and last-message lookups all use this key.
     */
    private String mAppPin;

    /**
     * Makes the first completed local load (task 1) also start one roam(null) server fetch.
     * startChatting resets it to true for each session.
     */
    private boolean mFirstLoadHistory = true;

    private boolean mFromJingMai = false;

    /**
     * Packet id of the pending blacklist request. Incoming packets are matched against it; a match
     * or a timeout sets it back to null.
     */
    private String mMsgIdAddToBlackList;
    private String mMsgIdEvaluateRequest;
    private String mReviewMessage;
    /**
     * What codes used with mHandler for the invite-evaluate and blacklist timeouts. Any other code
     * dismisses the request dialog and shows the generic timeout text.
     */
    private int mWhatEvaluateRequest = 1;
    private int mWhatAddtoBlackList = 2;

    /**
     * Timeout handler. showReviewDialog and AddtoBlackList post to it with
     * NetUtils.tcpRequestTimeout as the delay, and the matching reply packet removes the pending
     * message. If no reply arrives in time, the user sees a failure text.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == mWhatEvaluateRequest) {
                showMsg("\u9080\u8bc4\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5\uff01");
            } else if (msg.what == mWhatAddtoBlackList) {
                // Forgets the blacklist packet id, so a reply arriving after the timeout no longer
                // matches and is not reported as a success.
                mMsgIdAddToBlackList = null;
                showMsg("\u6dfb\u52a0\u9ed1\u540d\u5355\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5\uff01");
            } else {
                dismissRequestDialog();
                showMsg(getString(R.string.ui_msg_global_time_out));
            }
        }
    };

    /*
     * 缓存最后一个会话页面的滑动位置信息
     */
    private String mMsgIdForTopPosition;

    /**
     * Anchor passed to the most recent loadSection call; null means the newest page was requested.
     */
    private TbChatMessages mTopMsg;

    private AnimationDrawable animationDrawable;

    /**
     * Handles clicks in the floating plugin bar. It processes known plugins itself and calls
     * onProcessUnknownLocalPlugin for these three local types. handleActionFromIntent sets the
     * customer pin and app on it, and AddMsgToList sets the order and SKU ids as messages are
     * listed.
     */
    private OnPluginClickListener mPluginClickListener = new OnPluginClickListener(mHostActivity, true) {
        @Override
        public void onProcessUnknownLocalPlugin(String pluginType) {
            if ("customerOrder".equals(pluginType)) {
                startActivity(ActivityOrderList.getIntent(mHostActivity, mCurrentChattingUID, mCurrentChattingApp));
            } else if ("customerRemark".equals(pluginType)) {
                onPluginsCustomerMark();
            } else if ("customerVisit".equals(pluginType)) {
                onPluginsInviteApprove();
            }
        }
    };

    /**
     * bottom输入区域
     */
    private View ButtomExtensionPanalView;
    private View fileExtensionPanalView;
    private View smilyExtensionPanalView;
    private View quickReplyExtensionPanalView;
    private ImageView quickReplyLeftImageButton;
    private ImageView keyboardLeftImageButton;
    private ImageView sendImageButton;
    private EditeTextWithParseSmily editeTextWithPastSmily;
    private ChattingBottomExtView bottomExtView;

    /**
     * titlebar相关的View
     */
    private ImageView mTitleState;
    private TextView mNickName;
    private TextView mOnlineState;

    /**
     * Name chosen in the last transfer dialog commit. It is used to build the transfer-success
     * line when chat_transfer_result comes back.
     */
    private String mTransferWaiter;

    /**
     * Output path of the camera. onActivityResult reads it back to find the captured file.
     */
    private String mPhotoPath;
    /**
     * Remark text for the customer. getCustomerRemarkInfo loads it, a successful setCustomerMark
     * updates it, and the remark dialog starts prefilled with it.
     */
    private String customerRemark;
    /**
     * True when the peer is a colleague rather than a customer. It switches the send path, title
     * lookups, overflow menu items and plugin bar visibility, and it turns off server roaming.
     */
    private boolean mIsWorkmate = false;
    /**
     * Set when the user taps the title or avatar before a profile is cached. Whichever reply
     * arrives first, the get_card packet or the task-6 result, clears it and opens
     * ActivityUserInfo.
     */
    public boolean mClickCustomer = false;
    private ImageView mChattingTeach;

    /**
     * Cached profiles of the peer. They are filled from get_card replies and task 6, and cleared
     * by clearCurrentChaterInstance.
     */
    private TbCustomer mCustomerInfo;
    private TbContactUser mWorkMateInfo;
    private OverflowPopWindow mRightMenu;
    /**
     * True between clearGlobalChaterInfo and the next setGlobalChaterInfo. While it is true, read
     * acknowledgements are queued instead of sent.
     */
    boolean mIsBackground = false;
    /**
     * Read-ack packets created while in the background. sendPendingReadNotifyMsgs sends them when
     * the screen opens, and myDestroy empties the list.
     */
    ArrayList<BaseMessage> mPendingReadNotifyList = new ArrayList<BaseMessage>();

    /**
     * Single coupon-token request, reused for every fetch. sendReq cancels it before running it
     * again.
     */
    private TGetCouponToken mGetCouponToken;
    /**
     * Remark info returned by getCustomerRemarkInfo. Its mobile field supplies the number for the
     * call plugin.
     */
    private IepCustomerRemarkInfo mCustomerUserInfo;
    /**
     * Single history request reused by every roam call. Its listener is attached once, on first
     * use.
     */
    private TGetHistoryMsg mHistoryMsg;

    // 感应器
    private SensorEventListener mSensorEventListener;
    /**
     * The proximity sensor and audio manager used to switch voice playback between earpiece and
     * speaker. mInCallMode records that the proximity reading switched to earpiece mode, so the
     * "back to speaker" toast is shown only once per switch.
     */
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private AudioManager mAudioManager;
    private boolean mInCallMode = false;

    /**
     * Whether the database holds messages older than the current top row. It is recomputed after
     * each task-1 load and, together with mCanLoadChatRecords and mOnTouchToNextLoad, gates the
     * automatic load at the top.
     */
    private boolean mHasBeforeMsg = false;
    private final long LEAVE_TIME;

    public FragmentChatting() {
        LEAVE_TIME = 300000L;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unRegistReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, ViewGroup navigationBar, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and returned again on later calls, so the widgets found
        // in initView stay valid when the view is requested again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.activity_chatting, container, false);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mChattingTask doubles as a one-time init flag: the filter, the task and the views are
        // set up only on the first onViewCreated.
        if (mChattingTask == null) {
            mOrderProductMessageFilter = new OrderProductMessageManager();
            // The task starts with whatever mTo and mCurrentChattingApp hold now; startChatting
            // updates them through setUserInfo once the intent has been parsed.
            mChattingTask = new ChattingTask(getContext(), this, mTo, mCurrentChattingApp);
            initView(view);
            setViewStatus();
        }

        sanxing_capture_url = null;
        // Restores a pending camera capture. If the saved photo path points to an existing file,
        // the image selector reopens with it, so the shot is not lost when the fragment is
        // recreated.
        if (savedInstanceState != null) {
            sanxing_capture_url = savedInstanceState.getString("sanxing_capture_url", "");
            File file = new File(sanxing_capture_url);
            if (file.exists()) {
                ArrayList<Image> paths = new ArrayList<Image>();
                Image image = new Image();
                image.path = sanxing_capture_url;
                paths.add(image);
                UIHelper.showActivityImageSelect(mHostActivity, paths);
            }
        }
        // In standalone mode the fragment opens the chat itself from the host activity's intent
        // and completes the opening straight away, instead of waiting for the host to call
        // startChatting and onOpenFinished.
        if (AppLabConfig.chatStandalone) {
            startChatting(getActivity().getIntent());
            onOpenFinished();
        }

    }

    private void registReceiver() {
        registerLocalNotifyReceiver();
        registServiceNotifyBroadcast();
    }

    private void unRegistReceiver() {
        unregistServiceNotifyBroadcast();
        unregisterLocalNotifyReceiver();
    }

    /**
     * 启动新的会话窗口
     *
     * @param intent 会话的上下文
     */
    public void startChatting(Intent intent) {
        mInputIntent = intent;

        // Resets the session flags, so a reused fragment treats the new intent as a fresh chat,
        // including one server roam on the first load.
        mIsActivity = true;
        mFirstLoadHistory = true;
        // 注册消息接收
        registReceiver();
        // 处理 会话相关的操作
        if (intent.getBooleanExtra("from_third_app", false)) {
            mFromJingMai = true;
        }
        // Must run before setViewStatus, fillUIFieldsInfo and initData, because they read the uid,
        // gid, app and workmate flag it extracts.
        handleActionFromIntent(intent);
        // 绑定控件状态
        setViewStatus();
        // Only builds the listener and looks up the sensor here; onResume registers it.
        initSensorEvent();

        // Gives AppConfig this fragment's handler so that big-smiley and input events reach it;
        // myDestroy releases it again.
        AppConfig.getInst().setChatHandler(handler);
        fillUIFieldsInfo();
        // mTo is known only after fillUIFieldsInfo, so the task's user info is updated here,
        // before initData starts any loads.
        mChattingTask.setUserInfo(mTo, mCurrentChattingApp);
        initData(intent);

    }

    public void onOpenFinished() {
        // Second opening phase. If "send_ow" is true the "pendingMessage" text is sent at once;
        // otherwise it is placed in the input box with the selection set by TextViewUtils.
        if (mInputIntent != null) {
            boolean isSendNow = mInputIntent.getBooleanExtra("send_ow", false);
            String pendingMessage = mInputIntent.getStringExtra("pendingMessage");
            if (pendingMessage != null) {
                if (isSendNow) {
                    sendTxtMessage(pendingMessage);
                } else {
                    TextViewUtils.setTextSelection(editeTextWithPastSmily, pendingMessage);
                }
            }
        }
        // Task 2's result broadcasts an unread-count refresh, and task 6's result delivers the
        // peer profile. Remark info, queued read acks and the menu follow, now that the session
        // ids are set.
        mChattingTask.startWorkById(2, mTo, mCurrentChattingApp);
        mChattingTask.startWorkById(6, mIsWorkmate);
        getCustomerRemarkInfo();
        sendPendingReadNotifyMsgs();
        initPopMenu();

        // 等待系统空闲后再请求焦点
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (!TextUtils.isEmpty(editeTextWithPastSmily.getText().toString())) {
                    editeTextWithPastSmily.requestFocus();
                    editeTextWithPastSmily.setFocusable(true);
                    InputMethodUtils.showImm(mHostActivity, editeTextWithPastSmily);
                }
                return false;
            }
        });
    }

    private void handleActionFromIntent(Intent intent) {

        // Missing extras become null. mAppPin is derived from uid and app, and the plugin listener
        // receives the same pin and app before the session is published globally.
        mCurrentChattingApp = intent.getStringExtra("APP");
        mCurrentChattingUID = intent.getStringExtra("UID");
        mCurrentChattingGID = intent.getStringExtra("GID");
        mAppPin = CommonUtil.formatAppPin(mCurrentChattingUID, mCurrentChattingApp);
        mIsWorkmate = intent.getBooleanExtra("isworkmate", false);
        if (mPluginClickListener != null) {
            mPluginClickListener.setCustomerPin(mCurrentChattingUID);
            mPluginClickListener.setCustomerApp(mCurrentChattingApp);
        }
        setGlobalChaterInfo();
    }

    private void setGlobalChaterInfo() {
        // Marks the screen as foreground and publishes the open session (uid, gid, app pin) to
        // AppConfig, MyInfo and BinderProxyClient. It runs at session start and on every onStart.
        mIsBackground = false;
        AppConfig.getInst().mChatingUID = mCurrentChattingUID;
        AppConfig.getInst().mChatingGID = mCurrentChattingGID;
        MyInfo.setChattingSession(mAppPin, null);
        BinderProxyClient.proxyOpenSessionDlg(mAppPin, null);
    }

    private void clearGlobalChaterInfo() {
        // Reverses setGlobalChaterInfo and also clears the group kind. It runs on onStop and in
        // myDestroy, so no session is published while the screen is stopped.
        mIsBackground = true;
        AppConfig.getInst().mChatingUID = null;
        AppConfig.getInst().mChatingGID = null;
        AppConfig.getInst().mChattingGroupKind = null;
        MyInfo.clearChattingSession();
        BinderProxyClient.clearOpenSessionKey();
    }

    private void clearCurrentChaterInstance() {
        // Drops the session ids and cached profiles. myDestroy calls it last, after the draft,
        // unread-count and broadcast steps that still need them.
        mCurrentChattingApp = null;
        mCurrentChattingUID = null;
        mCurrentChattingGID = null;
        mAppPin = null;

        mWorkMateInfo = null;
        mCustomerInfo = null;
    }

    /**
     * 填充数据
     */
    private void fillUIFieldsInfo() {
        // Chooses the send target. With uid "a" and gid "g", mTo becomes "a"; with a null uid it
        // becomes "g". A successful iep_erp_get broadcast calls this again.
        bottomExtView.initData();
        if (mCurrentChattingUID != null) {
            bottomExtView.setUid(mCurrentChattingUID);
            mTo = mCurrentChattingUID;
        } else {
            mTo = mCurrentChattingGID;
        }
    }

    private void initNavigationBar(View view) {
        //左边返回;
        NavigationBar navigationBar = getNavigationBar();
        // The back item is always added. The overflow item depends on mIsWorkmate at the moment
        // initView runs, which is during the first onViewCreated.
        navigationBar.setDisplayOptions(2);
        navigationBar.getPrimaryNavigationBarItemGroup().addNavigationBarItem(navigationBar.newNavigationBarItem(R.id.back, null, R.drawable.ic_back, 3));
        if (!mIsWorkmate) {
            navigationBar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(navigationBar.newNavigationBarItem(R.id.overflow, null, R.drawable.ic_overflow, 5));
        }
        navigationBar.setCustomView(R.layout.layout_chatting_title);
        mTitleState = (ImageView) view.findViewById(R.id.layout_chatting_title_state);
        mNickName = (TextView) view.findViewById(R.id.layout_chatting_title_name);
        mNickName.setVisibility(View.VISIBLE);
        mOnlineState = (TextView) view.findViewById(R.id.layout_chatting_title_online);
        view.findViewById(R.id.layout_chatting_title).setOnClickListener(this);
    }

    private OrderProductMessageManager mOrderProductMessageFilter;

    /**
     * 初始化聊天界面的View
     */
    @SuppressLint("NewApi")
    private void initView(View view) {
        initNavigationBar(view);

        // Builds the overflow popup. onOpenFinished calls initPopMenu again, so item visibility
        // follows the session's mIsWorkmate.
        initPopMenu();

        mChattingTeach = (ImageView) view.findViewById(R.id.chatting_teach);
        mChattingTeach.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mChattingTeach.setVisibility(View.GONE);
            }
        });

        // First-run tutorial overlay for non-seller builds. The flag is written as soon as the
        // overlay is shown, so it appears only once, and a tap hides it.
        if (!SellerConstant.IS_SELLER_VERSION) {
            if (!AppPreference.getBoolean(getActivity(), "chatting_teach")) {
                AppPreference.putBoolean(getActivity(), "chatting_teach", true);
                mChattingTeach.setVisibility(View.VISIBLE);
            }
        }

        mHostPanelView = (PullToTopLoadListView) view.findViewById(R.id.activity_chatting_lv);
        mChatMsgListView = mHostPanelView.getListView();
        mChatMsgListView.setBackgroundColor(0xFFF2F2F2);
        mChatMsgListView.setOnScrollListener(new MyListScrollListener());
        // Manual pull-down: the first adapter row is the anchor. Server roaming is used when it is
        // enabled and the peer is not a workmate; otherwise the next page is read from the
        // database.
        mHostPanelView.setOnRefreshListener(new PullToTopLoadListView.OnRefreshListener() {
            @Override
            public void onPullDownLoadMore() {
                // Skips the load when AsyncUtils.checkInValid reports that the fragment can no
                // longer be used.
                if (AsyncUtils.checkInValid(FragmentChatting.this)) {
                    return;
                }
                if (mChattingMsgAdapter != null) {
                    TbChatMessages msg = (TbChatMessages) mChattingMsgAdapter.getItem(0);
                    if (MyInfo.mConfig != null && MyInfo.mConfig.msg_roaming && !mIsWorkmate) {
                        roam(msg);
                    } else {
                        loadSection(msg);
                    }
                }
            }
        });

        editeTextWithPastSmily = (EditeTextWithParseSmily) view.findViewById(R.id.chatting_custom_et);
        sendImageButton = (ImageView) view.findViewById(R.id.chatting_bar_send_ib);
        sendImageButton.setOnClickListener(this);

        mPlugins = (DragView) view.findViewById(R.id.plugins);
        mPlugins.setOnPluginClickListener(mPluginClickListener);

        ButtomExtensionPanalView = view.findViewById(R.id.activity_chatting_bottom_panal);
        fileExtensionPanalView = view.findViewById(R.id.chatting_bottom_ext_file_ext_ll);
        smilyExtensionPanalView = view.findViewById(R.id.smily_view);
        quickReplyExtensionPanalView = view.findViewById(R.id.quick_reply_view);

        quickReplyLeftImageButton = (ImageView) view.findViewById(R.id.chatting_bar_left_quick_reply_ib);
        keyboardLeftImageButton = (ImageView) view.findViewById(R.id.chatting_bar_left_keyboard_ib);
        bottomExtView = (ChattingBottomExtView) view.findViewById(R.id.chatting_bottom_ext_view);
        bottomExtView.setChatLocalPluginClickListener(this);
        ((ChattingBottomPanal) ButtomExtensionPanalView).initViewState(true);

    }

    private void setViewStatus() {
        // Runs on first view creation and on every startChatting. The plugin bar is hidden for
        // workmates, and a refresh spinner left over from the previous session is stopped.
        mPlugins.setVisibility(mIsWorkmate ? View.GONE : View.VISIBLE);
        bottomExtView.setUid(mCurrentChattingUID);
        mPlugins.initPopWindow();
        if (mPluginClickListener != null) {
            mPluginClickListener.setContext(getActivity());
        }
        if (mHostPanelView.getIsRefreshing()) {
            mHostPanelView.onRefreshComplete();
        }
    }

    private void initSensorEvent() {
        // A reading at or above the sensor's maximum range counts as nothing near the phone. For
        // example, with a maximum of 5.0, a reading of 0.0 means near and 5.0 means far.
        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float range = event.values[0];
                // Far: with listenMode 1 the earpiece mode is kept. Otherwise audio returns to
                // normal mode, and if the earpiece mode had been set by proximity while a voice
                // message was playing, a speaker-mode toast appears. With no MyInfo.mConfig
                // nothing changes.
                if (range >= mSensor.getMaximumRange()) {
                    if (MyInfo.mConfig != null) {
                        if (1 == MyInfo.mConfig.listenMode) {
                            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                        } else {
                            mAudioManager.setMode(AudioManager.MODE_NORMAL);
                            if (mInCallMode) {
                                mInCallMode = false;
                                if (mChattingMsgAdapter != null && mChattingMsgAdapter.isVoicePlaying()) {
                                    KbActivityToast superCardToast = new KbActivityToast(mHostActivity, KbWinowToast.Type.BUTTON);
                                    superCardToast.setAnimations(KbWinowToast.Animations.FADE);
                                    superCardToast.setDuration(2750);
                                    superCardToast.setBackground(KbWinowToast.Background.GRAY);
                                    superCardToast.setTextSize(18);
                                    superCardToast.setSwipeToDismiss(true);
                                    superCardToast.setText("已切换为扬声器模式");
                                    superCardToast.setIcon(R.drawable.icon_speaker);
                                    superCardToast.show();
                                }
                            }
                        }
                    }
                } else {
                    // Near: playback always moves to in-call (earpiece) mode, and the switch is
                    // recorded for the speaker toast.
                    mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                    mInCallMode = true;
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        mAudioManager = (AudioManager) mHostActivity.getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) mHostActivity.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public void registerSensorEvent() {
        // Called from onResume. It does nothing before initSensorEvent has set up the manager, and
        // registration errors are ignored.
        if (mSensorManager != null) {
            try {
                mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception e) {

            }
        }
    }

    public void unregisterSensorEvent() {
        // Called from onPause, so the sensor is inactive while the screen is not in the
        // foreground.
        if (mSensorManager != null) {
            try {
                mSensorManager.unregisterListener(mSensorEventListener);
            } catch (Exception e) {

            }
        }
    }

    private void initTitleData() {
        // The title starts as the raw uid and is replaced by a cached nickname when there is one.
        // On a cache miss a get_card request goes out, and the reply handled in
        // onServiceReceivedPacket fills in the name. Workmates are looked up by uid, customers by
        // mAppPin.
        mNickName.setText(mCurrentChattingUID);
        if (mIsWorkmate) {
            TbContactUser contactUser = AppConfig.getInst().getContactInfo(mCurrentChattingUID);
            if (contactUser == null) {
                LogUtils.e("TK", "-------------getCustomerInfo2");
                getCustomerInfo();
            } else {
                if (TextUtils.isEmpty(contactUser.nickname)) {
                    mNickName.setText(mCurrentChattingUID);
                } else {
                    mNickName.setText(contactUser.nickname);
                }
            }
        } else {
            TbCustomer customer = AppConfig.getInst().getMyCustomer(mAppPin);
            if (customer != null) {
                StatusUtils.setUserNameAtTextView(mNickName, customer, mCurrentChattingUID);
            } else {
                getCustomerInfo();
            }
        }
        setCustomerStatus(mAppPin);
    }

    private void initData(Intent intent) {
        initTitleData();
        // One adapter per fragment is reused across sessions: it is emptied and rebound to the new
        // ids instead of being recreated, unless myDestroy has dropped it.
        if (mChattingMsgAdapter == null) {
            mChattingMsgAdapter = new ChattingMessageAdapter2(mHostActivity, this, mCurrentChattingUID, mCurrentChattingGID, mCurrentChattingApp, mIsWorkmate);
        } else {
            mChattingMsgAdapter.removeAll();
        }
        mChattingMsgAdapter.SetAdapterID(mCurrentChattingUID, mCurrentChattingGID, mCurrentChattingApp, mIsWorkmate);
        mChatMsgListView.setAdapter(mChattingMsgAdapter);
        // Loads the newest page from the database (task 1 with no anchor). The pull and scroll
        // state is set when that task finishes.
        loadSection(null);
        mChattingTask.startWorkById(2, mTo, mCurrentChattingApp);
        mChattingTask.startWorkById(6, mIsWorkmate);

    }

    private void setMessageReadState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
                RoamItem item = DbHelper.getMaxUnReadMid(mAppPin);
                if (item.maxMid > 0 && item.maxMid != 1000000000
                        && item.maxMid < 2000000000) {

                    ArrayList<msg_read_ack.BodyRead> chatMsgMids = new ArrayList<msg_read_ack.BodyRead>();
                    msg_read_ack.BodyRead bodyRead = new msg_read_ack.BodyRead();
                    bodyRead.mid = item.maxMid;
                    bodyRead.app = item.app;
                    bodyRead.sender = mTo;
                    chatMsgMids.add(bodyRead);
                    sendMessageReadNotify(chatMsgMids);

                    // 更新数据库未读消息数量
                    DbHelper.updateChatMessageStateByFrom(AppConfig.getInst().getUid(), mAppPin, 0);
                    // 更新已经阅读的状态
                    BCLocaLightweight.notifyRefreshAllUnreadMsgCount(mHostActivity, mTo);

                }
            }
        }).start();
    }

    @Override
    public void onPause() {
        // Voice rows are told to update their play state, and the sensor is released while the
        // screen is paused.
        unregisterSensorEvent();
        if (mChattingMsgAdapter != null) {
            mChattingMsgAdapter.updateItemAudioPlayState();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        registerSensorEvent();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Errors thrown by myDestroy are swallowed, so super.onDestroy always runs.
        try {
            myDestroy();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }


    public void myDestroy() {
        if (mInputIntent != null) {
            mInputIntent = null;
        }
        // Listener removal and plugin reset run on every call. The session teardown below runs
        // only while mIsActivity is true, so a second call skips it.
        DDShopTokenManager.instance().removeListener(this);
        AppConfig.getInst().removeCallPermissionListener(this);

        if (mPluginClickListener != null) {
            mPluginClickListener.setCustomerPin(null);
            mPluginClickListener.setOrderId(null);
            mPluginClickListener.setSKUId(null);
        }
        if (mOrderProductMessageFilter != null) {
            mOrderProductMessageFilter.clear();
        }

        if (mIsActivity) {
            // 取消注册广播接收器
            unRegistReceiver();

            // 状态重设
            mIsActivity = false;
            mPendingReadNotifyList.clear();

            if (bottomExtView != null) {
                bottomExtView.cancelTasker();
            }
            mHasBeforeMsg = false;

            // Stops the pull view from starting another automatic top load for the closed session.
            mHostPanelView.mOnTouchToNextLoad = false;

            // 对应的 首页 刷新；
            clearGlobalChaterInfo();
            // The draft is read from the input box here, before clearViewText empties it. The
            // unread count is reset next, while mAppPin is still set.
            draftMsgToChatList();
            updateMsgUnreadCount();

            // 界面上的其他业务逻辑处理
            clearViewText();

            //对应首页刷新
            BCLocaLightweight.notifyRefreshAllUnreadMsgCount(mHostActivity.getApplicationContext(), mTo);

            // Recording and playback controllers are released only if instances exist.
            if (AudioRecordController.inst() != null) {
                AudioRecordController.getInst().releaseResource();
            }

            if (AudioTrackController.inst() != null) {
                AudioTrackController.getInst().releaseAudioTrackController();
            }

            // Pairs with setChatHandler in startChatting.
            AppConfig.getInst().releaseChatHandler();

            clearCurrentChaterInstance();
            // The list is detached and the adapter dropped; initData creates a new one for the
            // next session.
            mChatMsgListView.setAdapter(null);
            mChattingMsgAdapter = null;

        }
    }

    /*
     * 当 界面销毁时，清空显示的内容部分
     */
    private void clearViewText() {
        // Also resets mIsWorkmate and mClickCustomer, and sets the title icon to status 0.
        editeTextWithPastSmily.setText(null);
        mNickName.setText("");
        mClickCustomer = false;
        mIsWorkmate = false;
        mTitleState.setImageResource(StatusUtils.getStatusIcon(0));
    }


    /**
     * 处理消息广播的监听接收
     */
    @Override
    public void onLocalLightweightNotify(Intent intent) {
        super.onLocalLightweightNotify(intent);
        // Events are told apart by the "key" extra and handled only while a session is open. Most
        // branches refresh the adapter rows touched by uploads, deletions, downloads or
        // server-side changes.
        if (mIsActivity) {
            String event = intent.getStringExtra("key");
            if (event.equals("iep_erp_get")) {
                int result = intent.getIntExtra("key.result", 0);
                // Result 1 re-runs fillUIFieldsInfo. The list redraws only when the event id names
                // ChattingMessageAdapter2.
                if (1 == result) {
                    fillUIFieldsInfo();
                    String event_id = intent.getStringExtra("key.id");
                    if (event_id != null && event_id.equals("ChattingMessageAdapter2")) {
                        mChattingMsgAdapter.notifyDataSetChanged();
                    }
                }
            } else if (event.equals("chat_message_cleared")) {
                if (intent != null) {
                    String uid = intent.getStringExtra("value");
                    // The list is cleared only when the cleared uid matches the current uid,
                    // ignoring case.
                    if (mCurrentChattingUID != null && uid != null && uid.equalsIgnoreCase(mCurrentChattingUID)) {
                        mChattingMsgAdapter.removeAll();
                    }
                }
            } else if (event.equals("image_upload_complete")) {
                String msgId = intent.getStringExtra("value");
                intent.getStringExtra("value2");
                String url = intent.getStringExtra("value3");
                TBitmapUploader.makeUrl(url);
                // The upload result has already been written to the database, so the message is
                // read back and its url, file status and state are copied to the row.
                TbChatMessages msg = DbHelper.getChatMessageByMsgId(AppConfig.getInst().getUid(), msgId);
                if (msg != null) {
                    mChattingMsgAdapter.updateImageState(msg.msgid, msg.url, msg.fileStatus, msg.state);
                    mChattingMsgAdapter.notifyDataSetChanged();
                }

            } else if (event.equals("image_upload_err")) {
                String msgId = intent.getStringExtra("value");
                String errMsg = intent.getStringExtra("value2");
                TbChatMessages msg = DbHelper.getChatMessageByMsgId(AppConfig.getInst().getUid(), msgId);
                if (msg != null) {
                    // State 4 is the failure state, also used for failed sends; the row is updated
                    // and the error text is shown.
                    msg.state = 4;
                    msg.fileStatus = "下载失败";
                    mChattingMsgAdapter.updateImageState(msg.msgid, msg.content, msg.fileStatus, msg.state);
                    mChattingMsgAdapter.notifyDataSetChanged();
                }
                showMsg(errMsg);
            } else if (event.equals("image_upload_create")) {
                String msgId = intent.getStringExtra("value");
                TbChatMessages msg = DbHelper.getChatMessageByMsgId(AppConfig.getInst().getUid(), msgId);
                mChattingMsgAdapter.addChatMsgOnly(msg);
                scrollToBottom();
            } else if (event.equals("iep_message_hidden")) {
                dismissRequestDialog();
                int result = intent.getIntExtra("key.result", 0);
                if (1 == result) {
                    // Only after the database delete succeeds are the rows removed. Each id is
                    // looked up again just before its removal because every remove shifts later
                    // indices.
                    ArrayList<String> msgids = mChattingMsgAdapter.getDeleteMsgids();
                    if (DbHelper.deleteChatMessages(AppConfig.getInst().getUid(), msgids)) {
                        showMyMsg(true, "操作成功");
                        for (String msgid : msgids) {
                            int index = mChattingMsgAdapter.findMsgIndex(msgid);
                            mChattingMsgAdapter.remove(index);
                        }
                        mChatMsgListView.setSelection(mChattingMsgAdapter.getCount() - 1);
                        mChattingMsgAdapter.notifyDataSetChanged();
                    } else {
                        showMyMsg(false, "操作失败");
                    }
                } else {
                    showMyMsg(false, "操作失败");
                }
            } else if (event.equals(BCLocaLightweight.EVENT_AUTO_REPLY)) {
                String uId = intent.getStringExtra("value");
                BaseMessage msg = (BaseMessage) intent.getSerializableExtra("value2");
                // Auto replies are shown only in a one-to-one customer chat whose uid matches the
                // event, ignoring case.
                if (!TextUtils.isEmpty(uId) && msg != null && uId.equalsIgnoreCase(mCurrentChattingUID) && !mIsWorkmate && TextUtils.isEmpty(mCurrentChattingGID)) {
                    mChattingMsgAdapter.addChatMsg(msg);
                    mChattingMsgAdapter.notifyDataSetChanged();
                    scrollToBottomByMessager();
                }
            } else if ("transfer_waiter".equals(event)) {
                String waiter = intent.getStringExtra("value");
                Transfer(waiter);
            } else if ("presence_changed".equals(event)) {
                ArrayList<CoreStatusUtils.LocalStatus> msgEntity = (ArrayList<CoreStatusUtils.LocalStatus>) intent.getSerializableExtra("value");
                refreshPresence(msgEntity);
            } else if ("transfer_group".equals(event)) {
                // groupid is -1 when the extra is missing; TransferGroup then opens no dialog.
                long groupid = intent.getLongExtra("value", -1);
                String groupName = intent.getStringExtra("value2");
                String groupAppID = intent.getStringExtra("value3");
                String venderId = intent.getStringExtra("value4");
                TransferGroup(venderId, groupid, groupName, groupAppID);
            } else if (event.equals("download_finished")) {
                intent.getStringExtra("value");
                String msgid = intent.getStringExtra("value2");
                System.out.println("createNinePatchPathImage.make.FragmentChatting.msgid=" + msgid);
                // Once the download finishes, the thumbnail path is recomputed from its url and
                // the displayed size is recalculated for the row.
                if (!TextUtils.isEmpty(msgid) && mChattingMsgAdapter != null) {
                    if (!mChattingMsgAdapter.isEmpty()) {
                        TbChatMessages msg = mChattingMsgAdapter.findMsgbyMsgId(msgid);
                        if (msg != null) {
                            System.out.println("createNinePatchPathImage.make.FragmentChatting.computerImageViewSize");
                            msg.ThumbnailPath = UrlImageViewHelper.getFullFilePathForUrl(AppConfig.getInst().mAppContext, msg.thumbnail_url);
                            CommonUtil.computerImageViewSize(msg);
                        }
                    }
                }
                if (mChattingMsgAdapter != null) {
                    mChattingMsgAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /*
     * 处理收到的消息包
     */
    @Override
    public void onServiceReceivedPacket(BaseMessage packet) {
        super.onServiceReceivedPacket(packet);
        // Chat and staff messages from the current peer go to task 4, whose result appends one
        // message at the bottom and scrolls.
        if (TextUtils.equals("chat_message", packet.type) || TextUtils.equals("staff_message", packet.type)) {
            if (packet.from.pin.equalsIgnoreCase(mCurrentChattingUID)) {
                mChattingTask.startWorkById(4, packet);
            }
        } else if (TextUtils.equals("ack", packet.type)) {
            if (mChattingMsgAdapter != null) {
                down_ack result = (down_ack) packet;
                if (result.body != null) {
                    // An ack for a chat, chat_message_result or staff message marks the row with
                    // state 3; the failure and timeout paths use state 4.
                    if ("chat_message".equals(result.body.type) || "chat_message_result".equals(result.body.type) || TextUtils.equals("staff_message", result.body.type)) {
                        mChattingMsgAdapter.updateItemSendState(packet.id, 3);
                    }
                }
            }
        } else if (packet.type.equals("failure")) {
            failure result = (failure) packet;
            failure.Body body = result.body;
            if (body != null) {
                String hintString = body.msg;
                if (!TextUtils.isEmpty(hintString)) {
                    // A failure is shown only when its text is non-empty. The blacklist variant is
                    // reported only if it answers the pending blacklist packet, and it also
                    // cancels that packet's timeout.
                    if ("chat_message".equals(result.body.type)) {
                        showMsg(hintString);
                        mChattingMsgAdapter.updateItemSendState(packet.id, 4);
                    } else if ("chat_transfer_result".equals(result.body.type) || "chat_transfer_group".equals(result.body.type)) {
                        showMsg(hintString);
                    } else if ("push_into_blacklist".equals(result.body.type)) {
                        if (StringUtils.isStringEquals(mMsgIdAddToBlackList, packet.id)) {
                            mMsgIdAddToBlackList = null;
                            mHandler.removeMessages(mWhatAddtoBlackList);
                            showMyMsg(false, hintString);
                        }
                    } else if ("user_report".equals(result.body.type)) {
                        showMsg(hintString);
                    }
                }
            }
        } else if (packet.type.equals("server_msg")) {
            down_server_msg result = (down_server_msg) packet;
            // A server_msg with the blacklist packet id ends that request's wait; the server text
            // is shown in any case.
            if (mMsgIdAddToBlackList != null && packet.id != null && packet.id.equals(mMsgIdAddToBlackList)) {
                mMsgIdAddToBlackList = null;
                mHandler.removeMessages(mWhatAddtoBlackList);
            }
            if (result.body instanceof down_server_msg.Body) {
                down_server_msg.Body body = (down_server_msg.Body) result.body;
                showMsg(body.msg);
            }
        } else if (packet.type.equals("chat_invite_evaluate")) {
            down_chat_invite_evaluate result = (down_chat_invite_evaluate) packet;
            if (result.body instanceof down_chat_invite_evaluate.Body) {
                // The reply ends the invite timeout. If a local invite text is stored and code is
                // "1", that text is shown; otherwise the server message is. The "#E-yaoping"
                // marker is removed, so a stored "#E-yaopingPlease rate" appears as "Please rate".
                mHandler.removeMessages(mWhatEvaluateRequest);
                down_chat_invite_evaluate.Body body = (down_chat_invite_evaluate.Body) result.body;
                String content;
                if (!TextUtils.isEmpty(mReviewMessage) && "1".equals(body.code)) {
                    content = mReviewMessage;
                } else {
                    content = body.msg;
                }
                if (!TextUtils.isEmpty(content)) {
                    content = content.replace("#E-yaoping", "");
                }
                BaseMessage baseMessage = ChatMessageSendUtils.createTextMessage(result.id, content, mCurrentChattingUID, mCurrentChattingGID, mCurrentChattingApp, 1);
                mChattingMsgAdapter.addChatMsg(baseMessage);
                mChattingMsgAdapter.notifyDataSetChanged();
                scrollToBottomByMessager();
            }
        } else if ("broadcast_status".equals(packet.type)) {
            broadcast_status.Body body = ((broadcast_status) packet).body;
            // The status icon changes only when the status belongs to the current peer.
            if (body.pin.equalsIgnoreCase(mCurrentChattingUID)) {
                mTitleState.setImageResource(StatusUtils.getStatusIcon(body.status));
            }
        } else if ("broadcast".equals(packet.type)) {
            broadcast.Body body = ((broadcast) packet).body;
            // Workmates take the icon from waiterStatus. Customers re-read the presence cache, and
            // only when the customer is already cached.
            if (body.pin != null && body.pin.equalsIgnoreCase(mCurrentChattingUID)) {
                if (mIsWorkmate) {
                    mTitleState.setImageResource(StatusUtils.getStatusIcon(body.waiterStatus));
                } else {
                    TbCustomer customer = AppConfig.getInst().getMyCustomer(body.pin);
                    if (customer != null) {
                        setCustomerStatus(mAppPin);
                    }
                }
            }
        } else if ("status_sub".equals(packet.type)) {
            if (packet instanceof down_status_sub) {
                down_status_sub entity = (down_status_sub) packet;
                if (entity.body != null && !TextUtils.isEmpty(mCurrentChattingUID)) {
                    for (down_status_sub.status_sub_item item : entity.body) {
                        if (!TextUtils.isEmpty(item.uid)) {
                            if (mCurrentChattingUID.equalsIgnoreCase(item.uid)) {
                                // The icon is refreshed for the current uid unless the entry's app
                                // is this client's own app, KEY_CLIENT_APP[CORE_MODE].
                                if (!TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE].equals(item.app)) {
                                    setCustomerStatus(mAppPin);
                                }
                            }
                        }
                    }
                }
            }
        } else if ("get_card".equals(packet.type)) {
            down_get_card result = (down_get_card) packet;
            if (result.body != null && !result.body.isEmpty()) {
                for (Info info : result.body) {
                    if (!TextUtils.isEmpty(info.pin) && info.pin.equals(mCurrentChattingUID)) {
                        // For the matching pin, the cached profile is preferred, and a new one is
                        // built from the card only on a cache miss. The title is updated, and if
                        // the user tapped before the profile was known, the profile screen now
                        // opens.
                        if (mIsWorkmate) {
                            info.app_pin = CommonUtil.formatAppPin(info.pin, info.app);
                            TbContactUser contact = AppConfig.getInst().getContactInfo(mCurrentChattingUID);
                            if (contact == null) {
                                contact = new TbContactUser();
                                contact.fillUserByInfo(info);
                            }

                            if (contact != null) {
                                mWorkMateInfo = contact;
                                if (!TextUtils.isEmpty(contact.nickname)) {
                                    mNickName.setText(contact.nickname);
                                }
                                if (mClickCustomer) {
                                    mClickCustomer = false;
                                    dismissRequestDialog();
                                    startActivity(ActivityUserInfo.getIntent(mHostActivity, mWorkMateInfo, mIsWorkmate));
                                }
                            }
                        } else {
                            info.app_pin = CommonUtil.formatAppPin(info.pin, info.app);
                            TbCustomer customer = AppConfig.getInst().getMyCustomer(mAppPin);
                            if (customer == null) {
                                customer = new TbCustomer();
                                customer.fillInfo(info);
                            }
                            if (customer != null) {
                                mCustomerInfo = customer;
                                StatusUtils.setUserNameAtTextView(mNickName, customer, null);
                                if (mClickCustomer) {
                                    mClickCustomer = false;
                                    dismissRequestDialog();
                                    startActivity(ActivityUserInfo.getIntent(mHostActivity, mCustomerInfo.convertTbCustomerToInfo(), mIsWorkmate));
                                }
                            }
                        }
                    }
                }
            }
        } else if ("chat_transfer_result".equals(packet.type)) {
            if (mChattingMsgAdapter != null) {
                down_chat_transfer_result result = (down_chat_transfer_result) packet;
                if (result.body != null) {
                    // On code "1" a local line is added naming the customer (nickname, else uid)
                    // and the target (contact nickname, else the raw value stored in
                    // mTransferWaiter). For example, with no cached nicknames it uses
                    // mCurrentChattingUID and mTransferWaiter.
                    if ("1".equals(result.body.code)) {
                        TbContactUser contactUser = null;
                        String result_str;
                        if (!TextUtils.isEmpty(mTransferWaiter)) {
                            contactUser = AppConfig.getInst().getContactInfo(mTransferWaiter);
                        }
                        if (mCustomerInfo != null && !TextUtils.isEmpty(mCustomerInfo.nickname)) {
                            if (contactUser != null && !TextUtils.isEmpty(contactUser.nickname)) {
                                result_str = String.format(getString(R.string.chat_transfer_result), mCustomerInfo.nickname, contactUser.nickname);
                            } else {
                                result_str = String.format(getString(R.string.chat_transfer_result), mCustomerInfo.nickname, mTransferWaiter);
                            }
                        } else {
                            if (contactUser != null && !TextUtils.isEmpty(contactUser.nickname)) {
                                result_str = String.format(getString(R.string.chat_transfer_result), mCurrentChattingUID, contactUser.nickname);
                            } else {
                                result_str = String.format(getString(R.string.chat_transfer_result), mCurrentChattingUID, mTransferWaiter);
                            }
                        }
                        BaseMessage baseMessage = ChatMessageSendUtils.createTextMessage(
                                result_str, mCurrentChattingUID,
                                mCurrentChattingGID, mCurrentChattingApp, 1);
                        mChattingMsgAdapter.addChatMsg(baseMessage);
                        scrollToBottomByMessager();
                    } else {
                        showMsg(result.body.msg);
                    }
                }
            }
        } else if (TextUtils.equals("push_into_blacklist", packet.type)) {
            // Blacklist success: a fresh blacklist is requested from the server, the success text
            // is shown and the timeout is cancelled.
            if (StringUtils.isStringEquals(mMsgIdAddToBlackList, packet.id)) {
                ServiceManager.getInstance().send_all_black_list_request(AppConfig.getInst().getUid());
                showMyMsg(true, getString(R.string.notification_block_user_success));
                mHandler.removeMessages(mWhatAddtoBlackList);
            }
        }else if (TextUtils.equals("user_report", packet.type)) {
            String hint = "";
            // Uses the report's own message, falling back to the default success string when it is
            // empty.
            if(packet instanceof down_user_report) {
                down_user_report report = (down_user_report)packet;
                hint = report.getMsg();
            }
            if(TextUtils.isEmpty(hint)) {
                hint = App.string(R.string.notification_report_user_success);
            }
            showMyMsg(true, hint);
        }
    }

    @Override
    public void onServiceSentPacket(BaseMessage packet) {
        super.onServiceSentPacket(packet);
        // Only outgoing chat or staff messages sent from the own uid update a row. sendState 4
        // becomes row state 3 and sendState 3 becomes row state 4; other values leave the row
        // unchanged.
        if (packet != null) {
            String packetType = packet.type;
            // 发送聊天类型 消息
            if (TextUtils.equals("chat_message", packetType) || TextUtils.equals("staff_message", packetType)) {
                if (packet.from != null) {
                    String fromPin = packet.from.pin;
                    if (StringUtils.isStringEquals(AppConfig.getInst().getUid(), fromPin)) {
                        if (mChattingMsgAdapter != null) {
                            if (4 == packet.sendState) {
                                mChattingMsgAdapter.updateItemSendState(packet.id, 3);
                            } else if (3 == packet.sendState) {
                                mChattingMsgAdapter.updateItemSendState(packet.id, 4);
                            }
                        }
                    }
                }
            }
        }
    }

    public void sendTxtMessage(ArrayList<String> links) {
        // Task 10 builds the link messages. Its result starts task 11, which dismisses this
        // dialog, and then inserts the batch and requests link previews.
        showRequestDialog();
        mChattingTask.startWorkById(10, mTo, mCurrentChattingGID, mCurrentChattingApp, links);
    }

    public void sendTxtMessage(String text) {
        // Blank input is ignored: "   " trims to empty, nothing is sent and the box keeps its
        // text. Sending also needs a target and a live adapter.
        if ((!TextUtils.isEmpty(text)) && (!TextUtils.isEmpty(text.trim()))) {
            if (!TextUtils.isEmpty(mTo)) {
                if (null != mChattingMsgAdapter) {
                    BaseMessage msgBaseMessage = ChatMessageSendUtils.sendTextMessage(text, mTo, mCurrentChattingGID, mCurrentChattingApp);
                    TbChatMessages msg = mChattingMsgAdapter.addChatMsg(msgBaseMessage);
                    mChattingMsgAdapter.notifyDataSetChanged();
                    // A message with a url but no preview goes to task 9. Task 9 uses the stored
                    // preview or falls back to getUrlInfo over the network.
                    if (msg != null && !TextUtils.isEmpty(msg.url) && (msg.mUrlInfo == null)) {
                        mChattingTask.startWorkById(9, msg.url, msg.msgid);
                    }
                    editeTextWithPastSmily.setText(null);
                    scrollToBottomByMessager();
                }
            }
        }
    }

    private void sendWorkmateTxtMessage(String text) {
        // Workmate variant: it has no target or adapter check and requests no link preview.
        if ((!TextUtils.isEmpty(text)) && (!TextUtils.isEmpty(text.trim()))) {

            BaseMessage msgBaseMessage = ChatMessageSendUtils.sendWorkmateTextMessage(text, mTo, mCurrentChattingGID, mCurrentChattingApp);
            mChattingMsgAdapter.addChatMsg(msgBaseMessage);
            mChattingMsgAdapter.notifyDataSetChanged();
            editeTextWithPastSmily.setText(null);
            scrollToBottomByMessager();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Without a target, results are dropped, and super.onActivityResult is not called either.
        if (TextUtils.isEmpty(mTo)) {
            return;
        }

        boolean showOriginal;
        switch (requestCode) {
            // The gallery and camera request codes are the ones passed to showPictureGallery and
            // showCamera in onClick and onLocalPluginClicked.
            case UIHelper.ACTIVITY_RESULT_REQUEST_CODE_CHAT_GALLERY:
                if (data != null) {
                    ArrayList<Image> values = (ArrayList<Image>) data.getSerializableExtra("ImagePathes");
                    showOriginal = data.getBooleanExtra("ShowOriginal", false);
                    // Task 7 builds the image messages. Its result appends each one and uploads
                    // either the original or the thumbnail, depending on showOriginal.
                    mChattingTask.startWorkById(7, mIsWorkmate, showOriginal, values);
                }
                break;
            case UIHelper.ACTIVITY_RESULT_REQUEST_CODE_CAMERA:
                // The captured file goes to the image selector pre-checked; the selector's answer
                // returns under ACTIVITY_RESULT_REQUEST_CODE_IMAGE_SELECT.
                if (AppConfig.getInst().mSendPhoto || mCameraClick) {
                    File file = new File(mPhotoPath);
                    if (file.exists()) {
                        ArrayList<Image> paths = new ArrayList<Image>();
                        Image image = new Image();
                        image.path = mPhotoPath;
                        image.setChecked(true);
                        paths.add(image);
                        UIHelper.showActivityImageSelect(mHostActivity, paths);
                    }
                }
                break;
            case UIHelper.ACTIVITY_RESULT_REQUEST_CODE_IMAGE_SELECT:
                // Only the first picked image is sent for this request code.
                if (Activity.RESULT_OK == resultCode) {
                    ArrayList<Image> paths = (ArrayList<Image>) data.getSerializableExtra("ImagePathes");
                    ArrayList<Image> datas = new ArrayList<Image>();
                    datas.add(paths.get(0));
                    showOriginal = data.getBooleanExtra("ShowOriginal", false);
                    mChattingTask.startWorkById(7, mIsWorkmate, showOriginal, datas);
                } else {
                    // A cancelled selection returns before super.onActivityResult.
                    return;
                }
                break;
            case UIHelper.ACTIVITY_RESULT_REQUEST_CODE_RECOMMEND:
                // A single "Link" extra is sent as one text. When it is empty, the "Links" list is
                // sent through the batch path.
                if (Activity.RESULT_OK == resultCode) {
                    String link = data.getStringExtra("Link");
                    if (!TextUtils.isEmpty(link)) {
                        sendTxtMessage(link);
                    } else {
                        ArrayList<String> links = data.getStringArrayListExtra("Links");
                        sendTxtMessage(links);
                    }
                }
                break;

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        switch (item.getId()) {
            case R.id.back:
                // Back first closes the menu, panels or keyboard. Only when nothing was closed
                // does it broadcast that the chat finished.
                if (!handleKeyAtBack()) {
                    BCLocaLightweight.notifyChatFinished(mHostActivity);
                }
                break;
            case R.id.overflow:
                mRightMenu.showPopupWindow(item.getView());
                break;
        }
    }

    public void toggleChattingViewVisible(boolean isVisible) {
        // Subscribes to coupon-token events only while the chat view is visible.
        if (isVisible) {
            DDShopTokenManager.instance().addListener(this);
        } else {
            DDShopTokenManager.instance().removeListener(this);
        }
    }

    private void initPopMenu() {
        View contentView;
        // The popup, its content view and its click listeners are created once; item visibility is
        // recomputed on every call.
        if (mRightMenu != null) {
            contentView = mRightMenu.getContentView();
        } else {
            contentView = LayoutInflater.from(mHostActivity).inflate(R.layout.layout_chatting_right_overflow_item, null, false);
            List<View> mButtons = ViewUtils.findViewsById(contentView, R.id.switch_messages, R.id.copyusername, R.id.addBlackList, R.id.userReport);
            ViewUtils.setViewsClickListener(this, mButtons);
            mRightMenu = new OverflowPopWindow(mHostActivity, contentView, R.style.Scorpio_Animation_Top);
        }

        View addBlacklist = contentView.findViewById(R.id.addBlackList);
        View userReport  = contentView.findViewById(R.id.userReport);

        // The blacklist item and its divider appear only in seller builds with a customer peer.
        // The copy-username background changes with them, and the report item and second divider
        // are hidden for workmates.
        boolean isBlackListShow = SellerConstant.IS_SELLER_VERSION && !mIsWorkmate;
        addBlacklist.setVisibility(isBlackListShow ? View.VISIBLE : View.GONE);

        View copyUserName = contentView.findViewById(R.id.copyusername);
        if (isBlackListShow) {
            copyUserName.setBackgroundResource(R.drawable.selector_overflow_bottom);
        } else {
            copyUserName.setBackgroundResource(R.drawable.selector_overflow);
        }
        View line = contentView.findViewById(R.id.line1);
        View line2 = contentView.findViewById(R.id.line2);
        ViewUtils.setViewVisible(line, isBlackListShow);
        ViewUtils.setViewVisible(userReport, !mIsWorkmate);
        ViewUtils.setViewVisible(line2, !mIsWorkmate);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The send button routes workmates and customers to different message builders.
            case R.id.chatting_bar_send_ib:
                //普通用户发送信息
                if (mIsWorkmate) {
                    sendWorkmateTxtMessage(editeTextWithPastSmily.getText().toString());
                } else {
                    sendTxtMessage(editeTextWithPastSmily.getText().toString());
                }
                break;
            case R.id.chatting_bar_ext_gallery_iv:
                UIHelper.showPictureGallery(mHostActivity, UIHelper.ACTIVITY_RESULT_REQUEST_CODE_CHAT_GALLERY, 16777201);
                JLogSender.sendChattingBottomMenuClickLog("picture");
                break;
            case R.id.chatting_bar_ext_capture_iv:
                // The capture path is stored in three fields: mPhotoPath is read in
                // onActivityResult, mCameraClick allows the result, and sanxing_capture_url
                // survives recreation.
                mPhotoPath = TimLineCameraCacheFileUtil.CreateCameraPhotoPath(mHostActivity);
                mCameraClick = true;
                sanxing_capture_url = mPhotoPath;
                UIHelper.showCamera(mHostActivity, mPhotoPath, UIHelper.ACTIVITY_RESULT_REQUEST_CODE_CAMERA);
                JLogSender.sendChattingBottomMenuClickLog("camera");
                break;
            case R.id.switch_messages:
            case R.id.chatting_bar_ext_transfer_iv:
                mRightMenu.dismiss();
                SwitchToWorkmate();
                JLogSender.sendChattingBottomMenuClickLog("transfer");
                break;
            case R.id.chatting_bar_ext_namecard_iv:
                showReviewDialog();
                JLogSender.sendChattingBottomMenuClickLog("invite");
                break;
            case R.id.layout_chatting_title:
            case R.id.chat_message_user_avatar_left_iv://头像点击
                // If the profile is cached it opens right away. Otherwise a request goes out with
                // mClickCustomer set: task 6 for workmates, get_card for customers.
                if (mIsWorkmate) {
                    if (mWorkMateInfo == null) {
                        showRequestDialog();
                        mClickCustomer = true;
                        mChattingTask.startWorkById(6, mIsWorkmate);
                    } else {
                        startActivity(ActivityUserInfo.getIntent(mHostActivity, mWorkMateInfo, mIsWorkmate));
                    }
                } else {
                    if (mCustomerInfo == null) {
                        showRequestDialog();
                        mClickCustomer = true;
                        LogUtils.e("TK", "-------------getCustomerInfo3");
                        getCustomerInfo();
                    } else {
                        startActivity(ActivityUserInfo.getIntent(mHostActivity, mCustomerInfo.convertTbCustomerToInfo(), mIsWorkmate));
                    }
                }
                break;
            case R.id.addBlackList:
                mRightMenu.dismiss();
                AddtoBlackList();
                break;
            case R.id.copyusername:
                mRightMenu.dismiss();
                CoypUserName();
                break;
            case R.id.userReport:
                mRightMenu.dismiss();
                if(!TextUtils.isEmpty(mCurrentChattingUID)) {
                    // Reporting needs a current uid; the reply comes back as a user_report or
                    // failure packet.
                    ServiceManager.getInstance().sendUserReport(mCurrentChattingUID);
                }
                break;
        }
    }

    private void onPluginsCustomerMark() {
        // The dialog starts with the existing remark and the cursor at its end. This fragment is
        // the listener, so a commit arrives at onCommitClick.
        EditDialog dialog = new EditDialog(mHostActivity, R.style.CustomInputDialog);
        dialog.setTitleText(App.string(R.string.dialog_title_remark));
        dialog.setEditHint(App.string(R.string.dialog_content_remark));
        if (!TextUtils.isEmpty(customerRemark)) {
            dialog.setMessage(customerRemark);
            dialog.setCurrentPosition(customerRemark.length());
        }
        dialog.setOnClickListener(this);
        dialog.show();

    }

    private void onPluginsInviteApprove() {
        showReviewDialog();
    }

    private void showReviewDialog() {
        EditDialog dialog = new EditDialog(mHostActivity);
        // Settings are loaded from the database when not in memory. The commit callback writes
        // MyInfo.mConfig.ReviewStr only when this load has succeeded.
        if (MyInfo.mConfig == null) {
            MyInfo.mConfig = DbHelper.getMySetting();
        }
        if (MyInfo.mConfig == null || TextUtils.isEmpty(MyInfo.mConfig.ReviewStr)) {
            dialog.setMessage(getString(R.string.review_message));
            dialog.setCurrentPosition(getResources().getString(R.string.review_message).length());
        } else {
            dialog.setMessage(MyInfo.mConfig.ReviewStr);
            dialog.setCurrentPosition(MyInfo.mConfig.ReviewStr.length());
        }

        dialog.setTitleText(App.string(R.string.invite_evaluation));
        dialog.setEditHint("请输入邀评语");
        dialog.setOnClickListener(new DialogClickListener() {
            @Override
            public void onCommitClick(String message) {
                // Empty text is rejected. Otherwise the text is saved as the new default and sent
                // with the "#E-yaoping" prefix. The full text is kept for the reply, and a timeout
                // is scheduled that the chat_invite_evaluate packet cancels.
                if (TextUtils.isEmpty(message)) {
                    showMsg("请输入邀评语");
                } else {
                    if (MyInfo.mConfig != null) {
                        MyInfo.mConfig.ReviewStr = message;
                        DbHelper.saveMySetting(MyInfo.mConfig);
                    }
                    String inviteText = "#E-yaoping" + message;
                    mReviewMessage = inviteText;
                    mMsgIdEvaluateRequest = ServiceManager.getInstance().sendInviteEvaluate(mCurrentChattingUID, mCurrentChattingApp, inviteText);
                    mHandler.sendEmptyMessageDelayed(mWhatEvaluateRequest, NetUtils.tcpRequestTimeout);
                }
            }

            @Override
            public void onCancleClick() {
            }
        });
        dialog.show();
    }

    private void SwitchToWorkmate() {
        // Opens the transfer screen for the current target and app.
        UIHelper.openTransferActivity(mHostActivity, mTo, mCurrentChattingApp);

    }

    private void SwitchToTel() {
        // Shows progress and registers for the call permission answer; onPermissionGranted or
        // onPermissionError dismisses the dialog.
        showRequestDialog();
        AppConfig.getInst().addCallPermissionListener(this);
    }

    private void AddtoBlackList() {
        // The nickname is sent when a customer profile is cached, otherwise an empty string. The
        // packet id is kept so the reply can be matched, and a timeout is scheduled.
        if (mCustomerInfo == null) {
            mMsgIdAddToBlackList = ServiceManager.getInstance().sendPushIntoBlacklist(AppConfig.getInst().getAid(), AppConfig.getInst().getUid(), mCurrentChattingUID, "");
        } else {
            mMsgIdAddToBlackList = ServiceManager.getInstance().sendPushIntoBlacklist(AppConfig.getInst().getAid(), AppConfig.getInst().getUid(), mCurrentChattingUID, mCustomerInfo.nickname);
        }
        mHandler.sendEmptyMessageDelayed(mWhatAddtoBlackList, NetUtils.tcpRequestTimeout);
    }

    private void CoypUserName() {
        // Copies the raw uid as plain text.
        ClipboardManager clipboard = (ClipboardManager) mHostActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", mCurrentChattingUID);
        clipboard.setPrimaryClip(clip);
        showMsg("复制成功");
    }

    private void newLastMessage(TbLastMessage lastMessage, String gid, String pin) {
        // Fills a new summary row. For a single chat the target is the pin taken from the app pin,
        // and the nickname falls back to that pin. For a group both target name and nickname are
        // the gid. chatType is 1 for single and 2 for group.
        if (TextUtils.isEmpty(gid)) {
            lastMessage.lastMsgTarget = CommonUtil.getPinFromAppPinAtApp(pin, mCurrentChattingApp);
            if (mIsWorkmate) {
                if (mWorkMateInfo != null && !TextUtils.isEmpty(mWorkMateInfo.nickname)) {
                    lastMessage.nickname = mWorkMateInfo.nickname;
                } else {
                    lastMessage.nickname = lastMessage.lastMsgTarget;
                }
            } else {
                if (mCustomerInfo != null && !TextUtils.isEmpty(mCustomerInfo.nickname)) {
                    lastMessage.nickname = mCustomerInfo.nickname;
                } else {
                    lastMessage.nickname = lastMessage.lastMsgTarget;
                }
            }
        } else {
            lastMessage.groupId = gid;
            lastMessage.nickname = gid;
        }
        lastMessage.chatType = TextUtils.isEmpty(gid) ? 1 : 2;
        lastMessage.app = mCurrentChattingApp;
        lastMessage.app_pin = mAppPin;
        lastMessage.mypin = AppConfig.getInst().getUid();
    }

    private void draftMsgToChatList() {
        String draft = editeTextWithPastSmily.getText().toString();
        String pin = App.getPin();
        // Non-empty input is saved as the chat's last message with isDraft set, and the message
        // list is told to show it.
        if (!TextUtils.isEmpty(draft)) {
            chat_message msgUpMessage = (chat_message) ChatMessageSendUtils.createDraftMsg(draft, mCurrentChattingUID, mCurrentChattingGID,null, mCurrentChattingApp);
            if (msgUpMessage != null) {
                TbChatMessages msgBody = msgUpMessage.body;
                TbLastMessage lastMsg = AppConfig.getInst().getLastMessage(mAppPin);
                if (lastMsg == null) {
                    lastMsg = new TbLastMessage();
                    newLastMessage(lastMsg, msgUpMessage.gid, msgUpMessage.to.pin);
                }
                lastMsg.lastMsgContent = msgBody.content;
                lastMsg.lastMsgKind = msgBody.type;
                lastMsg.lastMsgMid = msgUpMessage.mid;
                lastMsg.lastMsgTime = msgUpMessage.datetime;
                lastMsg.isSent = true;
                lastMsg.isWorkMate = mIsWorkmate;
                lastMsg.state = 0;
                lastMsg.isDraft = true;
                LogUtils.e("TK", "---------draftMsgToChatList");
                DbHelper.putLastMessage(lastMsg);
                BCLocaLightweight.notifyRefreshMsgListWithDraft(mHostActivity, lastMsg.lastMsgTarget, lastMsg.app, lastMsg.lastMsgContent);
            }
        } else {
            // With an empty input, drafts are deleted and the summary is rebuilt from the newest
            // stored message. isSent is false when that message was addressed to the own uid.
            // Nothing is written when no message is stored.
            DbHelper.deleteDraftMessages(App.getPin(), mAppPin, mCurrentChattingGID);
            if (!TextUtils.isEmpty(pin)) {
                TbChatMessages msg = DbHelper.getLastChatMessage(pin, mAppPin);

                TbLastMessage lastMessage = AppConfig.getInst().getLastMessage(mAppPin);
                if (msg != null) {
                    if (lastMessage == null) {
                        lastMessage = new TbLastMessage();
                        newLastMessage(lastMessage, msg.gid, msg.app_pin);
                    }
                    if (msg != null) {
                        lastMessage.lastMsgContent = msg.content;
                        lastMessage.lastMsgMid = msg.mid;
                        lastMessage.lastMsgTime = msg.datetime;
                        lastMessage.lastMsgKind = msg.type;
                        if (StringUtils.isStringEquals(msg.to2, AppConfig.getInst().getUid())) {
                            lastMessage.isSent = false;
                        } else {
                            lastMessage.isSent = true;
                        }
                        lastMessage.isDraft = false;
                        lastMessage.state = msg.state;
                    } else {
                        lastMessage.lastMsgContent = "";
                        lastMessage.lastMsgMid = 0;
                        lastMessage.lastMsgTime = "";
                        lastMessage.isSent = false;
                        lastMessage.isDraft = false;
                        lastMessage.state = 0;
                        lastMessage.lastMsgKind = "text";
                    }
                    lastMessage.isWorkMate = mIsWorkmate;
                    DbHelper.putLastMessage(lastMessage);
                    BCLocaLightweight.notifyRefreshMsgListWithDraft(mHostActivity, lastMessage.lastMsgTarget, lastMessage.app, lastMessage.lastMsgContent);
                }
            }
        }
    }

    private void updateMsgUnreadCount() {
        TbLastMessage msg = null;
        String uid = null;
        int chatType = 1;
        // Single chats read the summary from the cache; group chats read it from the database with
        // chatType 2. The count is then set to 0 and broadcast.
        if (mCurrentChattingUID != null) {
            msg = AppConfig.getInst().getLastMessage(mAppPin);
            uid = mCurrentChattingUID;
        } else if (mCurrentChattingGID != null) {
            chatType = 2;
            msg = DbHelper.getLastMsg(mCurrentChattingGID, chatType);
            uid = mCurrentChattingGID;
        }
        if (msg != null) {
            msg.unreadMsgCount = 0;
            DbHelper.updateLastMessage(msg, "unreadMsgCount");
            BCLocaLightweight.notifyRefreshMsgListUnreadCount(mHostActivity, uid, mCurrentChattingApp, chatType, 0);
        }
    }

    private void sendMessageReadNotify(ArrayList<msg_read_ack.BodyRead> mids) {
        if (mIsActivity) {
            if (mids != null && mids.size() > 0) {
                // 后台时先缓存，回到前台后再发送
                if (mIsBackground) {
                    mPendingReadNotifyList.add(ServiceManager.getInstance().createReadMsgNotifyPacket(mids));
                } else {
                    ServiceManager.getInstance().sendReadMsgNotifyPacket(mids);
                }
            }
        }
    }

    private boolean togglePannelToClose() {
        boolean isHandled = false;
        // Every panel is checked without stopping at the first match, so one call closes all open
        // panels and the keyboard. It returns true if anything was closed.
        if (fileExtensionPanalView != null && fileExtensionPanalView.isShown()) {
            fileExtensionPanalView.setVisibility(View.GONE);
            ((ChattingBottomPanal) ButtomExtensionPanalView).isExtensionBarShowBoolean = false;
            isHandled = true;
        }
        if (smilyExtensionPanalView != null && smilyExtensionPanalView.isShown()) {
            smilyExtensionPanalView.setVisibility(View.GONE);
            isHandled = true;
        }
        if (quickReplyExtensionPanalView != null && quickReplyExtensionPanalView.isShown()) {
            quickReplyExtensionPanalView.setVisibility(View.GONE);
            quickReplyLeftImageButton.setVisibility(View.VISIBLE);
            keyboardLeftImageButton.setVisibility(View.GONE);
            isHandled = true;
        }
        View v = mHostActivity.getCurrentFocus();
        boolean isImmHandled = CommonUtil.hideImm(mHostActivity, v);

        return isHandled || isImmHandled;
    }

    public boolean handleKeyAtBack() {
        // Closing the menu does not count toward the result; only panels and the keyboard decide
        // whether back was consumed.
        if (mRightMenu != null && mRightMenu.isShowing()) {
            mRightMenu.dismiss();
        }
        return togglePannelToClose();
    }

    /**
     * Set on each touch down and cleared when an automatic top load starts, so every automatic
     * load needs a fresh touch.
     */
    boolean mCanLoadChatRecords = false;

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch above the bottom panel's top, in window coordinates, closes the panels. With the
        // panel at y 1500, a touch at 800 closes them. The event is never consumed.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mCanLoadChatRecords = true;
            if (ButtomExtensionPanalView != null) {
                float touchY = ev.getY();
                int location[] = new int[2];
                ButtomExtensionPanalView.getLocationInWindow(location);
                float panelY = location[1];
                if (touchY < panelY) {
                    togglePannelToClose();
                }
            }
        }
        return false;
    }

    private void scrollToBottomWithDelay(long delay) {
        if (mChattingMsgAdapter != null) {
            // Reattaches the adapter if the list was detached. The runnable checks again because
            // the session may end before it runs, and it scrolls to the last row over 16 ms.
            if (mChatMsgListView.getAdapter() == null) {
                mChatMsgListView.setAdapter(mChattingMsgAdapter);
            }
            mChatMsgListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mChatMsgListView != null && mChattingMsgAdapter != null) {
                        //listview滑动到最后一条
                        int index = (mChattingMsgAdapter.getCount() - 1);
                        mChatMsgListView.smoothScrollToPositionFromTop(index, 0, 16);
                    }
                }
            }, delay);
        }
    }

    private void scrollToBottom() {
        scrollToBottomWithDelay(0);
    }

    /**
     * 用来处理界面变化引起的滚动
     */
    public void scrollToBottomByMessager() {
        // Posts through the handler, so the scroll runs after the current work has finished
        // updating the list.
        mSizeChangeHandler.sendEmptyMessage(SCROLL_FLAG_SCROLL_TO_BOTTOM);
    }

    /**
     * SCROLL_FLAG_INTERVAL is the delay in milliseconds before the refresh header is hidden after
     * a roam.
     */
    public static final int SCROLL_FLAG_INTERVAL = 300;
    public static final int SCROLL_FLAG_SCROLL_TO_BOTTOM = 1;
    public static final int SCROLL_FLAG_REFRESH_TOP_LOADING_UI = 2;
    public static final int SCROLL_FLAG_RESTORY_LAST_POSITION = 3;

    public Handler mSizeChangeHandler = new Handler() {
        // Serialises list UI changes on the main thread: hiding the refresh header, restoring a
        // saved row and scrolling to the bottom.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == SCROLL_FLAG_REFRESH_TOP_LOADING_UI) {
                mHostPanelView.onRefreshComplete();
            } else if (msg.what == SCROLL_FLAG_RESTORY_LAST_POSITION) {
                restoreListViewLastPosition();
            } else if (SCROLL_FLAG_SCROLL_TO_BOTTOM == msg.what) {
                scrollToBottom();
            }
        }
    };

    private void playRecordingAudioAnimation(ImageView view, int resId) {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        view.setImageResource(resId);
        animationDrawable = (AnimationDrawable) view.getDrawable();
        animationDrawable.start();
    }

    private void cancelRecordingAudioAnimation(ImageView view, int resId) {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        view.setImageResource(resId);
    }


    @Override
    public void onStart() {
        super.onStart();

        // On return from the background with unread messages, the newest page is reloaded (task 1
        // without anchor) and the unread count refreshed, before the session is published again.
        if (mIsBackground) {
            TbLastMessage tmpLastMsg = AppConfig.getInst().getLastMessage(mAppPin);
            if (tmpLastMsg != null && tmpLastMsg.unreadMsgCount > 0) {
                mChattingTask.startWorkById(1);
                mChattingTask.startWorkById(2, mTo, mCurrentChattingApp);
            }
        }

        setGlobalChaterInfo();
        AppConfig.getInst().toggleFragmentChattingStatus(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // While stopped, the session is withdrawn from the global state, pending info is cleared
        // and cancelTasker is called.
        clearGlobalChaterInfo();
        AppConfig.getInst().toggleFragmentChattingStatus(false);
        AppConfig.getInst().clearPendingInfo();
        cancelTasker();
    }

    private void restoreListViewLastPosition() {
        // Selects one row above the saved message so that it is not pinned to the top edge. Index
        // 5 becomes 4, while 0, or -1 when not found, is used as is. The header is hidden 300 ms
        // later.
        if (mMsgIdForTopPosition != null) {
            int index = mChattingMsgAdapter.findMsgIndex(mMsgIdForTopPosition);
            if (index > 0) {
                index = index - 1;
            }
            mChatMsgListView.setSelection(index);
            mSizeChangeHandler.sendEmptyMessageDelayed(SCROLL_FLAG_REFRESH_TOP_LOADING_UI, 300);
        }else{
            scrollToBottomByMessager();
        }
    }

    @Override
    public void onTokenFetched(int type, String token, String url) {
        if (AsyncUtils.checkInValid(this)) {
            return;
        }

        // Only token type 2 is handled. It opens the coupon page with the customer ids, this
        // client's app and uid, and the plugin's current SKU.
        if (type == 2) {
            dismissRequestDialog();
            if (!TextUtils.isEmpty(token) && mPluginClickListener != null && !TextUtils.isEmpty(mCurrentChattingUID)) {
                BaseMessage.Uid customer = new BaseMessage.Uid();
                customer.pin = mCurrentChattingUID;
                customer.app = mCurrentChattingApp;

                BaseMessage.Uid waiter = new BaseMessage.Uid();
                waiter.app = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
                waiter.pin = AppConfig.getInst().getUid();

                Intent intent = ActivityWebCoupon.createCouponIntent(getActivity(), App.string(R.string.pop_coupon), token, mPluginClickListener.getSKUId(), customer, waiter);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onWillFetchToken(int type, String url) {
        // Type 2 shows progress and starts the token request; onTokenFetched later dismisses the
        // progress.
        if (type == 2) {
            showRequestDialog();
            sendReq();
        }
    }

    private void sendReq() {
        // A running request is cancelled before the single request object is run again. The
        // listener shows the error text when the redirect url is empty, and it still passes that
        // url to DDShopTokenManager.
        if (mGetCouponToken != null) {
            mGetCouponToken.cancel();
        }

        if (mGetCouponToken == null) {
            mGetCouponToken = new TGetCouponToken();
            mGetCouponToken.setOnEventListener(new HttpTaskRunner.IEventListener() {
                @Override
                public void onFinished(Message msg) {
                    if (AsyncUtils.checkInValid(FragmentChatting.this)) {
                        return;
                    }
                    String url = mGetCouponToken.getRedirectURL();
                    if (TextUtils.isEmpty(url)) {
                        showMsg(mGetCouponToken.getMessage());
                    }
                    DDShopTokenManager.instance().dispatchToken(url);
                }
            });
        }
        mGetCouponToken.execute();
    }


    @Override
    public void onLocalPluginClicked(int id) {
        // Panels close first. Ids 1 to 5 are gallery, camera, invite, transfer and call, matching
        // the onClick handlers for the same actions.
        togglePannelToClose();
        switch (id) {
            case 1:
                UIHelper.showPictureGallery(mHostActivity, UIHelper.ACTIVITY_RESULT_REQUEST_CODE_CHAT_GALLERY, 16777201);
                JLogSender.sendChattingBottomMenuClickLog("picture");
                break;
            case 2:
                mPhotoPath = TimLineCameraCacheFileUtil.CreateCameraPhotoPath(mHostActivity);
                mCameraClick = true;
                sanxing_capture_url = mPhotoPath;
                UIHelper.showCamera(mHostActivity, mPhotoPath, UIHelper.ACTIVITY_RESULT_REQUEST_CODE_CAMERA);
                JLogSender.sendChattingBottomMenuClickLog("camera");
                break;
            case 3:
                showReviewDialog();
                JLogSender.sendChattingBottomMenuClickLog("invite");
                break;
            case 4:
                mRightMenu.dismiss();
                SwitchToWorkmate();
                JLogSender.sendChattingBottomMenuClickLog("transfer");
                break;
            case 5:
                SwitchToTel();
                break;
        }
    }

    @Override
    public void onPermissionGranted(String accountId, boolean isPermissionShopGranted, boolean isPermissionWaiterGranted) {
        dismissRequestDialog();
        // Both shop and waiter permission are required; otherwise a notice dialog is shown. The
        // number comes from the remark info, or is empty if that has not arrived.
        if (!isPermissionShopGranted || !isPermissionWaiterGranted) {
            int titleRes = R.string.label_shop_permission_denied;
            DialogUtil.showDialogOnlyOk(getContext(), App.string(R.string.title_notify), App.string(titleRes), App.string(R.string.diagnose_skip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return;
        }
        String tel = "";
        if (mCustomerUserInfo != null) {
            tel = mCustomerUserInfo.mobile;
        }

        UIHelper.startDDCallTel(mHostActivity, mCurrentChattingUID, mCurrentChattingApp, tel, accountId);
    }

    @Override
    public void onPermissionError(String msg) {
        dismissRequestDialog();
        showMyMsg(false, msg);
    }

    private void sendPendingReadNotifyMsgs() {
        // Queued packets are sent in order.
        for (BaseMessage packet : mPendingReadNotifyList) {
            ServiceManager.getInstance().sendPacket(packet);
        }
    }

    private ChattingTask mChattingTask = null;

    private void loadSection(TbChatMessages topItem) {
        // When an older page is requested, the running fling is stopped first so it doesn't shift
        // the list while the new rows are inserted.
        mTopMsg = topItem;
        if (topItem != null) {
            stopScroll();
        }
        mChattingTask.startWorkById(1, topItem);
    }

    private boolean hasBeforeMsg(TbChatMessages topItem) {
        // Counts stored messages older than the anchor's ts and msgid. With no anchor, ts is 0 and
        // the id null. An empty own uid counts as none.
        long count = 0;
        String cursorMsgId = null;
        long ts = 0;
        if (topItem != null) {
            String datetime = topItem.datetime;
            long mid = topItem.mid;
            cursorMsgId = topItem.msgid;
            ts = topItem.ts;
        }
        String pin = AppConfig.getInst().getUid();
        if (!TextUtils.isEmpty(pin)) {
            count = DbHelper.countForBeforeChatMessages(pin, this.mAppPin, ts, cursorMsgId);
        }
        return count > 0;
    }

    /**
     * 修改第一行显示的index
     */
    private void changeListFirstVisibleIndex(int index) {
        try {
            Class<?> superClass = mChatMsgListView.getClass().getSuperclass();
            Field field = superClass.getSuperclass().getDeclaredField("mFirstPosition");
            field.setAccessible(true);
            field.setInt(mChatMsgListView, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getProductInfo(final String msgid, long pid) {

        final TProduct tProduct = new TProduct();
        // The result is stored in the database and put on the row with that msgid. The listener
        // stops if the fragment is invalid or the adapter was dropped.
        tProduct.setOnEventListener(new HttpTaskRunner.IEventListener() {
            @Override
            public void onFinished(Message msg) {
                if (AsyncUtils.checkInValid(FragmentChatting.this)) {
                    return;
                }

                if (mChattingMsgAdapter == null) {
                    return;
                }
                if (tProduct.responseSuccess()) {
                    if (tProduct.mProductData != null) {
                        TbProduct tbProduct = new TbProduct();
                        tbProduct.fillByIepProduct(tProduct.mProductData);
                        DbHelper.updateProduct(tbProduct);
                        mChattingMsgAdapter.updateItemProduct(msgid, tbProduct);
                    }
                }
            }
        });
        try {
            tProduct.pid = pid;
            tProduct.aid = AppConfig.getInst().getAid();
            addAutoFinishTasker(tProduct);
            tProduct.execute();
        } catch (Exception e) {

        }
    }

    private void getOrderInfo(final String msgid, long orderid) {
        final TOrderDetail mOrderDetail = new TOrderDetail();
        mOrderDetail.aid = AppConfig.getInst().getAid();
        mOrderDetail.uid = AppConfig.getInst().getUid();
        mOrderDetail.keyowrd = String.valueOf(orderid);
        // If the lookup fails, a placeholder order carrying only the searched id is built, so the
        // row still receives an order object.
        mOrderDetail.setOnEventListener(new HttpTaskRunner.IEventListener() {
            @Override
            public void onFinished(Message msg) {
                if (AsyncUtils.checkInValid(FragmentChatting.this)) {
                    return;
                }

                if (mChattingMsgAdapter == null) {
                    return;
                }
                IepCustomerOrder orderDeail = null;
                if (mOrderDetail.responseSuccess()) {
                    orderDeail = mOrderDetail.orderDetail;
                }
                if (orderDeail == null) {
                    orderDeail = new IepCustomerOrder();
                    orderDeail.id = mOrderDetail.keyowrd;
                }
                IepOrder order = DDVHOFactory.getOrderFromIepCustomerOrder(orderDeail);
                mChattingMsgAdapter.updateItemOrder(msgid, order);
            }
        });
        try {
            addAutoFinishTasker(mOrderDetail);
            mOrderDetail.execute();
        } catch (Exception e) {

        }
    }

    private void getCustomerInfo() {
        // Asks for the card of one user; the reply is handled in the get_card branch of
        // onServiceReceivedPacket.
        ArrayList<get_card.Body> users = new ArrayList<get_card.Body>();
        get_card.Body user = new get_card.Body();
        user.app = mCurrentChattingApp;
        user.pin = mCurrentChattingUID;
        users.add(user);
        ServiceManager.getInstance().sendGetCard(users);
        LogUtils.e("TK", "-------------getCard---FragmentChatting---getCustumerInfo");
    }


    private void setStatus(String clientType) {

        Object object;
        object = mChattingMsgAdapter.getItem(mChattingMsgAdapter.getCount() - 1);
        TbChatMessages message = (TbChatMessages) object;
        long msgTime = DateUtils.convertDateTime2TimeMsec(message.datetime);
        long currentTime = DateUtils.convertDateTime2TimeMsec(AppConfig.getInst().getSynchronizedTime());
        if ((currentTime - msgTime) > 300000L) {
            mTitleState.setImageResource(R.drawable.ic_status_offline);
        } else {
            mTitleState.setImageResource(R.drawable.ic_status_online);

        }
    }

    private void setCustomerStatus(String app_pin) {
        // Reads presence from the cache; when the key is not cached, status 0 is shown.
        int mStatus = 0;
        CoreStatusUtils.LocalStatus cacheStatus = AppConfig.getInst().getPresenceInfo(app_pin);
        if (cacheStatus != null) {
            mStatus = cacheStatus.status;
        }
        StatusUtils.setViewAtStatus(mTitleState, mStatus);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the capture path for the restore in onViewCreated.
        outState.putString("sanxing_capture_url", sanxing_capture_url);
    }

    @Override
    public void onCommitClick(String message) {
        if (TextUtils.isEmpty(message)) {
            showMsg("备注不能为空");
        } else {
            setCustomerMark(message);
        }
    }

    @Override
    public void onCancleClick() {
    }

    private void setCustomerMark(final String message) {
        TSetCustomerMark tMark;
        // remarkVersionCompact selects the older request class. The remark is updated locally only
        // when the response succeeds and code equals 1.
        if (AppLabConfig.remarkVersionCompact) {
            tMark = new TSetCustomerMarkOLD();
        } else {
            tMark = new TSetCustomerMark();
        }
        final TSetCustomerMark mark = tMark;
        tMark.setOnEventListener(new HttpTaskRunner.IEventListener() {

            @Override
            public void onFinished(Message msg) {
                if (AsyncUtils.checkInValid(FragmentChatting.this)) {
                    return;
                }

                if (mark.responseSuccess()) {
                    int result = mark.code;
                    if (1 == result) {
                        showMsg("备注设置成功！");
                        customerRemark = message;
                    } else {
                        showMsg("备注设置失败，请重新尝试");
                    }
                } else {
                    showMsg("备注设置失败，请重新尝试");
                }
            }
        });
        try {
            tMark.aid = AppConfig.getInst().getAid();
            tMark.uid = AppConfig.getInst().getUid();
            tMark.customer = mCurrentChattingUID;
            tMark.content = message;
            tMark.customerApp = mCurrentChattingApp;
            addAutoFinishTasker(tMark);
            tMark.execute();
        } catch (Exception e) {

        }
    }

    private void roam(TbChatMessages base) {
        // Anchor choice: a uuid uses the uuid query built from uid, app, datetime and msgid.
        // Otherwise a mid above 0 queries by mid, so a top item with mid 1234 sets maxMid 1234.
        // With no anchor maxMid is 0 and data null.
        String uuid = base == null ? null : base.uuid;
        long mid = base == null ? 0 : base.mid;
        String msgId = base == null ? null : base.msgid;
        String dt = base == null ? null : base.datetime;
        if (mHistoryMsg == null) {
            mHistoryMsg = new TGetHistoryMsg();
            mHistoryMsg
                    .setOnEventInThreadListener(new HttpTaskRunner.IEventInThreadListener() {

                        @Override
                        public void onFinished(Object myTask) {
                            if (AsyncUtils.checkInValid(FragmentChatting.this)) {
                                return;
                            }

                            if (mChattingMsgAdapter == null || mChattingTask == null) {
                                return;
                            }
                            if (mHistoryMsg.mHistoryMsgData != null && mHistoryMsg.mHistoryMsgData.body != null && !mHistoryMsg.mHistoryMsgData.body.isEmpty()) {
                                // If the request had an anchor (maxMid above 0 or a uuid), the
                                // database is reloaded from the current top row; otherwise the
                                // newest page is reloaded. The header is hidden 300 ms later even
                                // when nothing was returned.
                                boolean isLoadPrevious = mHistoryMsg.maxMid > 0 || !TextUtils.isEmpty(mHistoryMsg.uuid);
                                if (isLoadPrevious) {
                                    Object child = null;
                                    if (mChattingMsgAdapter != null) {
                                        child = mChattingMsgAdapter.getItem(0);
                                    }
                                    if (child instanceof TbChatMessages) {
                                        mChattingTask.startWorkById(1, (TbChatMessages) child);
                                    } else {
                                        mChattingTask.startWorkById(1);
                                    }
                                } else {
                                    mChattingTask.startWorkById(1);
                                }
                            }
                            mSizeChangeHandler
                                    .sendEmptyMessageDelayed(SCROLL_FLAG_REFRESH_TOP_LOADING_UI, SCROLL_FLAG_INTERVAL);
                        }
                    });
        }
        mHistoryMsg.customer = mCurrentChattingUID;
        mHistoryMsg.appId = mCurrentChattingApp;
        mHistoryMsg.venderId = String.valueOf(AppConfig.getInst().getMallId());

        if (!TextUtils.isEmpty(uuid)) {
            mHistoryMsg.uuid = uuid;
            mHistoryMsg.data = ChatMessageSendUtils.getRoamUUIDData(mCurrentChattingUID, mCurrentChattingApp, dt, msgId);
        } else {
            mHistoryMsg.uuid = null;
            if (mid > 0) {

                mHistoryMsg.maxMid = mid;
                mHistoryMsg.data = ChatMessageSendUtils.getRoamMid(mCurrentChattingUID, mCurrentChattingApp, mid);
            } else {
                mHistoryMsg.maxMid = 0;
                mHistoryMsg.data = null;
            }
        }

        addAutoFinishTasker(mHistoryMsg);
        mHistoryMsg.execute();
    }

    private void getCustomerRemarkInfo() {
        TGetCustomerRemarkInfo info;
        if (AppLabConfig.remarkVersionCompact) {
            info = new TGetCustomerRemarkInfoOLD();
        } else {
            info = new TGetCustomerRemarkInfo();
        }
        info.aid = AppConfig.getInst().getAid();
        info.uid = AppConfig.getInst().getUid();
        info.customerPin = mCurrentChattingUID;
        info.customerApp = mCurrentChattingApp;
        final TGetCustomerRemarkInfo tGetCustomerRemarkInfo = info;
        // The fetched customer info and remark are stored only on success; the call plugin and the
        // remark dialog read them later.
        info.setOnEventListener(new HttpTaskRunner.IEventListener() {
            @Override
            public void onFinished(Message msg) {
                if (tGetCustomerRemarkInfo.responseSuccess()) {
                    mCustomerUserInfo = tGetCustomerRemarkInfo.customerRemarkInfo;
                    customerRemark = tGetCustomerRemarkInfo.getCustomerRemark();
                }
            }
        });
        info.execute();
    }

    /**
     * @return 实际加入列表的消息数
     */
    private int AddMsgsToList(List<TbChatMessages> msgs) {
        // Each message is inserted at the top, so a newest-first list [m3, m2, m1] ends up as m1,
        // m2, m3. Messages with state 8 are not counted.
        int count = 0;
        for (TbChatMessages msg : msgs) {
            boolean add = AddMsgToList(false, msg);
            if (add) {
                count = count + 1;
            }
        }
        return count;
    }

    private TbChatMessages addOrderOrProductMessage(TbChatMessages msg) {
        TbChatMessages msgAddtional = null;//增加的订单 和商品信息消息;
        long pid = msg.pid;
        long orderId = msg.orderId;
        // Builds a card from the message's pid or orderId. A product card comes before an order
        // card. CommonUtil must allow it and the filter must approve it for the pid or orderId and
        // the message time. msg_type is 5 when CommonUtil.isRightMsg holds, else 14.
        if (pid > 0 || orderId > 0) {
            TbChatInfo chatInfo = new TbChatInfo();
            chatInfo.pid = String.valueOf(pid);
            chatInfo.orderId = String.valueOf(orderId);
            long tts = DateUtils.convertDateTime2MsecAsLong(msg.datetime);
            if (CommonUtil.isShowGoodsInfo(pid, orderId) && mOrderProductMessageFilter.showProductMessage(pid, tts)) {
                //展示商品信息;
                msgAddtional = ChatMessageSendUtils.createGoodsMsg(msg.from2, msg.to2, msg.app_pin, msg.reserve1, msg.gid, msg.content, chatInfo, msg.datetime);
                msgAddtional.mid = msg.mid;
                msgAddtional.datetime = msg.datetime;
                msgAddtional.pid = pid;
                msgAddtional.userInfo = msg.userInfo;
                if (CommonUtil.isRightMsg(msg)) {
                    msgAddtional.msg_type = 5;
                } else {
                    msgAddtional.msg_type = 14;
                }
            } else if (CommonUtil.isShowOrderInfo(orderId) && mOrderProductMessageFilter.showOrderMessage(orderId, tts)) {
                //展示订单信息;
                msgAddtional = ChatMessageSendUtils.createGoodsMsg(msg.from2, msg.to2, msg.app_pin, msg.reserve1, msg.gid, msg.content, chatInfo, msg.datetime);
                msgAddtional.mid = msg.mid;
                msgAddtional.datetime = msg.datetime;
                msgAddtional.orderId = orderId;
                msgAddtional.userInfo = msg.userInfo;
                if (CommonUtil.isRightMsg(msg)) {
                    msgAddtional.msg_type = 5;
                } else {
                    msgAddtional.msg_type = 14;
                }
            }
        }
        if (msgAddtional != null) {
            // Only attaches a cached product; no network fetch is made here.
            refreshMessageOrderOrProduct(msgAddtional, false);
        }
        return msgAddtional;
    }

    private boolean AddMsgToList(boolean refresh, TbChatMessages msg) {
        CommonUtil.formatChatUserInfo(msg);
        TbChatMessages messageAddtional = addOrderOrProductMessage(msg);
        boolean result;
        // A message with state 8, the state the task-1 handler also skips, is not listed. Its
        // content goes back into the input box with the cursor at the end.
        if (8 == msg.state) {
            editeTextWithPastSmily.setText(msg.content);
            editeTextWithPastSmily.setSelection(msg.content.length());
            result = false;
        } else {

            // Product or order rows without data get it from the cache or the network, and a url
            // without a preview goes to task 9.
            if (11 == msg.msg_type || 5 == msg.msg_type) {
                if (msg.pid > 0) {
                    if (msg.product == null) {
                        TbProduct product = DbHelper.getProduct(msg.pid);
                        if (product == null) {
                            getProductInfo(msg.msgid, msg.pid);
                        } else {
                            msg.product = product;
                        }
                    }
                } else if (msg.orderId > 0) {
                    if (msg.order == null) {
                        getOrderInfo(msg.msgid, msg.orderId);
                    }
                }
            }
            if (!TextUtils.isEmpty(msg.url) && msg.mUrlInfo == null) {
                mChattingTask.startWorkById(9, msg.url, msg.msgid);
            }

            if (mChattingMsgAdapter == null) {
                return false;
            }
            // refresh=true appends at the bottom and redraws. A card goes before its message, and
            // the message is dropped when it is only a link equal to its url, ignoring case.
            if (refresh) {
                if (messageAddtional != null) {
                    mChattingMsgAdapter.addNoNotifyUI(messageAddtional);
                    refreshMessageOrderOrProduct(messageAddtional, true);
                    if (CommonUtil.isShowGoodsInfo(messageAddtional.pid, messageAddtional.orderId)) {
                        if (!StringUtils.isStringEqualsIgnoreCase(msg.content, msg.url)) {
                            mChattingMsgAdapter.addNoNotifyUI(msg);
                        }
                    } else {
                        mChattingMsgAdapter.addNoNotifyUI(msg);
                    }
                } else {
                    mChattingMsgAdapter.addNoNotifyUI(msg);
                }
                mChattingMsgAdapter.notifyDataSetChanged();
            } else {
                // History path: rows are inserted at the top without redrawing. The message is
                // inserted first and the card after it, so the card ends up above the message.
                if (messageAddtional != null) {
                    //如果 displayMessage有广告信息，不显示图片消息；
                    if (CommonUtil.isShowGoodsInfo(messageAddtional.pid, messageAddtional.orderId)) {
                        if (!StringUtils.isStringEqualsIgnoreCase(msg.content, msg.url)) {
                            mChattingMsgAdapter.insertNoNotifyUI(0, msg);
                        }
                    } else {
                        mChattingMsgAdapter.insertNoNotifyUI(0, msg);
                    }
                    mChattingMsgAdapter.insertNoNotifyUI(0, messageAddtional);
                    refreshMessageOrderOrProduct(messageAddtional, true);
                } else {
                    mChattingMsgAdapter.insertNoNotifyUI(0, msg);
                }
            }
            // The plugin listener keeps the order and SKU of the last message processed, from its
            // chatinfo or else from pid.
            if (msg.chatinfo != null) {
                mPluginClickListener.getDateTime();
                mPluginClickListener.setOrderId(msg.chatinfo.orderId);
                mPluginClickListener.setSKUId(msg.chatinfo.pid);
            } else {
                if (msg.pid > 0) {
                    mPluginClickListener.setSKUId(String.valueOf(msg.pid));
                }
            }
            result = true;
        }
        return result;
    }

    private void refreshMessageOrderOrProduct(TbChatMessages msg, boolean isForce) {
        // Only card-type rows (11, 5, 14) are filled. A cached product is attached directly;
        // network fetches happen only when isForce is true.
        if (msg != null && (11 == msg.msg_type || 5 == msg.msg_type || 14 == msg.msg_type)) {
            if (msg.pid > 0) {
                if (msg.product == null) {
                    TbProduct product = DbHelper.getProduct(msg.pid);
                    if (product == null) {
                        if (isForce) {
                            getProductInfo(msg.msgid, msg.pid);
                        }
                    } else {
                        msg.product = product;
                    }
                }
            } else if (msg.orderId > 0) {
                if (msg.order == null) {
                    if (isForce) {
                        getOrderInfo(msg.msgid, msg.orderId);
                    }
                }
            }
        }
    }

    @Override
    public void onTaskFinish(int id, ArrayList<Object> objects) {

        switch (id) {
            //读取会话数据
            case 1: {
                if (mChattingMsgAdapter == null) {
                    return;
                }
                // If the loaded list's newest entry, skipping a state-8 entry at index 0, is not
                // older than the current bottom row, the list is replaced instead of extended.
                // Bottom ts 100 with new ts 120 clears it; new ts 90 prepends it.
                if (objects != null && objects.size() > 0) {
                    TbChatMessages topItem = getFirstItem();
                    TbChatMessages bottomItem = getLatestItem();
                    List<TbChatMessages> list = (List<TbChatMessages>) objects.get(0);
                    int index = -1;
                    if (list != null && list.isEmpty() == false) {
                        if (bottomItem != null) {
                            TbChatMessages listRecent = list.get(0);
                            if (listRecent.state == 8) {
                                listRecent = CollectionUtils.objectAtIndex(list, 1);
                            }
                            if (listRecent != null && bottomItem.ts <= listRecent.ts) {
                                mChattingMsgAdapter.removeAll();
                                if (mOrderProductMessageFilter != null) {
                                    mOrderProductMessageFilter.clear();
                                }
                            }
                        }
                        index = AddMsgsToList(list);
                    } else {
                        setListViewAdapter();
                    }
                    // First open selects the last row and scrolls. An older page selects index-1:
                    // after 20 rows are added, row 19, the newest loaded, is selected.
                    if (topItem == null) {//第一次打开
                        if (mChatMsgListView != null) {
                            if (mChattingMsgAdapter != null) {
                                mChatMsgListView.setSelection(mChattingMsgAdapter.getCount() - 1);
                            }
                        }
                        scrollToBottomByMessager();
                    } else if (index > 0) {
                        mChatMsgListView.setSelection(index - 1);
                    } else {
                        mChatMsgListView.setSelection(index);
                    }


                    // Older-message availability and the pull state are recomputed from the new
                    // top row.
                    mHasBeforeMsg = hasBeforeMsg(getFirstItem());
                    resetPullToRefreshState(topItem == null);
                    mChattingMsgAdapter.notifyDataSetChanged();
                }

                // Roaming starts only once per session, after the first local load; other loads
                // simply close the refresh header.
                if (MyInfo.mConfig != null && MyInfo.mConfig.msg_roaming && !mIsWorkmate && mFirstLoadHistory) {
                    mFirstLoadHistory = false;
                    roam(null);
                } else {
                    mHostPanelView.onRefreshComplete();
                }
                break;
            }
            case 2: {
                BCLocaLightweight.notifyRefreshAllUnreadMsgCount(mHostActivity, mTo);
                break;
            }
            case 3: {
                if (mChattingMsgAdapter == null) {
                    return;
                }

                // The message list is read from position 1 of the result.
                if (objects != null && objects.size() > 1) {
                    TbChatMessages akey = (TbChatMessages) objects.get(0);
                    ArrayList<TbChatMessages> results = (ArrayList<TbChatMessages>) objects.get(1);
                    AddMsgsToList(results);
                }
                break;
            }
            case 4: {
                if (mChattingMsgAdapter == null) {
                    return;
                }


                if (objects != null && objects.size() > 0) {
                    TbChatMessages msg = (TbChatMessages) objects.get(0);
                    AddMsgToList(true, msg);
                }
                mChattingMsgAdapter.notifyDataSetChanged();
                scrollToBottomByMessager();
                break;
            }
            case 5: {
                if (mChattingMsgAdapter == null) {
                    return;
                }

                // A batch result is added and the list scrolls to the bottom.
                if (objects != null && objects.size() > 0) {
                    ArrayList<TbChatMessages> msgs = (ArrayList<TbChatMessages>) objects.get(0);
                    AddMsgsToList(msgs);
                }
                mChattingMsgAdapter.notifyDataSetChanged();
                scrollToBottomByMessager();
                break;

            }
            //读取联系人个人信息
            case 6: {
                if (objects != null && objects.size() > 0) {
                    // A contact result opens the profile if it was requested by a tap. Any other
                    // result is treated as the customer profile and sets the title.
                    if (objects.get(0) instanceof TbContactUser) {
                        TbContactUser contact = (TbContactUser) objects.get(0);
                        dismissRequestDialog();
                        if (contact != null && mClickCustomer) {
                            mClickCustomer = false;
                            mWorkMateInfo = contact;
                            startActivity(ActivityUserInfo.getIntent(mHostActivity, mWorkMateInfo, mIsWorkmate));
                        }
                    } else {
                        mCustomerInfo = (TbCustomer) objects.get(0);
                        StatusUtils.setUserNameAtTextView(mNickName, mCustomerInfo, null);
                    }
                }
                break;
            }
            //创建消息
            case 7: {
                //发送图片
                if (mChattingMsgAdapter == null) {
                    return;
                }
                if (objects != null && objects.size() > 0) {
                    // Position 0 carries showOriginal and position 1 the built messages. Each
                    // message is shown and then uploaded, and mBitMapUploaderListener sends it
                    // after the upload.
                    boolean showOriginal = (Boolean) objects.get(0);
                    ArrayList<ChattingTask.ImageMsg> msgs = (ArrayList<ChattingTask.ImageMsg>) objects.get(1);
                    for (ChattingTask.ImageMsg msg : msgs) {
                        mChattingMsgAdapter.addChatMsg(msg.msg);
                        HttpManager.UploadBitmapMessage(mHostActivity, showOriginal ? msg.originalPath : msg.thumbnailPath, msg.msg.id, mBitMapUploaderListener);
                    }
                    scrollToBottomByMessager();
                }
                break;
            }
            case 11: {
                dismissRequestDialog();
                break;
            }
            //发送消息
            case 10: {
                // The raw result is passed on to task 11 and inserted as a batch; rows with a url
                // and no preview go to task 9.
                if (CollectionUtils.isListNotEmpty(objects)) {
                    Object raw = objects.get(0);
                    mChattingTask.startWorkById(11, raw);
                    List<BaseMessage> msgList = new ArrayList<BaseMessage>();
                    if (raw instanceof ArrayList) {
                        ArrayList<BaseMessage> tmpList = (ArrayList<BaseMessage>) raw;
                        msgList.addAll(tmpList);
                    }
                    List<TbChatMessages> entities = mChattingMsgAdapter.insertChatMsgBatch(msgList);
                    int size = CollectionUtils.size(entities);
                    for (int i = 0; i < size; i++) {
                        TbChatMessages msg = entities.get(i);
                        if (msg != null && !TextUtils.isEmpty(msg.url) && msg.mUrlInfo == null) {
                            mChattingTask.startWorkById(9, msg.url, msg.msgid);
                        }
                    }
                    scrollToBottomByMessager();
                }

                break;
            }

            case 9: {
                if (mChattingMsgAdapter == null) {
                    return;
                }
                // Task 9 returns the cached preview, url and msgid. A missing preview is fetched
                // over the network.
                if (objects != null && objects.size() >= 3) {
                    TbUrlInfo info = (TbUrlInfo) objects.get(0);
                    final String url = (String) objects.get(1);
                    final String msgId = (String) objects.get(2);
                    if (info == null) {
                        getUrlInfo(msgId, url);
                    } else {
                        mChattingMsgAdapter.updateUrlInfo(msgId, info);
                    }
                }
                break;
            }
        }
    }

    private void Transfer(String waiter) {
        // On commit the waiter is remembered for the result line, and the transfer is sent with
        // the reason text, which is limited to 200 characters.
        EditDialog dialog = new EditDialog(mHostActivity);
        final String nickName = waiter;
        dialog.setOnClickListener(new DialogClickListener() {
            @Override
            public void onCommitClick(String message) {
                mTransferWaiter = nickName;
                ServiceManager.getInstance().sendTransferUser(AppConfig.getInst().getAid(), AppConfig.getInst().getUid(), nickName, mCurrentChattingApp, mCurrentChattingUID, nickName, message);
            }

            @Override
            public void onCancleClick() {
            }
        });
        dialog.setEditHint("请输入转接原因");
        dialog.setTitleText("转接");
        dialog.setEditMaxCount(200);
        dialog.show();
    }

    private void TransferGroup(final String venderId, long groupId, String groupName, final String groupAppID) {
        // -1 is the default of the missing-extra case in onLocalLightweightNotify; the group id is
        // also sent as the target pin.
        if (-1 != groupId) {
            final String groupid = String.valueOf(groupId);
            EditDialog dialog = new EditDialog(mHostActivity);
            final String nickName = groupName;
            dialog.setOnClickListener(new DialogClickListener() {
                @Override
                public void onCommitClick(String message) {
                    mTransferWaiter = nickName;
                    ServiceManager.getInstance().sendTransferGroup(AppConfig.getInst().getAid(), AppConfig.getInst().getUid(), groupid,
                            mCurrentChattingApp, mCurrentChattingUID, venderId, groupid, groupAppID, message);
                }

                @Override
                public void onCancleClick() {
                }
            });
            dialog.setEditHint("请输入转接原因");
            dialog.setTitleText("转接");
            dialog.setEditMaxCount(200);
            dialog.show();
        }
    }


    public void getUrlInfo(final String msgId, final String url) {
        // Missing ids or urls are ignored. On success the preview goes to task 8 and to the row;
        // the listener stops if the fragment or task is gone.
        if (TextUtils.isEmpty(msgId) || TextUtils.isEmpty(url)) {
            return;
        }
        final TGetUrlInfo mTGetUrlinfo = new TGetUrlInfo();
        mTGetUrlinfo.setOnEventListener(new HttpTaskRunner.IEventListener() {
            @Override
            public void onFinished(Message msg) {
                if (AsyncUtils.checkInValid(FragmentChatting.this) || mChattingTask == null) {
                    return;
                }

                if (mChattingMsgAdapter == null) {
                    return;
                }
                if (mTGetUrlinfo.responseSuccess() && mTGetUrlinfo.mUrlInfo != null) {
                    mChattingTask.startWorkById(8, mTGetUrlinfo.mUrlInfo);
                    mChattingMsgAdapter.updateUrlInfo(msgId, mTGetUrlinfo.mUrlInfo);
                }
            }
        });
        mTGetUrlinfo.url = url;
        mTGetUrlinfo.execute();
    }

    private TBitmapUploader.TBitMapUploaderListener mBitMapUploaderListener = new TBitmapUploader.TBitMapUploaderListener() {
        // Upload callbacks update the stored message. An error marks it with state 4 and a failure
        // text. Completion stores the url, status text and image size, then sends the packet, as a
        // workmate or customer message, so an image goes out only after its upload.
        @Override
        public void onError(String file, String errMsg, String msgId) {

            TbChatMessages msg = DbHelper.getChatMessageByMsgId(AppConfig.getInst().getUid(), msgId);
            if (msg != null) {
                msg.state = 4;
                msg.fileStatus = "下载失败";
                DbHelper.updateChatMessage(AppConfig.getInst().getUid(), msg);
            }
        }

        @Override
        public void onCompleted(String file, String url, String msgId) {
            final String imageUrl = TBitmapUploader.makeUrl(url);
            TbChatMessages msg = DbHelper.getChatMessageByMsgId(AppConfig.getInst().getUid(), msgId);
            if (msg != null) {
                msg.url = imageUrl;
                msg.fileStatus = "下载完成";
                BitmapFactory.Options options = MessageImageUtil.getBitmapOption(file);
                if (options != null) {
                    try {
                        msg.width = String.valueOf(options.outWidth);
                        msg.height = String.valueOf(options.outHeight);
                    } catch (Exception e) {

                    }
                }
                DbHelper.updateChatMessage(AppConfig.getInst().getUid(), msg);

                BaseMessage baseMessage;
                if (mIsWorkmate) {
                    baseMessage = msg.convertTbMSGToSendStsMsg();
                } else {
                    baseMessage = msg.convertTbMSGToTcpUpChatMessage();
                }
                ChatMessageSendUtils.sendChatPacket(baseMessage);
            }
        }
    };


    private void refreshPresence(ArrayList<CoreStatusUtils.LocalStatus> msgEntity) {
        // The first entry whose app pin equals mAppPin updates the icon. Workmates use the entry's
        // status; customers re-read the presence cache.
        if (TextUtils.isEmpty(mAppPin)) {
            return;
        }
        if (msgEntity == null) {
            return;
        }
        if (msgEntity.isEmpty()) {
            return;
        }
        for (CoreStatusUtils.LocalStatus status : msgEntity) {
            if (mAppPin.equals(status.app_pin)) {
                if (mIsWorkmate) {
                    mTitleState.setImageResource(StatusUtils.getStatusIcon(status.status));
                } else {
                    setCustomerStatus(mAppPin);
                }
                break;
            }
        }
    }

    @Override
    public void onServiceCommand(int command, Object object1, Object object2) {
        super.onServiceCommand(command, object1, object2);
        // Commands are ignored while no session is open.
        if (TextUtils.isEmpty(mAppPin)) {
            return;
        }

        switch (command) {
            case TcpConstant.NOTIFY_CHAT_MSG_RECV_NOTIFY_UI: {

                TbChatMessages msg = (TbChatMessages) object1;
                // A received message for this chat goes to task 4, matched by app pin ignoring
                // case.
                if (msg.app_pin.equalsIgnoreCase(mAppPin)) {
                    mChattingTask.startWorkById(4, msg);
                }
                break;
            }
            case TcpConstant.NOTIFY_UPDATE_PRESENCE_STATE: {
                if (null != object1) {
                    ArrayList<CoreStatusUtils.LocalStatus> msgEntity = (ArrayList<CoreStatusUtils.LocalStatus>) object1;
                    refreshPresence(msgEntity);
                }
                break;
            }
            case TcpConstant.NOTIFY_PACKET_TIMEOUT: {
                if (null == mChattingMsgAdapter) {
                    return;
                }
                if (object1 instanceof Packet) {
                    Packet packet = (Packet) object1;
                    // A timed-out packet marks its row as failed (state 4).
                    mChattingMsgAdapter.updateItemSendState(packet.id, 4);
                }
                break;
            }
        }
    }

    /**
     * 得到第一条Item
     *
     * @return
     */
    public TbChatMessages getFirstItem() {
        // Returns null when there is no adapter or it is empty.
        TbChatMessages ret = null;
        if (mChattingMsgAdapter != null) {
            if (!mChattingMsgAdapter.isEmpty()) {
                ret = (TbChatMessages) mChattingMsgAdapter.getItem(0);
            }
        }
        return ret;
    }

    /**
     * 得到最后一条Item
     *
     * @return
     */
    public TbChatMessages getLatestItem() {
        // Returns null when there is no adapter or it is empty; otherwise the row at count-1.
        TbChatMessages ret = null;
        if (mChattingMsgAdapter != null) {
            if (!mChattingMsgAdapter.isEmpty()) {
                int size = mChattingMsgAdapter.getCount();
                ret = (TbChatMessages) mChattingMsgAdapter.getItem(size - 1);
            }
        }
        return ret;
    }

    /**
     * 设置adapter
     */
    public void setListViewAdapter() {
        if (mChatMsgListView.getAdapter() == null) {
            mChatMsgListView.setAdapter(mChattingMsgAdapter);
        } else {
            mChattingMsgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新数据后重置拖动刷新的状态信息
     *
     * @param firstload 是否是第一次加载
     */
    public void resetPullToRefreshState(boolean firstload) {
        // Pulling is disabled after a later load when older local messages exist, because the
        // automatic top load handles them. Otherwise it follows msg_roaming, or defaults to true
        // without config.
        if (mHasBeforeMsg && !firstload) {
            mHostPanelView.setCanPullToRefresh(false);
        } else {
            if (MyInfo.mConfig != null) {
                mHostPanelView.setCanPullToRefresh(MyInfo.mConfig.msg_roaming);
            } else {
                mHostPanelView.setCanPullToRefresh(true);
            }
        }
    }

    public void stopScroll() {
        stopScroll(mChatMsgListView);
    }

    /**
     * Reflection handles to AbsListView's private fling runnable and its endFling method. If the
     * lookup fails the method stays null and stopScroll uses the cancel event instead.
     */
    private static Field mFlingEndField;
    private static Method mFlingEndMethod;

    static {
        try {
            mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
            mFlingEndField.setAccessible(true);

            mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
            mFlingEndMethod.setAccessible(true);
        } catch (Exception e) {
            mFlingEndMethod = null;
        }
    }

    /**
     * 停止滚动
     *
     * @param list
     */
    public static void stopScroll(ListView list) {
        // Ends the fling directly. If reflection is unavailable or fails, an ACTION_CANCEL touch
        // event is sent to the list to stop the scroll.
        if (null != mFlingEndMethod) {
            try {
                mFlingEndMethod.invoke(mFlingEndField.get(list));
            } catch (Exception e) {
                list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
            }
        } else {
            list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
        }
    }

    class MyListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


            // Rows from firstVisibleItem through firstVisibleItem+visibleItemCount inclusive are
            // marked on screen, with the visible ones' progress reset; others are marked off
            // screen. With first 10 and count 5, rows 10 to 15 count as visible.
            int endIndex = firstVisibleItem + visibleItemCount;
            if (mChattingMsgAdapter != null) {
                if (!mChattingMsgAdapter.isEmpty()) {
                    for (int i = 0; i < mChattingMsgAdapter.getCount(); i++) {
                        TbChatMessages msg = (TbChatMessages) mChattingMsgAdapter.getItem(i);
                        if (i >= firstVisibleItem && i <= endIndex) {
                            msg.isOutListView = false;
                            if (msg.progressBar != null) {
                                //listView滚动导致的progressBar状态更新
                                msg.progressBar.setProgress(0);
                            }
                        } else {
                            msg.isOutListView = true;
                        }
                    }
                }
            }


            // 滚动到顶部时自动加载更早的消息
            if (firstVisibleItem == 0 && mHasBeforeMsg && mCanLoadChatRecords && mHostPanelView.mOnTouchToNextLoad) {
                if (!mHostPanelView.getIsRefreshing()) {
                    if (!mChattingMsgAdapter.isEmpty()) {
                        View first = view.getChildAt(0);
                        boolean forceRefresh = false;
                        if (first != null && first.getTop() > -20) {
                            forceRefresh = true;
                        }

                        if (forceRefresh) {

                            stopScroll(mChatMsgListView);
                            LogUtils.d("TAG3", "提取 数据 ------>");

                            mHostPanelView.autoPullDownAnim(new Runnable() {
                                @Override
                                public void run() {
                                    // After the pull animation, both trigger flags are cleared
                                    // before the older page is requested, so one scroll starts
                                    // only one load.
                                    mHostPanelView.mOnTouchToNextLoad = false;
                                    TbChatMessages item = (TbChatMessages) mChattingMsgAdapter.getItem(0);
                                    mCanLoadChatRecords = false;
                                    loadSection(item);
                                }
                            });
                        }
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // Handles input events from the chat input. A big smiley is sent as text through the
            // workmate or customer builder, then shown and scrolled to; MSG_SMLIY_UP only scrolls.
            switch (msg.what) {

                case MSG_SEND_BIG_SMILY: {
                    String text = (String) msg.obj;
                    final BaseMessage baseMessage;
                    if (mIsWorkmate) {
                        baseMessage = ChatMessageSendUtils.sendWorkmateTextMessage(text, mTo, mCurrentChattingGID, mCurrentChattingApp);
                    } else {
                        baseMessage = ChatMessageSendUtils.sendTextMessage(text, mTo, mCurrentChattingGID, mCurrentChattingApp);
                    }

                    if (mChattingMsgAdapter != null)
                        mChattingMsgAdapter.addChatMsg(baseMessage);
                    if (mChatMsgListView != null)
                        mChatMsgListView.setSelection(mChatMsgListView.getBottom());
                    scrollToBottomByMessager();
                    break;
                }
                case MSG_SMLIY_UP:
                    scrollToBottomByMessager();
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
