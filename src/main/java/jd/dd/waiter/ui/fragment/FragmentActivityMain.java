package jd.dd.waiter.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbAccountInfo;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_waiter_info;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.AppLabConfig;
import jd.dd.waiter.AppPreference;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.core.BinderProxyClient;
import jd.dd.waiter.http.HttpManager;
import jd.dd.waiter.http.download.DownloadApk;
import jd.dd.waiter.http.download.DownloadManagerWraper;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.base.BaseHelpInterface;
import jd.dd.waiter.ui.base.BaseHelper;
import jd.dd.waiter.ui.popdata.DDPOPDataSnapShotFragment;
import jd.dd.waiter.ui.util.TaskLoader;
import jd.dd.waiter.util.DensityUtil;
import jd.dd.waiter.util.DialogUtil;
import jd.dd.waiter.util.InputMethodUtils;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.ManifestUtils;

/**
 * The main screen after sign-in: a pager of tabs (0 chat list, 1 shop data, 2 workspace, 3 notices, 4 settings)
 * with a tab bar showing unread counts; when chat is not standalone it also hosts FragmentChatting
 * over the tabs.
 */
public class FragmentActivityMain extends FragmentActivity implements View.OnClickListener, BaseHelpInterface, LoaderManager.LoaderCallbacks<TbAccountInfo>
{
    private static final int LOADER_LOAD_ACCOUNT_INFO = 0;
    private static final int LOADER_SAVE_ACCOUNT_INFO = 1;
    public static final int TAB_CONVERSATION = 0;
    public static final int TAB_POPDATA = 1;
    public static final int TAB_CONTROLPLATFORM = 2;
    public static final int TAB_MESSAGECENTER = 3;
    public static final int TAB_SETTING = 4;
    /**
     * The tabs this version shows, in pager order; the values are the tab indexes above.
     */
    private static final int[] TABS = {TAB_CONVERSATION, TAB_POPDATA, TAB_CONTROLPLATFORM, TAB_MESSAGECENTER, TAB_SETTING};
    private ViewPager mPager;
    private LinearLayout mIndicatorTabStrip;
    private MyPagerAdapter mPagerAdapter;
    private FragmentChatList mFragmentConversation;
    private DDPOPDataSnapShotFragment mFragmentPOPData;
    private FragmentNotice mFragmentMessageCenter;
    private FragmentWorkspace mFragmentControlPlatform;
    private FragmentSetting mFragmentSetting;
    private FragmentChatting mFragmentChatting;
    private View mChattingContainer;
    private Dialog mUpdateProgressdialog;
    private boolean mPressBack = false;
    BaseHelper mBaseHelper;
    private TbAccountInfo mPendingAccountInfo;

    /**
     * counter for tabs, 0=TAB_CONVERSATION, 1=TAB_POPDATA ,2=TAB_CONTROLPLATFORM, 3=TAB_MESSAGECENTER, 4=TAB_SETTING
     */
    private int[] mTabCounts = new int[5];

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_main);
        mBaseHelper = new BaseHelper(this, this);
        init();
        checkGoCathActivity();
        DownloadManagerWraper.create(this);

        AppConfig.getInst().addActivity(this);

        showServiceAuthenticatedState(false);

        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler()
        {

            @Override
            public boolean queueIdle()
            {
                if (MyInfo.mMy != null)
                {
                    jd.cdyjy.jimcore.tcp.ServiceManager.getInstance().sendPushUnread();
                }
                return false;
            }
        });

        getSupportLoaderManager().restartLoader(LOADER_LOAD_ACCOUNT_INFO, null, this);
    }

    /**
     * Brought to front by a DDS:// link or a notification: the pending page or chat is opened.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        checkGoCathActivity();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mBaseHelper.onResume();
    }

    /**
     * Opens the chat asked for by another app, or the pending chat of a tapped notification; a page
     * asked for by a DDS:// link is selected.
     */
    private void checkGoCathActivity()
    {
        if (!TextUtils.isEmpty(AppConfig.getInst().mPendingChaterFromThirdApp) && !TextUtils.isEmpty(AppConfig.getInst().mPendingUserFromThirdApp)
                && MyAccountInfo.hasMyInfo() && AppConfig.getInst().mPendingUserFromThirdApp.equalsIgnoreCase(MyInfo.mMy.pin))
        {
            UIHelper.showChatActivityFormThirdApp(this, AppConfig.getInst().mPendingChaterFromThirdApp, null, AppConfig.getInst().mPendingIsWorkmateFromThirdApp);
            AppConfig.getInst().mPendingChaterFromThirdApp = null;
        } else if (!TextUtils.isEmpty(AppConfig.getInst().mPendingChater))
        {
            long count = DbHelper.countForUnreadMsgsAllChat(AppConfig.getInst().getUid());
            if (count == 1)
            {
                TbChatMessages msg = DbHelper.getUnReadMsg();
                if (msg != null)
                {
                    TbLastMessage lastMessage = DbHelper.getLastMsg(msg.reserve1, 1);
                    if (lastMessage != null)
                    {
                        UIHelper.showChatActivity(this, lastMessage.lastMsgTarget, lastMessage.app, lastMessage.isWorkMate);
                    }
                }
            } else
            {
                AppConfig.getInst().finishActivitysExceptCacheUI();
                selectTab(TAB_CONVERSATION);
            }
            AppConfig.getInst().mPendingChater = null;
        } else if (AppConfig.getInst().mPendingTypeFromThirdApp >= 0)
        {
            selectTab(AppConfig.getInst().mPendingTypeFromThirdApp);
            AppConfig.getInst().mPendingTypeFromThirdApp = -1;
        }
    }

    private void CheckUpdate()
    {
        if (isUpateDialogShow())
            return;

        if (isNeedForceUpdate())
        {
            HttpManager.upDate(this, false);
        } else
        {
            String updateTime = AppPreference.getString(this, "updateTime");
            if (TextUtils.isEmpty(updateTime))
            {
                HttpManager.upDate(this, false);
            } else
            {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = null;
                try
                {
                    d = dateStr.parse(updateTime);
                } catch (ParseException e)
                {
                    e.printStackTrace();
                }
                if (d != null)
                {
                    calendar.setTime(d);
                    Calendar currentTime = Calendar.getInstance();
                    currentTime.setTimeInMillis(System.currentTimeMillis());
                    if (currentTime.after(calendar))
                    {
                        HttpManager.upDate(this, false);
                    }
                }
            }
        }
    }

    private boolean isUpateDialogShow()
    {
        return mUpdateProgressdialog != null && mUpdateProgressdialog.isShowing();
    }

    private boolean isNeedForceUpdate()
    {

        String ver = AppPreference.getString(this, "ver");
        return !TextUtils.isEmpty(ver) && !ver.equals(ManifestUtils.getVersionName(this));
    }

    private void showForceDownLoadProgressDialog(String downloadUrl)
    {
        mUpdateProgressdialog = new Dialog(this, R.style.CustomUpdateProgressDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_download_notification, null);

        ImageView topImageView = (ImageView) view.findViewById(R.id.layout_download_notification_image);
        topImageView.setVisibility(View.GONE);

        TextView msgTv = (TextView) view.findViewById(R.id.layout_download_notification_apk_text);
        msgTv.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10),
                DensityUtil.dip2px(this, 10));
        msgTv.setText("正在下载...");
        final TextView percentTv = (TextView) view.findViewById(R.id.layout_download_notification_apk_percent);

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.layout_download_notification_apk_progressbar);
        progressBar.setMax(100);

        TextView cancelTv = (TextView) view.findViewById(R.id.cancel);
        cancelTv.setVisibility(View.VISIBLE);
        cancelTv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mUpdateProgressdialog.dismiss();
                DownloadManagerWraper.getInstance().cancle();
                AppConfig.getInst().quitSelfWithOutBroadcast();

            }
        });

        mUpdateProgressdialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        WindowManager.LayoutParams lp = mUpdateProgressdialog.getWindow().getAttributes();
        lp.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(this, 30);
        mUpdateProgressdialog.getWindow().setAttributes(lp);
        mUpdateProgressdialog.setCancelable(false);
        mUpdateProgressdialog.show();
        DownloadManagerWraper.getInstance().download(downloadUrl, "/dd_seller", new DownloadApk.DownloadApkStateListener()
        {

            @Override
            public void onUpdate(int percent)
            {
                percentTv.setText(percent + "%");
                progressBar.setProgress(percent);
            }

            @Override
            public void onFinish()
            {
                mUpdateProgressdialog.dismiss();
                finish();
            }

        });

    }

    private void init()
    {
        mPager = (ViewPager) findViewById(R.id.pager);
        mIndicatorTabStrip = (LinearLayout) findViewById(R.id.tabs);
        mChattingContainer = findViewById(R.id.div_fragment);
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), this);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOffscreenPageLimit(TABS.length);
        for (int i = 0; i < TABS.length; i++)
        {
            View tab = mPagerAdapter.onCreateTabIndicatorView(i);
            tab.setTag(i);
            tab.setOnClickListener(this);
            mIndicatorTabStrip.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                updateTabSelection();
                Fragment fragment = mPagerAdapter.getItem(position);
                if (fragment instanceof IFragmentPageSelectedListener && fragment.isAdded())
                {
                    ((IFragmentPageSelectedListener) fragment).onPageSelected();
                }
            }
        });
        mPager.setCurrentItem(positionOfTab(TAB_CONTROLPLATFORM));
        updateTabSelection();
    }

    private static int positionOfTab(int tabIndex)
    {
        for (int i = 0; i < TABS.length; i++)
        {
            if (TABS[i] == tabIndex)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Selects a tab by its index (0 to 4); other indexes are ignored.
     */
    public void selectTab(int tabIndex)
    {
        int position = positionOfTab(tabIndex);
        if (position >= 0 && mPager != null)
        {
            mPager.setCurrentItem(position);
        }
    }

    /**
     * The tab index of the page shown.
     */
    public int getCurrentTab()
    {
        return TABS[mPager.getCurrentItem()];
    }

    private void updateTabSelection()
    {
        int current = mPager.getCurrentItem();
        for (int i = 0; i < mIndicatorTabStrip.getChildCount(); i++)
        {
            mIndicatorTabStrip.getChildAt(i).setSelected(i == current);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (getIntent() != null && getIntent().getBooleanExtra("fromlogin", false))
        {
            getIntent().removeExtra("fromlogin");
        } else
        {
            mBaseHelper.isShowGesture(this);
        }
        AppConfig.getInst().isShowingMainUi = true;
        MyInfo.mMainUiShowing = true;
        BinderProxyClient.proxyShowMainUI(true);
        updateIndicatorTabStrip();
        CheckUpdate();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onStop()
    {
        if (!AppConfig.getInst().mIsGestureShow)
        {
            mBaseHelper.onStop();
        }
        mPressBack = false;
        super.onStop();
        AppConfig.getInst().isShowingMainUi = false;
        MyInfo.mMainUiShowing = false;
        BinderProxyClient.proxyShowMainUI(false);
    }

    @Override
    protected void onDestroy()
    {

        if (ManifestUtils.isRunningForeground(this))
        {
            AppPreference.putLong(this, "currentTime", System.currentTimeMillis());
        }
        mBaseHelper.destroy();
        mBaseHelper = null;
        AppConfig.getInst().removeActivity(this);

        // Update account info.
        mPendingAccountInfo = AppConfig.getInst().mAccountInfo;
        if (mPendingAccountInfo != null)
        {
            getSupportLoaderManager().restartLoader(LOADER_SAVE_ACCOUNT_INFO, null, this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        Object tag = v.getTag();
        if (tag instanceof Integer)
        {
            mPager.setCurrentItem((Integer) tag);
        }
    }

    /**
     * Shows FragmentChatting over the tabs for the chat named by a "start_chatting" event; the extras
     * are those ActivityChatting is started with.
     */
    private void startChatting(Intent event)
    {
        Intent intent = new Intent();
        intent.putExtra("UID", event.getStringExtra(BCLocaLightweight.KEY_VALUE));
        intent.putExtra("GID", event.getStringExtra(BCLocaLightweight.KEY_VALUE2));
        intent.putExtra("APP", event.getStringExtra(BCLocaLightweight.KEY_VALUE3));
        intent.putExtra("isworkmate", event.getBooleanExtra(BCLocaLightweight.KEY_VALUE4, false));
        intent.putExtra("pendingMessage", event.getStringExtra(BCLocaLightweight.KEY_VALUE5));
        intent.putExtra("from_third_app", event.getBooleanExtra(BCLocaLightweight.KEY_VALUE6, false));
        intent.putExtra("send_ow", event.getBooleanExtra(BCLocaLightweight.KEY_VALUE7, false));

        if (mFragmentChatting == null)
        {
            mFragmentChatting = new FragmentChatting();
            getSupportFragmentManager().beginTransaction().replace(R.id.div_fragment, mFragmentChatting, "chatting").commitNow();
        } else
        {
            mFragmentChatting.myDestroy();
        }
        mChattingContainer.setVisibility(View.VISIBLE);
        mFragmentChatting.startChatting(intent);
        mFragmentChatting.toggleChattingViewVisible(true);
        mFragmentChatting.onOpenFinished();
    }

    private boolean isChatting()
    {
        return mFragmentChatting != null && mChattingContainer.getVisibility() == View.VISIBLE;
    }

    private void finishChatting()
    {
        if (isChatting())
        {
            mChattingContainer.setVisibility(View.GONE);
            mFragmentChatting.toggleChattingViewVisible(false);
            mFragmentChatting.myDestroy();
            updateIndicatorTabStrip();
        }
    }

    @Override
    public void onLocalLightweightNotify(Intent intent)
    {
        String event = intent.getStringExtra("key");
        if (!TextUtils.isEmpty(event))
        {
            if (event.equals("finish"))
            {
                finish();
                AppConfig.getInst().removeActivity(this);
            } else if (event.equals("refresh_all_unread") || "chat_message_cleared".equals(event)
                    || "chat_list_cleared".equals(event) || "empty_all_msg".equals(event))
            {
                updateIndicatorTabStrip();
            } else if (event.equals("start_chat_by_uid"))
            {
                checkGoCathActivity();
            } else if ("start_chatting".equals(event))
            {
                if (!AppLabConfig.chatStandalone)
                {
                    startChatting(intent);
                }
            } else if ("chat_finished".equals(event))
            {
                finishChatting();
            } else if ("ieq_version_control".equals(event))
            {
                if (isUpateDialogShow())
                {
                    return;
                }
                int resultCode = intent.getIntExtra("key.result", -1);
                boolean isManual = intent.getBooleanExtra("value3", false);
                if (1 == resultCode)
                {
                    int value = intent.getIntExtra("value", -1);
                    // 无新版本
                    if (3 == value)
                    {
                        if (isManual)
                        {
                            mBaseHelper.showMyMsg(true, getString(R.string.notification_no_update));
                        }
                    } else
                    {
                        String message = intent.getStringExtra("key.msg");
                        final String url = intent.getStringExtra("value2");
                        boolean isForceUpdate;

                        if (value == 0)
                        {
                            isForceUpdate = true;
                        } else
                        {
                            isForceUpdate = false;
                        }

                        if (isForceUpdate)
                        {
                            DialogUtil.showDialogOnlyOk(this, getString(R.string.title_notify), message, getString(R.string.button_update),
                                    new DialogInterface.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            if (!TextUtils.isEmpty(url))
                                            {
                                                showForceDownLoadProgressDialog(url);
                                            }
                                        }

                                    });
                        } else
                        {
                            DialogUtil.showDialogWithOkCancel(this, message, new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (!TextUtils.isEmpty(url))
                                    {
                                        DownloadManagerWraper.getInstance().download(url, "/dd_seller", null);
                                    }

                                }
                            }, getString(R.string.button_update), null, getString(R.string.button_cancel));
                        }
                    }
                } else
                {
                    if (2 == resultCode)
                    {
                        if (isManual)
                        {
                            mBaseHelper.showMyMsg(false, getString(R.string.update_error));
                        }
                    }
                }

            } else if (event.equals("unlockGesture"))
            {
                checkGoCathActivity();
            }
        }
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage packet)
    {
        if ("chat_message".equals(packet.type) || "msg_read_ack".equals(packet.type)
                || "send_sts_msg".equals(packet.type))
        {
            updateIndicatorTabStrip();
        } else if ("get_waiter_info".equals(packet.type) && AppConfig.getInst().mAccountInfo != null)
        {
            // the waiter's level and shop (mall) go into the account, which is saved and shown anew
            down_get_waiter_info.Body body = ((down_get_waiter_info) packet).body;
            mPendingAccountInfo = AppConfig.getInst().mAccountInfo;
            mPendingAccountInfo.level = body.level;
            mPendingAccountInfo.mallId = body.mallId;
            mPendingAccountInfo.mallType = body.mallType;
            mPendingAccountInfo.mallName = body.mallName;
            getSupportLoaderManager().restartLoader(LOADER_SAVE_ACCOUNT_INFO, null, this);
        }
    }

    @Override
    public void onServiceSentPacket(BaseMessage packet)
    {

    }

    @Override
    public void onServiceCommand(int what, Object object1, Object object2)
    {
        if (TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS == what)
        {
            changePromptTopStateBar();
            // 发送推送未读消息
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler()
            {

                @Override
                public boolean queueIdle()
                {
                    jd.cdyjy.jimcore.tcp.ServiceManager.getInstance().sendPushUnread();
                    return false;
                }
            });
            BCLocaLightweight.notifyLoginSucess(this);
            if (MyInfo.mConfig == null)
            {
                MyInfo.loadMySetting();
            }

        } else if (TcpConstant.NOTIFY_STATUS_LOGIN_FAILED == what || TcpConstant.NOTIFY_STATUS_CONNECTED_FAILED == what || TcpConstant.NOTIFY_STATUS_CONNECTIVITY_ERROR == what)
        {
            changePromptTopStateBar();
            String errorMsg = null;
            String errorType = null;
            int errorCode = -1;
            if (object1 != null && object1 instanceof failure)
            {
                failure message = (failure) object1;
                errorMsg = message.body.msg;
                errorCode = message.body.code;
                errorType = message.body.type;
            }
            if (!TextUtils.isEmpty(errorMsg) && 106 == errorCode && !TextUtils.isEmpty(errorType) && errorType.equals("auth"))
            {
                mBaseHelper.showMsg(errorMsg);
                AppConfig.getInst().finishActivitys();
                AppConfig.getInst().quitSelf();
                UIHelper.showLoginActivity(this, 1);
                finish();
            }
        } else if (TcpConstant.NOTIFY_FAILURE_88 == what)
        {
            // signed out elsewhere: sign-in shows the server's message (kept by DDUserStatusManager)
            AppConfig.getInst().quitSelf();
            UIHelper.showLoginActivity(this, 1);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogUtils.d("----------------------FragmentActivity------OnActivityResult-----requestCode = " + requestCode + "   resultCode = " + resultCode);
        if (requestCode == 15)
        {
            String path = AppPreference.getString(this, "update_file_path");
            String ver = AppPreference.getString(this, "ver");
            App.clearUpdateInfo(ver, path);
            AppConfig.getInst().quitSelfWithOutBroadcast();
        } else if (isChatting())
        {
            // Pictures and camera shots are asked for by the chat hosted here.
            mFragmentChatting.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            mPressBack = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestDialogCancel()
    {

    }

    private void changePromptTopStateBar()
    {
        showServiceAuthenticatedState(false);
    }

    /**
     * 显示断线重连时的进度状态
     */
    public void showServiceAuthenticatedState(boolean show)
    {
        BCLocaLightweight.toggleAllProgess(this, show);
    }

    public void updateIndicatorTabStrip()
    {
        if (mIndicatorTabStrip != null && mPagerAdapter != null)
        {
            for (int i = 0; i < TABS.length; i++)
            {
                mPagerAdapter.onCreateTabIndicatorView(i);
            }
        }

    }

    @Override
    public void onBackPressed()
    {
        if (isChatting())
        {
            if (!mFragmentChatting.handleKeyAtBack())
            {
                BCLocaLightweight.notifyChatFinished(this);
            }
            return;
        }
        useHomeKeyFunc();
    }

    private void useHomeKeyFunc()
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        try
        {
            startActivity(intent);
        } catch (Exception e)
        {
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter
    {
        private final Context context;
        private final String[] titles;
        private final int[] title_imgs;
        private View[] holderView = new View[]{null, null, null, null, null};

        public MyPagerAdapter(FragmentManager fm, Context context1)
        {
            super(fm);
            context = context1;
            titles = context.getResources().getStringArray(R.array.tab_page_text);
            title_imgs = new int[]{
                    R.drawable.selector_tab_chat,
                    R.drawable.selector_tab_popdata,
                    R.drawable.selector_tab_platform,
                    R.drawable.selector_tab_notice,
                    R.drawable.selector_tab_setting
            };
        }

        @Override
        public CharSequence getPageTitle(int position)
        {

            return titles[TABS[position]];
        }

        @Override
        public int getCount()
        {
            return TABS.length;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;
            switch (TABS[position])
            {
                case TAB_CONVERSATION:
                {
                    if (null == mFragmentConversation)
                    {
                        mFragmentConversation = new FragmentChatList();
                    }
                    fragment = mFragmentConversation;
                    break;
                }
                case TAB_POPDATA:
                {
                    if (null == mFragmentPOPData)
                    {
                        mFragmentPOPData = new DDPOPDataSnapShotFragment();
                    }
                    fragment = mFragmentPOPData;
                    break;
                }
                case TAB_CONTROLPLATFORM:
                {
                    if (null == mFragmentControlPlatform)
                    {
                        mFragmentControlPlatform = new FragmentWorkspace();
                    }
                    fragment = mFragmentControlPlatform;
                    break;
                }
                case TAB_MESSAGECENTER:
                {
                    if (null == mFragmentMessageCenter)
                    {
                        mFragmentMessageCenter = new FragmentNotice();
                    }
                    fragment = mFragmentMessageCenter;
                    break;
                }
                case TAB_SETTING:
                {
                    if (null == mFragmentSetting)
                    {
                        mFragmentSetting = new FragmentSetting();
                    }
                    fragment = mFragmentSetting;
                    break;
                }
            }
            return fragment;
        }

        public View onCreateTabIndicatorView(int position)
        {
            int tab = TABS[position];
            View view = holderView[tab];
            if (view == null)
            {
                view = ((LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.tab_title_indicater_view, null);
                holderView[tab] = view;
            }
            TextView tv = (TextView) view.findViewById(R.id.title);
            tv.setText(titles[tab]);
            ImageView image = (ImageView) view.findViewById(R.id.icon);
            image.setImageResource(title_imgs[tab]);
            TextView countView = (TextView) view.findViewById(R.id.new_msg_count);
            if (tab == TAB_CONVERSATION)
            {
                long count = DbHelper.countForLastMsgUnread(AppConfig.getInst().getUid());
                if (count > 99)
                {
                    countView.setText("···");
                    countView.setVisibility(View.VISIBLE);
                } else if (count > 0)
                {
                    countView.setText(String.valueOf(count));
                    countView.setVisibility(View.VISIBLE);
                } else
                {
                    countView.setVisibility(View.GONE);
                }
            } else if (TAB_MESSAGECENTER == tab)
            {
                int count = mTabCounts[tab];
                countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                countView.setText(count > 99 ? "99+" : String.valueOf(count));
            } else
            {
                countView.setVisibility(View.GONE);
            }
            return view;
        }
    }


    /**
     * set tab number.
     */
    public void setTabCount(int tabIndex, int count)
    {
        if (tabIndex < 0 || tabIndex >= mTabCounts.length)
        {
            return;
        }
        mTabCounts[tabIndex] = count;
        updateIndicatorTabStrip();
    }

    @Override
    public Loader<TbAccountInfo> onCreateLoader(int id, Bundle args)
    {
        TaskLoader<TbAccountInfo> loader = null;
        switch (id)
        {
            case LOADER_LOAD_ACCOUNT_INFO:
                loader = new TaskLoader<TbAccountInfo>(this, new Callable<TbAccountInfo>()
                {
                    @Override
                    public TbAccountInfo call() throws Exception
                    {
                        return DbHelper.queryAccountInfo(AppConfig.getInst().getUid());
                    }
                });
                break;
            case LOADER_SAVE_ACCOUNT_INFO:
                loader = new TaskLoader<TbAccountInfo>(this, new Callable<TbAccountInfo>()
                {
                    @Override
                    public TbAccountInfo call() throws Exception
                    {
                        DbHelper.saveAccountInfo(mPendingAccountInfo);
                        return mPendingAccountInfo;
                    }
                });
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<TbAccountInfo> loader, TbAccountInfo result)
    {
        if (result != null)
        {
            AppConfig.getInst().setAccountInfo(result);
            BCLocaLightweight.notifyAccountInfoLoaded(this, result);
            if (loader.getId() == LOADER_LOAD_ACCOUNT_INFO)
            {
                // the saved account is shown; its waiter info is asked for anew
                jd.cdyjy.jimcore.tcp.ServiceManager.getInstance().sendGetWaiterInfo();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<TbAccountInfo> loader)
    {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev))
            {
                InputMethodUtils.hideImm(this, v);
            }
        }
        if (isChatting())
        {
            mFragmentChatting.dispatchTouchEvent(ev);
        }
        boolean result = false;
        try
        {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e)
        {
        }
        return result;
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    private boolean isShouldHideInput(View v, MotionEvent event)
    {
        if (v != null && (v instanceof EditText))
        {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)
            {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else
            {
                return true;
            }
        }
        return false;
    }
}
