/*
 * Shows the signed-in account's workspace: a profile header with presence status, a grid of
 * shortcut buttons chosen by role, and six statistics for today or yesterday. The account record
 * arrives either from the database through a loader or from a local notification. Both routes go
 * through updateAccountInfo, which picks an AccountType, rearranges the buttons and labels, then
 * requests statistics for the selected day. Presence comes from an HTTP request at start, from TCP
 * broadcasts, and from manual switches in a pop-up menu. Each route writes through to preferences,
 * the database and the account info cached in AppConfig.
 */
package jd.dd.seller.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RadioGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import jd.dd.seller.AppConfig;
import jd.dd.seller.AppPreference;
import jd.dd.seller.R;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbAccountInfo;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.http.entities.IepShopData;
import jd.dd.seller.http.entities.IepStatus;
import jd.dd.seller.http.protocol.TGetStatus;
import jd.dd.seller.http.protocol.TShopData;
import jd.dd.seller.tcp.ServiceManager;
import jd.dd.seller.tcp.UserInfo;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.down.broadcast;
import jd.dd.seller.tcp.protocol.down.broadcast_status;
import jd.dd.seller.tcp.protocol.down.shop_message_ack;
import jd.dd.seller.ui.ActivityCustomerManage;
import jd.dd.seller.ui.ActivityOrderManage;
import jd.dd.seller.ui.ActivitySurveyOverview;
import jd.dd.seller.ui.ActivityWaiterManage;
import jd.dd.seller.ui.ActivityWaiterOverview;
import jd.dd.seller.ui.UIHelper;
import jd.dd.seller.ui.base.BaseFragment;
import jd.dd.seller.ui.temp.OverflowPopWindow;
import jd.dd.seller.ui.util.CircleImageView;
import jd.dd.seller.ui.util.TaskLoader;
import jd.dd.seller.ui.widget.PullToRefreshView;
import jd.dd.seller.util.DateUtils;
import jd.dd.seller.util.DialogUtil;
import jd.dd.seller.util.ImageLoader;
import jd.dd.seller.util.NetUtils;
import jd.dd.seller.util.StatusUtils;

import me.evvedor.navigationbar.NavigationBar;

/**
 * Implements Runnable so that run can be posted on mAvatar as the timeout for a status switch; a
 * matching TCP ack removes it before it fires.
 */
public class FragmentWorkspace extends BaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, LoaderManager.LoaderCallbacks<TbAccountInfo>, Runnable,
        PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Each constant pairs the shortcut button ids placed in the grid, in order, with the six label
     * strings for the statistics, in order. The label order must match the fields displayShopData
     * writes to mData1..mData6 for the same constant.
     */
    private enum AccountType {
        POP_MAIN_ACCOUNT(new int[] { R.id.orderManage, R.id.surveyOverview,
                R.id.customerManage, R.id.waiterManage, R.id.openJingMai },
                new int[] { R.string.label_shop_pv,
                        R.string.label_shop_visitor_count,
                        R.string.label_shop_order_count,
                        R.string.label_shop_reception_count,
                        R.string.label_shop_contribute_to_order_count,
                        R.string.label_shop_satisfaction }), POP_LEADER(
                new int[] { R.id.orderManage, R.id.surveyOverview,
                        R.id.customerManage, R.id.waiterManage,
                        R.id.openJingMai },
                new int[] { R.string.label_shop_pv,
                        R.string.label_shop_visitor_count,
                        R.string.label_shop_order_count,
                        R.string.label_shop_reception_count,
                        R.string.label_shop_contribute_to_order_count,
                        R.string.label_shop_satisfaction }), POP_WAITER(new int[] {
                R.id.orderManage, R.id.surveyOverview, R.id.customerManage,
                R.id.openJingMai }, new int[] {
                R.string.label_waiter_reception_count,
                R.string.label_waiter_contribute_to_order_count,
                R.string.label_waiter_contribute_to_commodity_count,
                R.string.label_waiter_reply_rate,
                R.string.label_waiter_contribute_to_order_rate,
                R.string.label_waiter_satisfaction }), MAIN_ACCOUNT(
                new int[] { R.id.waiterOverview, R.id.customerManage,
                        R.id.waiterManage }, new int[] {
                        R.string.label_shop_consult_count,
                        R.string.label_shop_reception_count,
                        R.string.label_shop_contribute_to_order_count,
                        R.string.label_shop_link_rate,
                        R.string.label_shop_answer_rate,
                        R.string.label_shop_satisfaction }), LEADER(
                new int[] { R.id.waiterOverview, R.id.customerManage,
                        R.id.waiterManage }, new int[] {
                        R.string.label_group_consult_count,
                        R.string.label_group_reception_count,
                        R.string.label_group_contribute_to_order_count,
                        R.string.label_group_answer_rate,
                        R.string.label_group_reply_rate,
                        R.string.label_group_satisfaction }), WAITER(
                new int[] { R.id.waiterOverview, R.id.customerManage },
                new int[] { R.string.label_waiter_reception_count,
                        R.string.label_waiter_contribute_to_order_count,
                        R.string.label_waiter_contribute_to_commodity_count,
                        R.string.label_waiter_reply_rate,
                        R.string.label_waiter_contribute_to_order_rate,
                        R.string.label_waiter_satisfaction });

        /**
         * Index i is placed at grid row i/2 and column i%2, so the order here sets the on-screen
         * layout.
         */
        public int[] menus;
        /**
         * Entry i becomes the text of the view named dataLabel(i+1); six entries, one per
         * statistic switcher.
         */
        public int[] datas;

        AccountType(int[] menus, int[] datas) {
            this.menus = menus;
            this.datas = datas;
        }
    }

    /**
     * Opened in a browser only when launching the app from openJingMai throws and the user
     * confirms the dialog.
     */
    private final static String DOWNLOAD_JINGMAI_URL = "http://download.example/mobile/download.html";

    private View mTitleView;

    private PullToRefreshView mPull;
    private CircleImageView mAvatar;
    private TextView mUsername, mShopName, mOnlineState;
    private GridLayout mIcons;
    private ViewGroup mButtons;
    private View mOrderManage, mCustomerManage, mWaiterManage, mOpenJingMai,
            mWaiterOverview, mSurveyOverview;

    /**
     * Filled only by displayShopData; which statistic lands in which switcher depends on
     * mAccountType.
     */
    private TextSwitcher mData1, mData2, mData3, mData4, mData5, mData6;

    private RadioGroup mSegments;

    private TGetStatus mGetStatus = new TGetStatus();

    /**
     * One task object is reused for every statistics request; its beginTime also records the last
     * requested date, which reloadShopData uses to skip duplicates.
     */
    private TShopData mShopData = new TShopData();

    /**
     * Formats with at most two decimals and drops trailing zeros: 85.456 gives "85.46", 3.0 gives
     * "3".
     */
    private DecimalFormat mShopDataFormat = new DecimalFormat("#.##");

    /**
     * Stays at this default until account info with a known type and level arrives;
     * displayShopData switches on it.
     */
    private AccountType mAccountType = AccountType.POP_MAIN_ACCOUNT;

    /**
     * Holds the latest info delivered by notification, so that onAttach and onActivityCreated can
     * reapply it once views exist.
     */
    private TbAccountInfo mAccountInfo;

    private OverflowPopWindow mOverflowPopWindow;

    private View mItemOnline, mItemLeave, mItemHangUp;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Account info may arrive through a notification before the fragment is attached.
        // updateAccountInfo returns early while there is no activity, view or info, so
        // onActivityCreated reapplies it once the views exist.
        updateAccountInfo(mAccountInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            ViewGroup containerNav, Bundle savedInstanceState) {
        // The title view is inflated without attaching it; onViewCreated hands it to the
        // navigation bar as a custom view.
        View view = inflater.inflate(R.layout.fragment_workspace, container,
                false);
        mTitleView = inflater.inflate(R.layout.title_workspace, containerNav,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NavigationBar navigationBar = getNavigationBar();
        navigationBar.setDisplayOptions(2);
        navigationBar.setCustomView(mTitleView);

        mPull = (PullToRefreshView) view.findViewById(R.id.pull);
        // Only the pull-down header refresh is used; the footer is disabled.
        mPull.setFooterRefresh(false);

        mAvatar = (CircleImageView) view.findViewById(R.id.avatar);
        mUsername = (TextView) view.findViewById(R.id.username);
        mShopName = (TextView) view.findViewById(R.id.shopName);
        mOnlineState = (TextView) view.findViewById(R.id.onlineState);
        mOnlineState.setOnClickListener(this);

        // All six shortcut buttons start inside mButtons and each gets a listener here, whatever
        // the role; applyAccountType later moves the role's subset into mIcons.
        mButtons = (ViewGroup) view.findViewById(R.id.buttons);
        mOrderManage = mButtons.findViewById(R.id.orderManage);
        mSurveyOverview = mButtons.findViewById(R.id.surveyOverview);
        mWaiterOverview = mButtons.findViewById(R.id.waiterOverview);
        mCustomerManage = mButtons.findViewById(R.id.customerManage);
        mWaiterManage = mButtons.findViewById(R.id.waiterManage);
        mOpenJingMai = mButtons.findViewById(R.id.openJingMai);

        mOrderManage.setOnClickListener(this);
        mSurveyOverview.setOnClickListener(this);
        mCustomerManage.setOnClickListener(this);
        mWaiterManage.setOnClickListener(this);
        mWaiterOverview.setOnClickListener(this);
        mOpenJingMai.setOnClickListener(this);

        mIcons = (GridLayout) view.findViewById(R.id.icons);

        mData1 = (TextSwitcher) view.findViewById(R.id.data1);
        mData2 = (TextSwitcher) view.findViewById(R.id.data2);
        mData3 = (TextSwitcher) view.findViewById(R.id.data3);
        mData4 = (TextSwitcher) view.findViewById(R.id.data4);
        mData5 = (TextSwitcher) view.findViewById(R.id.data5);
        mData6 = (TextSwitcher) view.findViewById(R.id.data6);

        mSegments = (RadioGroup) view.findViewById(R.id.dateSegments);

        mSegments.setOnCheckedChangeListener(this);
        mPull.setOnHeaderRefreshListener(this);

        // Until account info loads, the header shows the raw pin and a "--" shop name.
        mUsername.setText(AppConfig.getInst().mMy.pin);
        mShopName.setText(getString(R.string.label_shop_name, "--"));

        // Loader id 0 runs the database query from onCreateLoader; its result arrives in
        // onLoadFinished.
        getLoaderManager().restartLoader(0, null, this);

        // Built here so mOverflowPopWindow exists before the status label can be clicked.
        initPopWindow();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UserInfo userInfo = AppConfig.getInst().mMy;
        // Both requests identify the user by the same aid and pin from AppConfig; only the status
        // request is started here, while statistics wait for account info.
        mGetStatus.username = AppConfig.getInst().mMy.pin;
        mGetStatus.setOnEventListener(mGetStatusListener);
        mShopData.aid = mGetStatus.aid = userInfo.aid;
        mShopData.uid = mGetStatus.uid = userInfo.pin;
        mShopData.setOnEventListener(mShopDataListener);
        addAutoFinishTasker(mGetStatus);
        addAutoFinishTasker(mShopData);
        mGetStatus.execute();
        updateAccountInfo(mAccountInfo);
    }

    /**
     * Rebuilds the grid for a role. First every button in the grid is returned to mButtons, so
     * switching roles leaves no stale buttons. Then each menu id is placed at row i/2 and column
     * i%2 with column weight 1, giving two equal columns. For example, MAIN_ACCOUNT's three
     * buttons land at (0,0), (0,1) and (1,0). Null type or missing view does nothing.
     */
    private void applyAccountType(AccountType type) {
        if (type != null) {
            View view = getView();
            if (view == null) {
                return;
            }
            moveAllTo(mIcons, mButtons);

            int menusCount = type.menus.length;
            for (int i = 0; i < menusCount; i++) {
                View menu = mButtons.findViewById(type.menus[i]);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                        GridLayout.spec(i / 2, 1, 0f), GridLayout.spec(i % 2, 1,
                                1f));
                menu.setLayoutParams(params);
                moveTo(menu, mIcons);
            }

            Resources r = getResources();
            String packageName = getActivity().getPackageName();
            // Label views are found by resource name "dataLabel1" to "dataLabel6"; a name with no
            // matching view is skipped.
            for (int i = 0; i < type.datas.length; i++) {
                int id = r.getIdentifier("dataLabel" + (i + 1), "id",
                        packageName);
                TextView menu = (TextView) view.findViewById(id);
                if (menu != null) {
                    menu.setText(type.datas[i]);
                }
            }
        }
    }

    /**
     * A view can have only one parent, so it is detached first; addView would throw
     * IllegalStateException otherwise. A null view is ignored.
     */
    private void moveTo(View view, ViewGroup target) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
            target.addView(view);
        }
    }

    private void moveAllTo(ViewGroup origin, ViewGroup target) {
        // The count is read once because moving children shrinks origin while the loop runs.
        int count = origin.getChildCount();
        for (int i = 0; i < count; i++) {
            // each move removes the first child, so the next one shifts to index 0
            View view = origin.getChildAt(0);
            moveTo(view, target);
        }
    }

    @Override
    public void onClick(View v) {
        UserInfo userInfo = AppConfig.getInst().mMy;
        switch (v.getId()) {
        case R.id.orderManage:
            startActivity(ActivityOrderManage.getIntent(getActivity()));
            break;
        case R.id.surveyOverview:
            startActivity(ActivitySurveyOverview.getIntent(getActivity()));
            break;
        case R.id.waiterOverview:
            startActivity(ActivityWaiterOverview.getIntent(getActivity()));
            break;
        case R.id.customerManage:
            startActivity(ActivityCustomerManage.getIntent(getActivity()));
            break;
        case R.id.waiterManage:
            startActivity(ActivityWaiterManage.getIntent(getActivity()));
            break;
        case R.id.openJingMai:
            // Any exception while launching the app falls back to offering the download page.
            try {
                UIHelper.openJMApp(getActivity());
            } catch (Exception e) {
                showDownLoadJMDialog();
            }
            break;
        // Each status item follows the same sequence. Any pending timeout is removed and a fresh
        // one is posted, so only one is ever waiting. The request's message id is kept for
        // matching the ack, and the display is updated right away without waiting for the server.
        // The same code goes to the server and to updateStatus, so the label matches the request.
        case R.id.layout_main_action_overflow_item_online:
            mAvatar.removeCallbacks(this);
            mAvatar.postDelayed(this, NetUtils.tcpRequestTimeout);
            mStatusSwitchMessageId = ServiceManager.getInstance()
                    .sendWaiterStatusSwitch(userInfo.aid, userInfo.pin, 1);
            updateStatus(1);
            mOverflowPopWindow.dismiss();
            break;
        case R.id.layout_main_action_overflow_item_leave:
            mAvatar.removeCallbacks(this);
            mAvatar.postDelayed(this, NetUtils.tcpRequestTimeout);
            mStatusSwitchMessageId = ServiceManager.getInstance()
                    .sendWaiterStatusSwitch(userInfo.aid, userInfo.pin, 6);
            updateStatus(6);
            mOverflowPopWindow.dismiss();
            break;
        case R.id.layout_main_action_overflow_item_hangup:
            mAvatar.removeCallbacks(this);
            mAvatar.postDelayed(this, NetUtils.tcpRequestTimeout);
            mStatusSwitchMessageId = ServiceManager.getInstance()
                    .sendWaiterStatusSwitch(userInfo.aid, userInfo.pin, 3);
            updateStatus(3);
            mOverflowPopWindow.dismiss();
            break;
        case R.id.onlineState:
            // Opens the pop-up menu anchored on the status label.
            showPopWindow();
            View content = getView().findViewById(R.id.scroll);
            int[] location = new int[2];
            content.getLocationInWindow(location);
            break;
        }
    }

    private void initPopWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_main_action_overflow_item, null, false);
        mItemOnline = view
                .findViewById(R.id.layout_main_action_overflow_item_online);
        mItemOnline.setOnClickListener(this);
        mItemLeave = view
                .findViewById(R.id.layout_main_action_overflow_item_leave);
        mItemLeave.setOnClickListener(this);
        mItemHangUp = view
                .findViewById(R.id.layout_main_action_overflow_item_hangup);
        mItemHangUp.setOnClickListener(this);
        mOverflowPopWindow = new OverflowPopWindow(getActivity(), view);
    }

    private void showPopWindow() {
        // Zero offsets place the pop-up directly at the anchor.
        int offsetX = 0;
        int offsetY = 0;
        mOverflowPopWindow.showPopupWindow(mOnlineState, offsetX, offsetY);
    }

    /**
     * Applies a status code to the label icon and text, then persists it under "MyPresence" in
     * preferences and in the database row for the current pin. It also updates the cached
     * AppConfig account info, if one is loaded.
     */
    private void updateStatus(int status) {
        mOnlineState.setCompoundDrawablesWithIntrinsicBounds(
                StatusUtils.getStatusIcon(status), 0,
                R.drawable.ic_status_dropdown, 0);
        mOnlineState.setText(StatusUtils.getStatusLabel(status));
        AppPreference.putInt(mHostActivity, "MyPresence", status);
        DbHelper.updateLoginerStatus(AppConfig.getInst().mMy.pin, status);
        TbAccountInfo infos = AppConfig.getInst().mAccountInfo;
        if (infos != null) {
            infos.status = status;
        }
    }

    /**
     * Same as the int version, for an HTTP status entry; it also copies isPCOnline into the cached
     * account info.
     */
    private void updateStatus(IepStatus.Status status) {
        mOnlineState.setCompoundDrawablesWithIntrinsicBounds(
                StatusUtils.getStatusIcon(status.status), 0,
                R.drawable.ic_status_dropdown, 0);
        mOnlineState.setText(StatusUtils.getStatusLabel(status.status));
        AppPreference.putInt(mHostActivity, "MyPresence", status.status);
        DbHelper.updateLoginerStatus(AppConfig.getInst().mMy.pin, status.status);
        if (AppConfig.getInst().mAccountInfo != null) {
            AppConfig.getInst().mAccountInfo.status = status.status;
            AppConfig.getInst().mAccountInfo.isPCOnline = status.isPCOnline;
        }
    }

    /**
     * Id of the most recent status switch request; only an ack with this id cancels the timeout.
     */
    private String mStatusSwitchMessageId;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than segmentToday, including -1 when nothing is checked, is treated
        // as yesterday.
        reloadShopData(checkedId == R.id.segmentToday, false);
    }

    /**
     * Computes a single-day range, today or yesterday, using Calendar minus one day. A request for
     * the same date as last time is skipped unless force is set. For example, updateAccountInfo
     * re-firing onCheckedChanged for an unchanged day sends nothing, while pull-to-refresh passes
     * force=true and always reloads.
     */
    private void reloadShopData(boolean today, boolean force) {
        Calendar c = Calendar.getInstance();
        if (!today) {
            c.add(Calendar.DATE, -1);
        }

        String date = DateUtils.DATE_FORMATTER.format(c.getTime());
        if (date.equals(mShopData.beginTime) && !force) {
            return;
        }

        mShopData.endTime = date;
        mShopData.beginTime = date;
        mShopData.aid = AppConfig.getInst().mMy.aid;

        // Any running request on this task object is cancelled before it is started again with the
        // new dates.
        addAutoFinishTasker(mShopData);
        mShopData.cancel();
        mShopData.execute();
    }

    /**
     * The mapping per account type must line up with AccountType.datas. For example, LEADER writes
     * answerRate to slot 4 and responseRate to slot 5, matching label_group_answer_rate and
     * label_group_reply_rate.
     */
    private void displayShopData(IepShopData shopData) {
        switch (mAccountType) {
        case MAIN_ACCOUNT:
            setShopData(mData1, shopData.consultCount);
            setShopData(mData2, shopData.serviceCount);
            setShopData(mData3, shopData.contributeToOrderCount);
            setShopData(mData4, shopData.connectRate);
            setShopData(mData5, shopData.answerRate);
            setShopData(mData6, shopData.satisfiedRate);
            break;
        case LEADER:
            setShopData(mData1, shopData.consultCount);
            setShopData(mData2, shopData.serviceCount);
            setShopData(mData3, shopData.contributeToOrderCount);
            setShopData(mData4, shopData.answerRate);
            setShopData(mData5, shopData.responseRate);
            setShopData(mData6, shopData.satisfiedRate);
            break;
        case WAITER:
            setShopData(mData1, shopData.serviceCount);
            setShopData(mData2, shopData.contributeToOrderCount);
            setShopData(mData3, shopData.contributeToProductCount);
            setShopData(mData4, shopData.responseRate);
            setShopData(mData5, shopData.contributeToOrderRate);
            setShopData(mData6, shopData.satisfiedRate);
            break;
        case POP_LEADER:
            setShopData(mData1, shopData.pv);
            setShopData(mData2, shopData.customerCount);
            setShopData(mData3, shopData.orderCount);
            setShopData(mData4, shopData.serviceCount);
            setShopData(mData5, shopData.contributeToOrderCount);
            setShopData(mData6, shopData.satisfiedRate);
            break;
        case POP_MAIN_ACCOUNT:
            setShopData(mData1, shopData.pv);
            setShopData(mData2, shopData.customerCount);
            setShopData(mData3, shopData.orderCount);
            setShopData(mData4, shopData.serviceCount);
            setShopData(mData5, shopData.contributeToOrderCount);
            setShopData(mData6, shopData.satisfiedRate);
            break;
        case POP_WAITER:
            setShopData(mData1, shopData.serviceCount);
            setShopData(mData2, shopData.contributeToOrderCount);
            setShopData(mData3, shopData.contributeToProductCount);
            setShopData(mData4, shopData.responseRate);
            setShopData(mData5, shopData.contributeToOrderRate);
            setShopData(mData6, shopData.satisfiedRate);
            break;
        }
    }

    @Override
    public void onLocalLightweightNotify(Intent data) {
        // "account_info_loaded" carries a serialized TbAccountInfo under "value", stored even if
        // the view is not ready. "login_success" checks the today segment; RadioGroup notifies the
        // listener only when the checked id actually changes.
        String action = data.getStringExtra("key");
        if ("account_info_loaded".equals(action)) {
            TbAccountInfo info = (TbAccountInfo) data
                    .getSerializableExtra("value");
            mAccountInfo = info;
            updateAccountInfo(info);
        } else if ("login_success".equals(action)) {
            mSegments.check(R.id.segmentToday);
        }
    }

    /**
     * Level 1 is labeled main account, level 2 leader, and any other level waiter. The header then
     * shows "nickname[level]".
     */
    private void updateAccountInfo(TbAccountInfo info) {
        // Called from onAttach and from async results, so it must tolerate a detached fragment, a
        // missing view and null info.
        if (getActivity() == null || getView() == null || info == null) {
            return;
        }

        String levelName;
        if (info.level == 1) {
            levelName = getString(R.string.label_main_account);
        } else if (info.level == 2) {
            levelName = getString(R.string.label_leader);
        } else {
            levelName = getString(R.string.label_waiter);
        }

        mUsername.setText(String.format("%s[%s]", info.nickname, levelName));

        ImageLoader.getInstance().displayImage(mAvatar, info.avatar,
                R.drawable.ic_default_avatar);

        updateStatus(info.status);

        // Type 1 uses venderName, type 2 supplierName and type 7 groupName; types 2 and 7 map to
        // the same account types. Levels 11 and 12 both mean waiter. Any type or level outside
        // these cases keeps the previous mAccountType, and an unknown type leaves the shop name
        // null. Example: type 1, level 12 gives POP_WAITER.
        String shopName = null;

        switch (info.type) {
        case 1:
            shopName = info.venderName;
            switch (info.level) {
            case 1:
                mAccountType = AccountType.POP_MAIN_ACCOUNT;
                break;
            case 2:
                mAccountType = AccountType.POP_LEADER;
                break;
            case 11:
            case 12:
                mAccountType = AccountType.POP_WAITER;
                break;
            }
            break;
        case 2:
            shopName = info.supplierName;
            switch (info.level) {
            case 1:
                mAccountType = AccountType.MAIN_ACCOUNT;
                break;
            case 2:
                mAccountType = AccountType.LEADER;
                break;
            case 11:
            case 12:
                mAccountType = AccountType.WAITER;
                break;
            }
            break;
        case 7:
            shopName = info.groupName;
            switch (info.level) {
            case 1:
                mAccountType = AccountType.MAIN_ACCOUNT;
                break;
            case 2:
                mAccountType = AccountType.LEADER;
                break;
            case 11:
            case 12:
                mAccountType = AccountType.WAITER;
                break;
            }
            break;
        }

        mShopName.setText(getString(R.string.label_shop_name,
                shopName == null ? "--" : shopName));

        // Layout and labels are rebuilt before statistics are requested, so displayShopData fills
        // switchers whose labels already match the role.
        applyAccountType(mAccountType);

        // Requests statistics for the current segment; reloadShopData drops the call if that date
        // was already requested.
        onCheckedChanged(mSegments, mSegments.getCheckedRadioButtonId());
    }

    /**
     * On success, applies the first entry whose pin equals the current user's pin. Null entries,
     * empty pins and other users' entries are ignored, and nothing is applied once the fragment is
     * detached.
     */
    private HttpTaskRunner.IEventListener mGetStatusListener = new HttpTaskRunner.IEventListener() {

        @Override
        public void onFinished(Message msg) {
            dismissRequestDialog();
            if (mGetStatus.responseSuccess() && mGetStatus.mIepStatus != null
                    && mGetStatus.mIepStatus.body != null
                    && getActivity() != null) {
                for (IepStatus.Status status : mGetStatus.mIepStatus.body) {
                    if (status != null && !TextUtils.isEmpty(status.pin)
                            && AppConfig.getInst().mMy != null
                            && !TextUtils.isEmpty(AppConfig.getInst().mMy.pin)
                            && status.pin.equals(AppConfig.getInst().mMy.pin)) {
                        updateStatus(status);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Closes the pull-to-refresh header on every result. Success shows the data; otherwise an
     * error message appears, but only while the fragment is still attached.
     */
    private HttpTaskRunner.IEventListener mShopDataListener = new HttpTaskRunner.IEventListener() {

        @Override
        public void onFinished(Message msg) {
            dismissRequestDialog();
            mPull.onHeaderRefreshComplete();
            if (mShopData.responseSuccess() && getActivity() != null
                    && mShopData.mShopData != null) {
                displayShopData(mShopData.mShopData);
            } else if (getActivity() != null) {
                showMsg(getString(R.string.notification_shop_data_error));
            }
        }
    };

    /**
     * Both intValue and floatValue must be negative to show "--", as with -1. A Double gets a
     * percent sign: 85.456 gives "85.46%", while an Integer 120 gives "120".
     */
    private void setShopData(TextSwitcher v, Number data) {
        if (data.intValue() < 0 && data.floatValue() < 0) {
            v.setText("--");
        } else {
            v.setText(String.format("%s" + (data instanceof Double ? "%%" : ""),
                    mShopDataFormat.format(data)));
        }
    }

    @Override
    public Loader<TbAccountInfo> onCreateLoader(int id, Bundle args) {
        return new TaskLoader<TbAccountInfo>(getActivity(),
                new Callable<TbAccountInfo>() {

                    @Override
                    public TbAccountInfo call() throws Exception {
                        return DbHelper.queryAccountInfo(AppConfig.getInst().mMy.pin);
                    }
                });
    }

    @Override
    public void onLoadFinished(Loader<TbAccountInfo> loader,
            TbAccountInfo data) {
        // The global cache is filled only if empty, so a record already set elsewhere is kept; the
        // view is still updated from this result.
        if (data != null) {
            if (AppConfig.getInst().mAccountInfo == null) {
                AppConfig.getInst().mAccountInfo = data;
            }
            updateAccountInfo(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<TbAccountInfo> loader) {
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage msg) {
        String type = msg.type;
        if ("shop_message_ack".equals(type)) {
            shop_message_ack.Body body = (shop_message_ack.Body) msg.mBody;
            if (body.type.equals("waiter_status_switch")
                    && msg.id.equals(mStatusSwitchMessageId)) {
                mAvatar.removeCallbacks(this);
            }
        } else if ("broadcast_status".equals(type)) {
            broadcast_status.Body body = (broadcast_status.Body) msg.mBody;
            if (body.pin.equals(AppConfig.getInst().mMy.pin)) {
                TbAccountInfo info = AppConfig.getInst().mAccountInfo;
                if (info != null) {
                    info.isPCOnline = body.pcIn;
                }
                updateStatus(body.status);
            }
        } else if ("broadcast".equals(type)) {
            broadcast.Body body = (broadcast.Body) msg.mBody;
            if (body.pin.equals(AppConfig.getInst().mMy.pin)) {
                TbAccountInfo info = AppConfig.getInst().mAccountInfo;
                if (info != null) {
                    info.isPCOnline = "pc".equals(body.pcIn);
                }
                updateStatus(body.waiterStatus);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both reusable tasks are cancelled so their listeners are not called for a destroyed
        // fragment.
        mShopData.cancel();
        mGetStatus.cancel();
    }

    @Override
    public void run() {
        showMyMsg(false, mHostActivity.getString(R.string.notification_waiter_status_switch_timeout));
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if (AppConfig.getInst().mAccountInfo == null) {
            mPull.onHeaderRefreshComplete();
        } else {
            reloadShopData(
                    mSegments.getCheckedRadioButtonId() == R.id.segmentToday,
                    true);
        }
    }

    /**
     * On confirm, the download page is opened with ACTION_VIEW; any exception from startActivity,
     * such as no app able to handle it, is swallowed.
     */
    private void showDownLoadJMDialog() {
        DialogUtil.showDialogWithOkCancel(getActivity(),
                getResources().getString(R.string.msg_download_jingmai),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(DOWNLOAD_JINGMAI_URL));
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                });
    }
}
