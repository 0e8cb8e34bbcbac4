/*
 * Shows a three-page intro pager. The activity is the delegate that gives FlashPagerAdapter the
 * page count, the layout and the per-page binding, and the circle indicator follows the pager. The
 * button on the last page stores "showpage" so that ActivityFlash skips the pager from then on,
 * then runs ActivityFlash.processFlash with this activity as context. Login results from that flow
 * arrive in onServiceCommand here, which handles them like ActivityFlash but with fewer steps.
 */
package jd.dd.waiter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.AppPreference;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.flash.CommonPagerAdapterDelegate;
import jd.dd.waiter.ui.flash.FlashPagerAdapter;
import jd.dd.waiter.ui.indicator.CirclePageIndicator;
import jd.dd.waiter.util.LogUtils;

public class ActivityFlashViewPager extends BaseActivity implements CommonPagerAdapterDelegate, View.OnClickListener {

    private CirclePageIndicator mIndicator;
    private FlashPagerAdapter mAdapter;
    private ViewPager mViewPager;

    /**
     * PAGES, PAGES_TITLE and PAGES_SUBTITLE are indexed by the same page position and must keep
     * the same length. getCount uses PAGES, while the last-page button check uses PAGES_TITLE.
     */
    private static int[] PAGES = {R.drawable.icon_flash_page_1, R.drawable.icon_flash_page_2,
            R.drawable.icon_flash_page_3};
    private static int[] PAGES_TITLE = {R.string.flash_page_title_1, R.string.flash_page_title_2,
            R.string.flash_page_title_3};
    private static int[] PAGES_SUBTITLE = {R.string.flash_page_subtitle_1, R.string.flash_page_subtitle_2,
            R.string.flash_page_subtitle_3};

    /**
     * Shared by the timeout handler, onServiceCommand and onDestroy.
     */
    private int mWhatLoginMsg = 1;

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWhatLoginMsg == msg.what) {
                ServiceManager.getInstance().cancelLogin();
                dismissRequestDialog();
                showMsg(getString(R.string.ui_msg_global_time_out));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        getNavigationBar().hide();
        InitView();
        InitData();
    }

    private void InitView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mAdapter = new FlashPagerAdapter(this);
        // Registers this activity as the adapter's delegate before the adapter is attached to the
        // pager.
        mAdapter.setItems(this);

        mViewPager.setAdapter(mAdapter);
        // The indicator is bound after the adapter is set, so it sees the three pages.
        mIndicator.setViewPager(mViewPager);
    }

    private void InitData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onServiceCommand(int what, Object object1, Object object2) {
        super.onServiceCommand(what, object1, object2);
        // Unlike ActivityFlash, success here does not reload the profile or settings or call
        // onUserChanged. It only reads the settings from the database when mConfig is null.
        if (TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS == what) {
            mHandler.removeMessages(mWhatLoginMsg);

            if (MyInfo.mConfig == null) {
                MyInfo.mConfig = DbHelper.getMySetting();
            }
            if (MyInfo.mConfig != null && MyInfo.mConfig.gesture_password_vertify && TextUtils.isEmpty(MyInfo.mConfig.gesture_password)) {
                UIHelper.startCreateGesturePasswordActivity(this, true, false);
                finish();
            } else {
                if (!AppConfig.getInst().mIsGestureShow) {
                    UIHelper.showMainActivity(this);
                    finish();
                }
            }
        } else if (TcpConstant.NOTIFY_STATUS_LOGIN_FAILED == what || 1125 == what) {
            mHandler.removeMessages(mWhatLoginMsg);

            String msg = null;
            // The failure code is not read here, so server code 197 keeps the server's own text.
            if (object1 != null && object1 instanceof failure) {
                failure failury = (failure) object1;
                msg = failury.body.msg;
            }

            if (TextUtils.isEmpty(msg)) {
                // The connectivity-error test can't match in this branch; code 1125 falls
                // through to the cr-failed text.
                if (TcpConstant.NOTIFY_STATUS_LOGIN_FAILED == what || TcpConstant.NOTIFY_STATUS_CONNECTIVITY_ERROR == what) {
                    msg = getString(R.string.err_login_failed);
                } else {
                    msg = getString(R.string.err_cr_failed);
                }
            }
            showMsg(msg);
            LogUtils.d("", "-------ActivityFlash--------ServiceComand----what = " + what);
            AppConfig.getInst().quitSelf();

            //跳转
            UIHelper.showLoginActivity(this, 1);
            finish();

        } else if (TcpConstant.NOTIFY_STATUS_CONNECTED_FAILED == what || TcpConstant.NOTIFY_STATUS_CONNECTIVITY_ERROR == what) {

            // Only connection-failed and connectivity-error land here. Location-tracker errors
            // fall through all branches.
            mHandler.removeMessages(mWhatLoginMsg);
            showMsg(getString(R.string.err_connect_failed));
            MyAccountInfo.clear();
            //跳转
            UIHelper.showLoginActivity(this, 1);
            finish();

        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending timeout message before the activity goes away.
        mHandler.removeMessages(mWhatLoginMsg);
        super.onDestroy();
    }

    /**
     * 处理 UI 层级观察者接受到的通知（观察模式)
     *
     * @param intent
     */
    @Override
    public void onLocalLightweightNotify(Intent intent) {
        super.onLocalLightweightNotify(intent);
        String key = intent.getStringExtra("key");
        // Opens the main screen once the gesture is unlocked, ending the wait that the success
        // branch leaves when mIsGestureShow is set.
        if (!TextUtils.isEmpty(key) && key.equals("unlockGesture")) {
            UIHelper.showMainActivity(this);
            finish();
        }
    }


    @Override
    public int getCount() {
        // Three pages. PAGES sets the count the adapter uses.
        return PAGES.length;
    }

    @Override
    public int getLayoutItAtPostion(int postion) {
        // Every page inflates the same item layout. Only the texts, the image and the button
        // differ.
        return R.layout.item_flash_view_pager;
    }

    @Override
    public void initViewAtPosition(View root, int postion) {
        TextView title = (TextView) root.findViewById(R.id.txt_title);
        if (title != null) {
            title.setText(PAGES_TITLE[postion]);
        }
        TextView subTitle = (TextView) root.findViewById(R.id.txt_subtitle);
        if (subTitle != null) {
            subTitle.setText(PAGES_SUBTITLE[postion]);
        }

        ImageView image = (ImageView) root.findViewById(R.id.image);
        if (image != null) {
            image.setImageResource(PAGES[postion]);
        }

        // mBt has no null check, so the item layout must contain bt_bottom. With three pages,
        // position 2 shows the button with this click listener, and positions 0 and 1 hide it and
        // drop the listener.
        TextView mBt = (TextView) root.findViewById(R.id.bt_bottom);
        if (postion == PAGES_TITLE.length - 1) {
            mBt.setOnClickListener(this);
            mBt.setVisibility(View.VISIBLE);
        } else {
            mBt.setOnClickListener(null);
            mBt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_bottom:
                // The flag is stored before processFlash routes away, so the pager does not appear
                // on later launches.
                AppPreference.putBoolean(this, "showpage", true);
                ActivityFlash.processFlash(this);
                break;
        }

    }
}
