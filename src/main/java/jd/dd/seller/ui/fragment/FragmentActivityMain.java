package jd.dd.seller.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import jd.dd.seller.App;
import jd.dd.seller.AppConfig;
import jd.dd.seller.AppMyAccount;
import jd.dd.seller.AppPreference;
import jd.dd.seller.R;
import jd.dd.seller.broadcast.BCLocaLightweight;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbAccountInfo;
import jd.dd.seller.db.dbtable.TbChatMessages;
import jd.dd.seller.db.dbtable.TbLastMessage;
import jd.dd.seller.http.HttpManager;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.http.download.DownloadApk;
import jd.dd.seller.http.download.DownloadManagerWraper;
import jd.dd.seller.http.entities.IepAccountInfo;
import jd.dd.seller.http.protocol.TGetAccountInfo;
import jd.dd.seller.tcp.ServiceManager;
import jd.dd.seller.tcp.ServiceMonitor;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.down.broadcast_status;
import jd.dd.seller.tcp.protocol.down.failure;
import jd.dd.seller.ui.UIHelper;
import jd.dd.seller.ui.base.BaseFragment;
import jd.dd.seller.ui.base.BaseHelpInterface;
import jd.dd.seller.ui.base.BaseHelper;
import jd.dd.seller.ui.util.PagerTabIndicaterStrip;
import jd.dd.seller.ui.util.TaskLoader;
import jd.dd.seller.util.DensityUtil;
import jd.dd.seller.util.DialogUtil;
import jd.dd.seller.util.InputMethodUtils;
import jd.dd.seller.util.LogUtils;
import jd.dd.seller.util.ManifestUtils;
import jd.dd.seller.util.NetUtils;
import jd.dd.seller.util.album.Image;

public class FragmentActivityMain extends FragmentActivity implements View.OnClickListener, BaseHelpInterface, LoaderManager.LoaderCallbacks<TbAccountInfo>
{
    private static final int LOADER_LOAD_ACCOUNT_INFO = 0;
    private static final int LOADER_SAVE_ACCOUNT_INFO = 1;
    public static final int TAB_CONVERSATION = 0;
    public static final int TAB_CONTACTS = 1;
    public static final int TAB_CONTROLPLATFORM = 2;
    public static final int TAB_MESSAGECENTER = 3;
    public static final int TAB_SETTING = 4;
    private PagerTabIndicaterStrip mIndicatorTabStrip;
    private MyPagerAdapter mPagerAdapter;
    private FragmentChatList mFragmentConversation;
    private FragmentNotice mFragmentMessageCenter;
    private FragmentWorkspace mFragmentControlPlatform;
    private FragmentOrgList mFragmentOrgList;
    private FragmentSetting mFragmentSetting;
    private Dialog mUpdateProgressdialog;
    private Dialog mUpdateTipDialog;
    private ImageView roof_service_tooltip;
    private String mPhotoPath;
    private boolean mPressBack = false;
    BaseHelper mBaseHelper;
    private TbAccountInfo mPendingAccountInfo;

    /**
     * counter for tabs, 0=TAB_CONVERSATION, 1=TAB_CONTACTS ,2=TAB_CONTROLPLATFORM, 3=TAB_MESSAGECENTER, 4=TAB_SETTING
     */
    private int[] mTabCounts = new int[5];

    private TGetAccountInfo mGetAccountInfo = new TGetAccountInfo();
    private HttpTaskRunner.IEventListener mGetAccountInfoListener = new HttpTaskRunner.IEventListener()
    {
        @Override
        public void onFinished(Message msg)
        {
            if (mGetAccountInfo.responseSuccess())
            {
                IepAccountInfo accountInfoResponse = mGetAccountInfo.accountInfo;
                if (accountInfoResponse != null)
                {
                    TbAccountInfo accountInfo = AppConfig.getInst().mAccountInfo;
                    if (accountInfo == null)
                    {
                        accountInfo = new TbAccountInfo();
                    }
                    accountInfo.userId = accountInfoResponse.userId;
                    accountInfo.avatar = accountInfoResponse.avatar;
                    accountInfo.brandName = accountInfoResponse.brandName;
                    accountInfo.nickname = accountInfoResponse.nickname;
                    accountInfo.signature = accountInfoResponse.signature;
                    accountInfo.status = accountInfoResponse.status;
                    accountInfo.type = accountInfoResponse.type;
                    accountInfo.level = accountInfoResponse.level;
                    accountInfo.venderName = accountInfoResponse.venderName;
                    accountInfo.supplierName = accountInfoResponse.supplierName;
                    accountInfo.groupName = accountInfoResponse.group != null ? accountInfoResponse.group.name : null;
                    accountInfo.groupId = accountInfoResponse.group != null ? accountInfoResponse.group.id : -1;

                    mPendingAccountInfo = accountInfo;
                    getSupportLoaderManager().restartLoader(LOADER_SAVE_ACCOUNT_INFO, null, FragmentActivityMain.this);
                }
            } else
            {
                Toast.makeText(FragmentActivityMain.this, R.string.notification_get_user_info_failed, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_main);
        mBaseHelper = new BaseHelper(this, this);
        init();
        checkGoCathActivity();
        DownloadManagerWraper.create(this);

        setOverflowShowingAlways();
        AppConfig.getInst().init();
        AppConfig.getInst().addActivity(this);

        showRoofLoadingState(false);
        showServiceAuthenticatedState(false);

        changePromptTopStateBar();

        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler()
        {

            @Override
            public boolean queueIdle()
            {
                backBootService();
                ServiceManager.getInstance().sendPushUnread();
                return false;
            }
        });

        mGetAccountInfo.aid = AppConfig.getInst().mMy.aid;
        mGetAccountInfo.uid = mGetAccountInfo.waiterId = AppConfig.getInst().mMy.pin;
        mGetAccountInfo.setOnEventListener(mGetAccountInfoListener);
        mGetAccountInfo.execute();

        AppConfig.getInst().putMyCustomers(DbHelper.getCustomers());
        getSupportLoaderManager().restartLoader(LOADER_LOAD_ACCOUNT_INFO, null, this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mBaseHelper.onResume();
    }

    private void backBootService()
    {
        LogUtils.d("----------------FramgentActivityMain---------backBootService");
        if (!ServiceMonitor.isAuthenticated())
        {
            if (!AppConfig.getInst().mIsGestureShow && AppMyAccount.hasMyInfo(this))
            {
                ServiceManager.getInstance().login(AppConfig.getInst().mMy.pin, AppConfig.getInst().mMy.pwd, AppConfig.getInst().mMy.status);
            }
        }
    }

    private void checkGoCathActivity()
    {
        if (!TextUtils.isEmpty(AppConfig.getInst().mPendingChaterFromThirdApp) && !TextUtils.isEmpty(AppConfig.getInst().mPendingUserFromThirdApp)
                && AppMyAccount.hasMyInfo(this) && AppConfig.getInst().mPendingUserFromThirdApp.equals(AppMyAccount.get(this).pin))
        {
            UIHelper.showChatActivityFormThirdApp(this, AppConfig.getInst().mPendingChaterFromThirdApp, AppConfig.getInst().mPendingIsWorkmateFromThirdApp);
        } else if (!TextUtils.isEmpty(AppConfig.getInst().mPendingChater))
        {
            long count = DbHelper.countForUnreadMsgsAllChat(AppConfig.getInst().mMy.pin);
            ViewPager pager = (ViewPager) findViewById(R.id.pager);
            if (count == 1)
            {
                TbChatMessages msg = DbHelper.getUnReadMsg();
                if (msg != null)
                {
                    TbLastMessage lastMessage = DbHelper.getLastMsg(msg.reserve1, 1);
                    if (lastMessage != null)
                    {
                        if ("send_web_msg".equals(lastMessage.lastMsgType))
                            UIHelper.showChatActivity(this, msg.reserve1, false);
                        else
                            UIHelper.showChatActivity(this, msg.reserve1, true);
                    }
                }
            } else
            {
                if (pager != null)
                {
                    AppConfig.getInst().finishActivitysExceptCacheUI();
                    pager.setCurrentItem(TAB_CONVERSATION);
                }
            }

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
        return (mUpdateTipDialog != null && mUpdateTipDialog.isShowing()) || (mUpdateProgressdialog != null && mUpdateProgressdialog.isShowing());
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
        TextView percentTv = (TextView) view.findViewById(R.id.layout_download_notification_apk_percent);

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.layout_download_notification_apk_progressbar);
        progressBar.setMax(100);

        TextView cancelTv = (TextView) view.findViewById(R.id.layout_download_notification_apk_cancel);
        cancelTv.setVisibility(View.VISIBLE);
        cancelTv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mUpdateProgressdialog.dismiss();
                DownloadManagerWraper.getInstance().cancle();
                App.getInst().quitSelfWithOutCleanInfo();

            }
        });

        mUpdateProgressdialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mUpdateProgressdialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_alert);
        WindowManager.LayoutParams lp = mUpdateProgressdialog.getWindow().getAttributes();
        lp.width = DensityUtil.getScreenMetrics(this).x - DensityUtil.dip2px(this, 30);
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
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        mIndicatorTabStrip = (PagerTabIndicaterStrip) findViewById(R.id.tabs);
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), this);
        pager.setAdapter(mPagerAdapter);
        pager.setOffscreenPageLimit(5);
        mIndicatorTabStrip.setViewPager(pager);
        initIndictatorTabs();
        mIndicatorTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                Fragment fragment = mPagerAdapter.getItem(position);
                if (fragment != null)
                {
                    fragment.onResume();
                    if (fragment.isAdded())
                    {
                        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                        try
                        {
                            Method dispatchPause = childFragmentManager.getClass().getDeclaredMethod("dispatchPause");
                            dispatchPause.invoke(childFragmentManager);
                            Method dispatchResume = childFragmentManager.getClass().getDeclaredMethod("dispatchResume");
                            dispatchResume.invoke(childFragmentManager);
                        } catch (NoSuchMethodException e)
                        {
                            e.printStackTrace();
                        } catch (IllegalAccessException e)
                        {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e)
                        {
                            e.printStackTrace();
                        } catch (InvocationTargetException e)
                        {
                            e.printStackTrace();
                        }

                    }

                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        pager.setCurrentItem(TAB_CONTROLPLATFORM);
        roof_service_tooltip = (ImageView) findViewById(R.id.roof_service_tooltip);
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
        if (mIndicatorTabStrip != null)
        {
            mIndicatorTabStrip.notifyDataSetChanged();
        }
        changePromptTopStateBar();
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
        getSupportLoaderManager().restartLoader(LOADER_SAVE_ACCOUNT_INFO, null, this);
        super.onDestroy();
    }

    private void initIndictatorTabs()
    {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mIndicatorTabStrip.setShouldExpand(true);
        mIndicatorTabStrip.setDividerColor(Color.TRANSPARENT);
        mIndicatorTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        mIndicatorTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        mIndicatorTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        mIndicatorTabStrip.setIndicatorColor(Color.parseColor("#45c01a"));
        mIndicatorTabStrip.setSelectedTextColor(Color.parseColor("#5B82C5"));
        mIndicatorTabStrip.setTabBackground(0);
        mIndicatorTabStrip.setTabPaddingLeftRight(0);
    }

    public void onPrepareSubMenu(SubMenu subMenu)
    {

    }


    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null)
        {
            if (menu.getClass().getSimpleName().equals("MenuBuilder"))
            {
                try
                {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e)
                {
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    private void setOverflowShowingAlways()
    {
        try
        {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {

    }

    private boolean showOverflowButton = true;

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
                mIndicatorTabStrip.notifyDataSetChanged();
            } else if (event.equals("start_chat_by_uid"))
            {
                checkGoCathActivity();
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
                            mUpdateTipDialog = DialogUtil.showDialogOnlyOk(this, message, getString(R.string.button_update),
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
                            mUpdateTipDialog.setCancelable(false);
                            mUpdateTipDialog.setCanceledOnTouchOutside(false);
                        } else
                        {
                            mUpdateTipDialog = DialogUtil.showDialogWithOkCancel(this, message, new DialogInterface.OnClickListener()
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
                            mUpdateTipDialog.setCancelable(true);
                            mUpdateTipDialog.setCanceledOnTouchOutside(true);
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
                if (AppPreference.getBoolean(this, "forceLogout") && AppMyAccount.hasMyInfo(this))
                {
                    AppPreference.remove(this, "forceLogout");
                    ServiceManager.getInstance().fouceLogout(this, getIntent().getStringExtra("start_content"));
                } else
                {
                    backBootService();
                }
            }
        }
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage packet)
    {

        if (packet.type.equals("send_web_msg") || packet.type.equals("leave_msg")
                || packet.type.equals("send_sts_msg"))
        {
            mIndicatorTabStrip.notifyDataSetChanged();
        } else if (packet.type.equals("single_notice"))
        {
            mIndicatorTabStrip.notifyDataSetChanged();
        } else if (packet.type.equals("msg_read_ack"))
        {
            mIndicatorTabStrip.notifyDataSetChanged();
        } else if ("broadcast_status".equals(packet.type))
        {
            broadcast_status.Body body = (broadcast_status.Body) packet.mBody;
             /* 仅仅监听自己的状态信息即可 */
            if (body.pin.equals(AppConfig.getInst().mMy.pin))
            {
                if (AppConfig.getInst().mAccountInfo != null)
                {
                    AppConfig.getInst().mAccountInfo.isPCOnline = body.pcIn;
                }
                getSupportLoaderManager().restartLoader(LOADER_SAVE_ACCOUNT_INFO, null, this);
            }
        }
    }

    @Override
    public void onServiceSentPacket(BaseMessage packet)
    {

    }

    @Override
    public void onServiceCommand(int what, Object object1, Object object2)
    {
        if (1024 == what)
        {
            changePromptTopStateBar();
            // 发送推送未读消息
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler()
            {

                @Override
                public boolean queueIdle()
                {
                    ServiceManager.getInstance().sendPushUnread();
                    return false;
                }
            });
            BCLocaLightweight.notifyLoginSucess(this);
            if (AppConfig.getInst().mMySetting == null)
            {
                AppConfig.getInst().loadMySetting();
            }

        } else if (1025 == what || 1028 == what || 1032 == what)
        {
            changePromptTopStateBar();
            String errorMsg = null;
            String errorType = null;
            int errorCode = -1;
            if (object1 != null && object1 instanceof failure)
            {
                failure message = (failure) object1;
                errorMsg = ((failure.Body) message.mBody).msg;
                errorCode = ((failure.Body) message.mBody).code;
                errorType = ((failure.Body) message.mBody).type;
            }
            if (!TextUtils.isEmpty(errorMsg) && 106 == errorCode && !TextUtils.isEmpty(errorType) && errorType.equals("auth"))
            {
                mBaseHelper.showMsg(errorMsg);
                AppConfig.getInst().finishActivitys();
                App.getInst().quitSelf();
                UIHelper.showLoginActivity(this, true);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogUtils.d("----------------------FragmentActivity------OnActivityResult-----requestCode = " + requestCode + "   resultCode = " + resultCode);
        if (requestCode == 1006)
        {
            File file = new File(mPhotoPath);
            if (file.exists())
            {
                AppConfig.getInst().mPhotoPath = mPhotoPath;
                ArrayList<Image> pathes = new ArrayList<Image>();
                Image image = new Image();
                image.path = mPhotoPath;
                pathes.add(image);
                UIHelper.showActivityImageSelect(this, pathes);
            }
        } else if (requestCode == 1011 && data != null)
        {
            if (resultCode != Activity.RESULT_OK)
                return;
            ArrayList<Image> paths = (ArrayList<Image>) data.getSerializableExtra("ImagePathes");
            boolean showOriginal = data.getBooleanExtra("ShowOriginal", false);
            AppConfig.getInst().mPhotoPath = showOriginal ? paths.get(0).path : paths.get(0).thumbnailPath;
        } else if (requestCode == 15)
        {
            String path = AppPreference.getString(this, "update_file_path");
            String ver = AppPreference.getString(this, "ver");
            App.getInst().clearUpdateInfo(ver, path);
            App.getInst().quitSelfWithOutCleanInfo();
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
        if (!NetUtils.isNetworkAvailable(this))
        {
            showRoofLoadingState(false);
            showServiceAuthenticatedState(false);
        } else if (!ServiceMonitor.isAuthenticated())
        {
            showServiceAuthenticatedState(true);
        } else
        {
            showServiceAuthenticatedState(false);
        }
    }

    public void showRoofLoadingState(boolean show)
    {
        if (show)
        {
            showServiceAuthenticatedState(false);
        }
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
        if (mIndicatorTabStrip != null)
        {
            mIndicatorTabStrip.notifyDataSetChanged();
        }

    }

    @Override
    public void onBackPressed()
    {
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

    public class MyPagerAdapter extends FragmentPagerAdapter implements PagerTabIndicaterStrip.ITabIndicatorViewProvider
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
                    R.drawable.bg_tab_chat,
                    R.drawable.bg_tab_contacts,
                    R.drawable.bg_tab_platform,
                    R.drawable.bg_tab_notice,
                    R.drawable.bg_tab_setting
            };
        }

        @Override
        public CharSequence getPageTitle(int position)
        {

            return titles[position];
        }

        @Override
        public int getCount()
        {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position)
        {
            BaseFragment fragment = null;
            switch (position)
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
                case TAB_CONTACTS:
                {
                    if (null == mFragmentOrgList)
                    {
                        mFragmentOrgList = new FragmentOrgList();
                    }
                    fragment = mFragmentOrgList;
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

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {

        }

        @Override
        public View onCreateTabIndicatorView(int position)
        {
            View view = holderView[position];
            if (view == null)
            {
                view = ((LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.tab_title_indicater_view, null);
                holderView[position] = view;
            }
            TextView tv = (TextView) view.findViewById(R.id.new_msg_count_indicate_title);
            tv.setText(titles[position]);
            ImageView image = (ImageView) view.findViewById(R.id.tab_image);
            image.setImageResource(title_imgs[position]);
            TextView tv1 = (TextView) view.findViewById(R.id.new_msg_count_indicate_count);
            if (position == TAB_CONVERSATION)
            {
                long count = DbHelper.countForLastMsgUnread(AppConfig.getInst().mMy.pin);
                if (count > 99)
                {
                    tv1.setText("···");
                    tv1.setVisibility(View.VISIBLE);
                } else if (count > 0)
                {
                    tv1.setText(String.valueOf(count));
                    tv1.setVisibility(View.VISIBLE);
                } else
                {
                    tv1.setVisibility(View.GONE);
                }
            } else if (TAB_CONTACTS == position)
            {
                tv1.setVisibility(View.GONE);
            } else if (TAB_CONTROLPLATFORM == position)
            {
                tv1.setVisibility(View.GONE);
            } else if (TAB_MESSAGECENTER == position)
            {
                int count = mTabCounts[position];
                tv1.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                tv1.setText(count > 99 ? "99+" : String.valueOf(count));
            } else if (TAB_SETTING == position)
            {
                tv1.setVisibility(View.GONE);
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
        mIndicatorTabStrip.notifyDataSetChanged();
    }

    @Override
    public Loader<TbAccountInfo> onCreateLoader(int id, Bundle args)
    {
        TaskLoader loader = null;
        switch (id)
        {
            case LOADER_LOAD_ACCOUNT_INFO:
                loader = new TaskLoader<TbAccountInfo>(this, new Callable<TbAccountInfo>()
                {
                    @Override
                    public TbAccountInfo call() throws Exception
                    {
                        TbAccountInfo accountInfo = DbHelper.queryAccountInfo(AppConfig.getInst().mMy.pin);
                        return accountInfo;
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
            AppConfig.getInst().mAccountInfo = result;
            BCLocaLightweight.notifyAccountInfoLoaded(this, result);
        }
    }

    @Override
    public void onLoaderReset(Loader<TbAccountInfo> loader)
    {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
        {
        }
        return super.onTouchEvent(event);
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
