/*
 * Runs the workspace tab: an account header with avatar, name, shop and presence label, a popup
 * for switching presence, a grid of plugin tiles, and a pager of data plugins managed by
 * DDWPPluginDataController. onViewCreated loads the stored account through a loader.
 * onActivityCreated sends a presence query and fetches the plugin list over HTTP. On success,
 * LOADER_SAVE_PLUGINS stores the list and reads it back, and showPlugins splits it between the
 * grid and the pager; onResume re-reads the stored list. Presence changes arrive from local
 * notifications, service commands and TCP packets, and all of them end in updateStatus, which
 * writes the label, a preference, the database and the shared account info.
 */
package jd.dd.waiter.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbAccountInfo;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.cdyjy.jimcore.db.dbtable.TbPlugin;
import jd.cdyjy.jimcore.http.entities.IepStatus;
import jd.cdyjy.jimcore.tcp.NotifyUtils;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.broadcast;
import jd.cdyjy.jimcore.tcp.protocol.down.broadcast_status;
import jd.cdyjy.jimcore.tcp.protocol.down.down_ack;
import jd.cdyjy.jimcore.tcp.protocol.down.down_status;
import jd.cdyjy.jimcore.tcp.protocol.up.status;
import jd.cdyjy.jimcore.tools.CoreStatusUtils;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.AppPreference;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.http.protocol.TGetJMToken;
import jd.dd.waiter.http.protocol.TGetPluginList;
import jd.dd.waiter.http.protocol.TPluginDataBatch;
import jd.dd.waiter.ui.ActivityPluginManage;
import jd.dd.waiter.ui.ActivityWeb;
import jd.dd.waiter.ui.ActivityWorkDataSetting;
import jd.dd.waiter.ui.OnPluginClickListener;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.base.BaseFragment;
import jd.dd.waiter.ui.cdn.DDCDNConfig;
import jd.dd.waiter.ui.controller.workspace.DDWPPluginDataController;
import jd.dd.waiter.ui.goods.ActivityRecommend2;
import jd.dd.waiter.ui.popdata.DDShopTokenManager;
import jd.dd.waiter.ui.popdata.IShopTokenListener;
import jd.dd.waiter.ui.temp.OverflowPopWindow;
import jd.dd.waiter.ui.util.TaskLoader;
import jd.dd.waiter.ui.widget.PluginView;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.DialogUtil;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.NetUtils;
import jd.dd.waiter.util.RomTypeUtils;
import jd.dd.waiter.util.StatusUtils;
import jd.dd.waiter.util.ViewUtils;

import me.evvedor.navigationbar.NavigationBar;

/**
 * Acts as its own click, loader, pull-to-refresh, pager-page and shop-token listener; its run() is
 * the timeout callback posted on mAvatar whenever a presence switch is sent.
 */
public class FragmentWorkspace extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Object>,
        Runnable, SwipeRefreshLayout.OnRefreshListener,ViewPager.OnPageChangeListener,IShopTokenListener {

    /**
     * Loader ids: LOADER_SAVE_PLUGINS and LOADER_LOAD_PLUGINS both end in showPlugins, while
     * LOADER_LOAD_ACCOUNT ends in updateAccountInfo.
     */
    private static final int LOADER_SAVE_PLUGINS = 0;
    private static final int LOADER_LOAD_ACCOUNT = 1;
    private static final int LOADER_LOAD_PLUGINS = 2;
    private View mItemOnline;
    private View mItemLeave;
    private View mItemHangUp;
    private OverflowPopWindow mOverflowPopWindow;
    private TextView mUsername;
    private TextView mShopName;
    private SwipeRefreshLayout mPull;
    private TGetJMToken mGetJMToken;
    private ImageView mAvatar;
    private View mTitleView;
    private TextView mOnlineState;
    private int mDataPluginWidth;
    /**
     * Set from the account_info_loaded local notification; the header itself reads
     * mAppConfig.mAccountInfo elsewhere.
     */
    private TbAccountInfo mAccountInfo;

    private ViewGroup mPlugins;
    /**
     * Width of one grid tile: the plugin container's inner width split across three columns, e.g.
     * a 1080 px screen with 30 px padding on each side gives (1080 - 60) / 3 = 340.
     */
    private int mPluginWidth;
    /**
     * Created with the fragment, cancelled and nulled in onDestroyView, and created again in
     * onActivityCreated if it is null.
     */
    private TGetPluginList mGetPluginList = new TGetPluginList();
    /**
     * App-wide singleton; its mAccountInfo is shared state that this fragment both reads and
     * updates.
     */
    private AppConfig  mAppConfig = AppConfig.getInst();
    private final int PLUGIN_COLUMN_COUNT = 3;
    private View mEmpty;
    /**
     * Created lazily by loadData and then reused; each new load cancels the previous request on
     * this same instance.
     */
    private TPluginDataBatch tPluginData;
    private ImageView mTeachImage1;
    private ImageView mTeachImage2;
    private OnPluginClickListener mOnPluginClickListener;
    /**
     * Owns the data-plugin pager: page 0 receives the plugin list and page 1 receives the batch
     * response.
     */
    private DDWPPluginDataController mWpPluginDataController;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Plugin tiles use this listener; each tile carries its TbPlugin under the R.id.pluginData
        // tag.
        mOnPluginClickListener = new OnPluginClickListener(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, ViewGroup navigationBar, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_workspace, container, false);
        mTitleView = root.findViewById(R.id.div_title);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NavigationBar navigationBar = getNavigationBar();
        // The navigation bar starts hidden; the teaching overlay flow shows it again after the
        // second overlay is tapped.
        navigationBar.setDisplayOptions(2);
        navigationBar.hide();

        mPull = (SwipeRefreshLayout) view.findViewById(R.id.pull);
        mPull.setColorSchemeColors(getResources().getColor(R.color.tab_focus));
        mAvatar = (ImageView) view.findViewById(R.id.avatar);
        mUsername = (TextView) view.findViewById(R.id.username);
        mShopName = (TextView) view.findViewById(R.id.shopName);
        mOnlineState = (TextView) view.findViewById(R.id.onlineState);
        mOnlineState.setOnClickListener(this);

        mTeachImage1 = (ImageView) view.findViewById(R.id.fragment_workspace_teach1);
        mTeachImage1.setOnClickListener(this);
        mTeachImage2 = (ImageView) view.findViewById(R.id.fragment_workspace_teach2);
        mTeachImage2.setOnClickListener(this);

        mEmpty = view.findViewById(R.id.empty);
        mEmpty.setOnClickListener(this);

        View scan = ViewUtils.findViewById(view, R.id.scan);
        if (scan != null) {
            scan.setOnClickListener(this);
        }
        // The scan entry is shown only when the remote config switch is on; the null check above
        // covers layouts that lack the view.
        ViewUtils.setViewVisible(scan, DDCDNConfig.instance().isPCScanLoginSwtichOpen());
        mPlugins = (ViewGroup) view.findViewById(R.id.plugins);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The data-plugin width below divides the full screen width without padding.
        mPluginWidth = (width - mPlugins.getPaddingLeft() - mPlugins.getPaddingRight()) / PLUGIN_COLUMN_COUNT;
        mDataPluginWidth = (width ) / PLUGIN_COLUMN_COUNT;
        // The controller binds its views inside this root and reports page changes back through
        // onPageSelected.
        mWpPluginDataController = new DDWPPluginDataController();
        mWpPluginDataController.initViews(view);
        mWpPluginDataController.setPluginPageChangeListener(this);

        view.findViewById(R.id.icon_setting).setOnClickListener(this);
        mPull.setOnRefreshListener(this);
        // These are placeholders until the account loader or a notification fills in the real
        // name, level and shop.
        mUsername.setText(AppConfig.getInst().getUid());
        mShopName.setText(getString(R.string.label_shop_name, "--"));
        // Reads the stored account for the current uid off the main thread; the result arrives in
        // onLoadFinished.
        getLoaderManager().restartLoader(LOADER_LOAD_ACCOUNT, null, this);
        initPopWindow();

        // Registered here and removed in onDestroyView, so token callbacks only arrive while the
        // view exists.
        DDShopTokenManager.instance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DDShopTokenManager.instance().removeListener(this);

        // Cancelling the in-flight requests and nulling the references makes their listeners skip
        // work once the view is gone.
        if (mGetJMToken != null) {
            mGetJMToken.cancel();
            mGetJMToken = null;
        }
        if (mGetPluginList != null) {
            mGetPluginList.cancel();
            mGetPluginList = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UserInfo info = MyInfo.mMy;
        // No logged-in user: clear the gesture password and go back to login
        if (info == null) {
            NotifyUtils.getInst().cancelAllNotice();
            // Falls back to the stored settings row when no in-memory config exists, so the
            // gesture password is still cleared.
            TbMySetting mySetting = MyInfo.mConfig != null?MyInfo.mConfig:DbHelper.getMySetting();
            mySetting.gesture_password = null;
            DbHelper.saveMySetting(mySetting);
            // The activity is finished and the session quit before the login screen is opened.
            mHostActivity.finish();
            AppConfig.getInst().quitSelf();
            UIHelper.showLoginActivity(mHostActivity, -1);
        } else {
            // onDestroyView nulls this field, so a recreated view needs a fresh request object.
            if (mGetPluginList == null) {
                mGetPluginList = new TGetPluginList();
            }
            mGetPluginList.uid = info.pin;
            mGetPluginList.aid = info.aid;
            // Queries presence for the user's own pin under the core client app key; the reply is
            // handled in the "status" branch of onServiceReceivedPacket.
            ArrayList<status.Body> items = new ArrayList<>();
            status.Body item = new status.Body();
            items.add(item);
            item.pin = info.pin;
            item.app = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
            ServiceManager.getInstance().sendStatus(items);
            // This request dialog is dismissed in mGetPluginlistListener once the plugin list
            // request finishes.
            showRequestDialog();

            mGetPluginList.setOnEventListener(mGetPluginlistListener);
            mGetPluginList.execute();
            addAutoFinishTasker(mGetPluginList);

            // The seller build never shows the teaching overlays.
            if(SellerConstant.IS_SELLER_VERSION){
                mTeachImage1.setVisibility(View.GONE);
                mTeachImage2.setVisibility(View.GONE);
            } else {
                // The "teach" flag is written before the overlay is shown, so the two-step overlay
                // appears on the first run only, even if it is not finished.
                boolean teach = AppPreference.getBoolean(getContext(), "teach", false);
                if (!teach) {
                    getNavigationBar().hide();
                    AppPreference.putBoolean(getContext(), "teach",true);
                    mTeachImage1.setVisibility(View.VISIBLE);
                } else {
                    mTeachImage1.setVisibility(View.GONE);
                    mTeachImage2.setVisibility(View.GONE);
                    // The guide dialog is offered only on ROM types that RomTypeUtils recognises;
                    // isFirstRun is cleared only by the show-now button, because the other button
                    // has no listener, so the dialog comes back on later launches.
                    final RomTypeUtils.ROMType romType = RomTypeUtils.getRomType();
                    if(RomTypeUtils.ROMType.Other != romType) {
                        if (AppPreference.getBoolean(getContext(), "isFirstRun", true)) {
                            DialogUtil.showDialogWithOkCancel(getContext(), getString(R.string.label_guide_message), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppPreference.putBoolean(getContext(), "isFirstRun", false);
                                    UIHelper.showGuide(getContext(), romType);
                                }
                            }, getString(R.string.button_show_guide_now), null, getString(R.string.button_show_guide_next));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Read once per click; the three presence items do nothing when no user is logged in.
        UserInfo info = MyInfo.mMy;
        switch (v.getId()) {
            case R.id.addPlugin:
                startActivity(ActivityPluginManage.createIntent(mHostActivity));
                break;

            // The settings icon and the empty placeholder both open the work-data settings screen.
            case R.id.icon_setting:
            case R.id.empty:
                startActivity(new Intent(mHostActivity,ActivityWorkDataSetting.class));
                break;

            case R.id.fragment_workspace_teach1:
                mTeachImage1.setVisibility(View.GONE);
                mTeachImage2.setVisibility(View.VISIBLE);
                break;
            case R.id.fragment_workspace_teach2:
                mTeachImage2.setVisibility(View.GONE);
                // Closing the second overlay restores the navigation bar and repaints the header
                // from the shared account info, if it has loaded.
                getNavigationBar().show();
                if (AppConfig.getInst().mAccountInfo != null) {
                    updateAccountInfo(AppConfig.getInst().mAccountInfo);
                }
                break;

            case R.id.layout_main_action_overflow_item_online:
                if (info != null) {
                    // Any pending timeout is removed before a new one is posted, so only the
                    // latest switch can time out. The "waiter_status_switch" ack removes it;
                    // without an ack, run() shows the timeout message.
                    mAvatar.removeCallbacks(this);
                    mAvatar.postDelayed(this, NetUtils.tcpRequestTimeout);
                    ServiceManager.getInstance().sendWaiterStatusSwitch(info.aid, info.pin, 1);
                    // The label changes at once to code 1, before the server acknowledges; the
                    // leave and hang-up items below do the same with 6 and 3.
                    updateStatus(1);
                    mOverflowPopWindow.dismiss();
                }
                break;

            case R.id.layout_main_action_overflow_item_leave:
                if (info != null) {
                    mAvatar.removeCallbacks(this);
                    mAvatar.postDelayed(this, NetUtils.tcpRequestTimeout);
                    ServiceManager.getInstance().sendWaiterStatusSwitch(info.aid, info.pin, 6);
                    updateStatus(6);
                    mOverflowPopWindow.dismiss();
                }
                break;

            case R.id.layout_main_action_overflow_item_hangup:
                if (info != null) {
                    mAvatar.removeCallbacks(this);
                    mAvatar.postDelayed(this, NetUtils.tcpRequestTimeout);
                    ServiceManager.getInstance().sendWaiterStatusSwitch(info.aid, info.pin, 3);
                    updateStatus(3);
                    mOverflowPopWindow.dismiss();
                }
                break;

            case R.id.onlineState:
                showPopWindow();
                int[] local=new int[2];
                View state = getView().findViewById(R.id.scroll);
                state.getLocationInWindow(local);
                break;
            case R.id.scan:
                // Starts the scanner with UIHelper.ACTIVITY_SCAN as the request code.
                UIHelper.startZxing(getActivity(),UIHelper.ACTIVITY_SCAN,1);
                break;
            // Any clicked view whose id is not matched above opens the recommend screen.
            default:

                startActivity(ActivityRecommend2.getIntent(mHostActivity));
                break;
        }
    }
    private void initPopWindow() {
        // Inflated without a parent because the popup window takes this view as its content.
        final View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_main_action_overflow_item, null, false);
        mItemOnline = v.findViewById(R.id.layout_main_action_overflow_item_online);
        mItemOnline.setOnClickListener(this);
        mItemLeave = v.findViewById(R.id.layout_main_action_overflow_item_leave);
        mItemLeave.setOnClickListener(this);
        mItemHangUp = v.findViewById(R.id.layout_main_action_overflow_item_hangup);
        mItemHangUp.setOnClickListener(this);
        mOverflowPopWindow = new OverflowPopWindow(getActivity(), v, R.style.Scorpio_Animation_Top);
    }

    private void showPopWindow(){
        mOverflowPopWindow.showPopupWindow(mOnlineState, 0, 0);
    }

    /**
     * Updates the label, the "MyPresence" preference, the stored login status and the shared
     * account info; nothing happens until mOnlineState is bound in onViewCreated.
     */
    private void updateStatus(int status) {
        if (mOnlineState != null) {
            mOnlineState.setText(StatusUtils.getStatusLabel(status));
            AppPreference.putInt(mHostActivity, "MyPresence", status);
            DbHelper.updateLoginerStatus(AppConfig.getInst().getUid(), status);
            TbAccountInfo info = mAppConfig.mAccountInfo;
            if (info != null) {
                info.status = status;
            }
        }
    }

    private void updateStatus(final IepStatus.Status status) {
        mOnlineState.setText(StatusUtils.getStatusLabel(status.status));
        AppPreference.putInt(mHostActivity, "MyPresence", status.status);
        DbHelper.updateLoginerStatus(AppConfig.getInst().getUid(), status.status);
        if(mAppConfig.mAccountInfo != null) {
            mAppConfig.mAccountInfo.status = status.status;
            mAppConfig.mAccountInfo.isPCOnline = status.isPCOnline ;
        }

    }
    @Override
    public void onLocalLightweightNotify(Intent data) {
        // Only "account_info_loaded" and "presence_changed" lead to UI work; other keys are
        // ignored.
        String key = data.getStringExtra("key");
        if ("account_info_loaded".equals(key)) {
            mAccountInfo = (TbAccountInfo) data.getSerializableExtra("value");
            updateAccountInfo(mAccountInfo);
        } else if ("login_success".equals(key)) {
            // nothing to do on login success
        } else if ("presence_changed".equals(key)) {
            ArrayList<CoreStatusUtils.LocalStatus> msgEntity = (ArrayList)data.getSerializableExtra("value");
            refreshPresence(msgEntity);
        }
    }

    /**
     * Does nothing when the fragment is detached or info is null. The name falls back to userId
     * when nickname is empty, and levels 1, 2 and 11 map to labels while any other level shows
     * "--"; e.g. level 2 with no nickname and userId "abc" renders "abc[<leader label>]".
     */
    private void updateAccountInfo(TbAccountInfo info) {
        if (getActivity() != null) {
            if (info != null) {
                ImageLoader.getInstance().displayCircleImage(mAvatar, info.avatar, R.drawable.icon_logo_plate_white);

                updateStatus(info.status);
                final String vernderName = info.mallName;
                final String name = TextUtils.isEmpty(info.nickname) ? info.userId : info.nickname;
                String level = "--";
                switch (info.level) {
                    case 1:
                        level = getString(R.string.label_main_account);
                        break;
                    case 2:
                        level = getString(R.string.label_leader);
                        break;
                    case 11:
                        level = getString(R.string.label_waiter);
                        break;
                }
                mShopName.setText(vernderName == null ? "--" : vernderName);
                mUsername.setText(String.format("%s[%s]", name,level));
            }
        }
    }

    @Override
    public Loader<Object> onCreateLoader(final int id, Bundle args) {
        // Returns null for an id not listed here.
        TaskLoader loader = null;
        switch (id) {
            case LOADER_SAVE_PLUGINS :
                loader = new TaskLoader(getActivity(), new Callable<List<TbPlugin>>() {
                            @Override
                            public List<TbPlugin> call() throws Exception {
                                // Copies the fetched plugins into a new list, replaces the user's
                                // stored plugins with them, then reads back the position-1
                                // plugins, so the grid shows what the database holds.
                                DbHelper.savePluginsWithDeleteOld(AppConfig.getInst().getUid(), new ArrayList<Object>(mGetPluginList.mPlugins));
                                return DbHelper.queryLoadedPluginsByPosition(AppConfig.getInst().getUid(), 1);
                            }
                        });
                break;
            case LOADER_LOAD_ACCOUNT :
                loader = new TaskLoader(getActivity(), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // May return null when no account row exists; onLoadFinished ignores null
                        // results.
                        return DbHelper.queryAccountInfo(AppConfig.getInst().getUid());
                    }
                });
                break;
            case LOADER_LOAD_PLUGINS:
                loader = new TaskLoader(getActivity(), new Callable<List<TbPlugin>>() {
                    @Override
                    public List<TbPlugin> call() throws Exception {
                        return DbHelper.queryLoadedPluginsByPosition(AppConfig.getInst().getUid(), 1);
                    }
                });
            default : break;
        }
        return loader;
    }



    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // A null result from any loader leaves the UI unchanged.
        if (data != null) {
            switch (loader.getId()) {
                case LOADER_SAVE_PLUGINS:
                case LOADER_LOAD_PLUGINS:
                    List<TbPlugin> list = (List) data;
                    showPlugins(list);
                    break;
                case LOADER_LOAD_ACCOUNT:
                    TbAccountInfo info = (TbAccountInfo) data;
                    // The database row seeds the shared account info only when none is in memory,
                    // so it never overwrites newer data; the header is repainted from the row
                    // either way.
                    if (mAppConfig.mAccountInfo == null) {
                        mAppConfig.setAccountInfo(info);
                    }
                    updateAccountInfo((TbAccountInfo) data);
                    break;
            }
        }
    }

    private void showPlugins(List<TbPlugin> list) {
        // The grid is rebuilt from scratch, so addViewToPlugin's child count restarts at 0 and
        // tile positions follow list order.
        mPlugins.removeAllViews();
        List<TbPlugin> dataPlugin = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(mHostActivity);
        for (TbPlugin plugin : list) {
            // Plugins with categoryId 6 go to the data pager instead of the grid.
            if (plugin.categoryId == 6) {
                dataPlugin.add(plugin);
                continue;
            }
            PluginView v = (PluginView) inflater.inflate(R.layout.layout_plugin_item, mPlugins, false);
            v.getLayoutParams().width = mPluginWidth;
            v.setName(plugin.name);
            v.setImageUrl(plugin.icon);
            v.setTag(R.id.pluginData, plugin);
            v.setOnClickListener(mOnPluginClickListener);
            addViewToPlugin(v);
        }

        // Page 0 of the controller receives the data plugins, and the empty placeholder shows when
        // there are none.
        mWpPluginDataController.onRefresh(0, dataPlugin);
        mEmpty.setVisibility(dataPlugin.isEmpty() ? View.VISIBLE : View.GONE);

        //添加的plugin
        PluginView addPlugin = (PluginView) inflater.inflate(R.layout.layout_plugin_item, mPlugins, false);
        addPlugin.getLayoutParams().width = mPluginWidth;
        addPlugin.setId(R.id.addPlugin);
        addPlugin.setName(getString(R.string.button_add_plugin));
        addPlugin.setIcon(R.drawable.ic_add_plugin);
        addPlugin.setOnClickListener(this);
        addViewToPlugin(addPlugin);
    }

    private void addViewToPlugin(PluginView addPlugin) {
        // The cell comes from the current child count, e.g. 4 children give row 4 / 3 = 1 and
        // column 4 % 3 = 1. The weight of 1f on the column spec shares spare width equally among
        // the columns.
        int count = mPlugins.getChildCount();
        int rowIndex = count / PLUGIN_COLUMN_COUNT;
        int columnIndex = count % PLUGIN_COLUMN_COUNT;
        GridLayout.Spec rowSpec = GridLayout.spec(rowIndex);
        GridLayout.Spec columnSpec = GridLayout.spec(columnIndex, 1, 1f);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
        params.topMargin = App.px(R.dimen.margin_top_wp_plugins);
        mPlugins.addView(addPlugin, params);
    }


    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    private void refreshPresence(ArrayList<CoreStatusUtils.LocalStatus> msgEntity) {
        if (msgEntity != null && !msgEntity.isEmpty()) {
            // Presence entries are keyed by the pin combined with the client app key; only the
            // entry for this user's own app pin is applied, and the loop stops at the first match.
            String crtPin = App.getPin();
            String crtAppPin = CommonUtil.formatAppPin(crtPin, TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
            // If the combined pin is empty, no entry is matched and the label stays as it is.
            if (!TextUtils.isEmpty(crtAppPin)) {
                for (CoreStatusUtils.LocalStatus status : msgEntity) {
                    //更新本人的主账号状态
                    if (crtAppPin.equals(status.app_pin)) {
                        updateStatus(status.status);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onServiceCommand(int command, Object param1, Object param2){
        // Only the presence-update command is handled; the list it carries goes through the same
        // path as the "presence_changed" notification.
        super.onServiceCommand(command, param1, param2);
        switch (command) {
            case TcpConstant.NOTIFY_UPDATE_PRESENCE_STATE:
                ArrayList<CoreStatusUtils.LocalStatus> msgEntity = (ArrayList)param1;
                refreshPresence(msgEntity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage result) {
        // Packets are dispatched by their type string; other types are ignored.
        final String type = result.type;
        if ("ack".equals(type)) {
            down_ack ack = (down_ack) result;
            if ("waiter_status_switch".equals(ack.body.type)) {
                // The server confirmed the switch, so the pending timeout in run() is cancelled.
                mAvatar.removeCallbacks(this);
            }
        }else if("broadcast_status".equals(type)){
            broadcast_status status = (broadcast_status)result;
            broadcast_status.Body body  = status.body;
            // The pin is compared with the uid ignoring case; the PC-online flag is copied into
            // the shared account info before the label is updated.
            if (body.pin.equalsIgnoreCase(AppConfig.getInst().getUid())) {
                TbAccountInfo info = mAppConfig.mAccountInfo;
                if (info != null ) {
                    info.isPCOnline = body.pcIn;
                }
                updateStatus(body.status);//表示是其它终端，进行了坐席状态的切换，所到的坐席状态通知
            }

        }else if("broadcast".equals(type)) {
            broadcast broadcast = (broadcast) result;
            broadcast.Body body = broadcast.body;
            if (body.pin != null && body.pin.equalsIgnoreCase(AppConfig.getInst().getUid())) {
                TbAccountInfo info = mAppConfig.mAccountInfo;

                // The status arrives in inf as text and is applied only when ec is 1 and the
                // account info is loaded.
                if (AppConfig.getInst().getUid().equals(body.pin) && 1 == body.ec && !TextUtils.isEmpty(body.inf) && info != null) {//表示是其它终端，进行了坐席状态的切换，所到的坐席状态通知
                    try {
                        // A non-numeric inf throws here and is caught below before any field
                        // changes, so the status stays as it was.
                        int iepStatus = Integer.parseInt(body.inf);
                        info.status = iepStatus;
                        // isPCOnline becomes true only when pcIn is exactly "pc".
                        info.isPCOnline = "pc".equals(body.pcIn);
                        updateStatus(iepStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if("status".equals(result.type)) {
            final down_status down = (down_status) result;
            if (down != null && down.body != null) {
                // Every item whose pin matches the uid and has a numeric status is applied in
                // order, so with several matches the last one wins; a non-numeric status is
                // printed and skipped.
                final ArrayList<down_status.down_status_item> list = down.body;
                if (list != null) {
                    for (final down_status.down_status_item item : list) {
                        if (!TextUtils.isEmpty(AppConfig.getInst().getUid()) && AppConfig.getInst().getUid().equalsIgnoreCase(item.pin)) {
                            if (!TextUtils.isEmpty(item.status)) {
                                try {
                                    int iepStatus = Integer.parseInt(item.status);
                                    updateStatus(iepStatus);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored plugin list on every resume, then syncs the presence label with the
        // cached presence.
        loadPlugins();
        refreshCacheStatus();
    }

    /**
     * Compares the cached presence for the account's own app pin with the stored status and
     * updates only when they differ; it does nothing while no account info is loaded.
     */
    private void refreshCacheStatus(){
        if (mAppConfig != null && mAppConfig.mAccountInfo!=null) {
            TbAccountInfo info = mAppConfig.mAccountInfo;
            int mOldStatus = info.status;
            String crtPin = info.userId;
            String crtAppPin = CommonUtil.formatAppPin(crtPin, TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
            CoreStatusUtils.LocalStatus cacheStatus = AppConfig.getInst().getPresenceInfo(crtAppPin);
            if (cacheStatus != null) {
                int mNowStatus = cacheStatus.status;
                if (mOldStatus != mNowStatus) {
                    updateStatus(mNowStatus);
                }
            }
        }
    }

    /**
     * Runs only when no "waiter_status_switch" ack arrived within NetUtils.tcpRequestTimeout after
     * a presence switch.
     */
    @Override
    public void run() {
        showMyMsg(false, mHostActivity.getString(R.string.notification_waiter_status_switch_timeout));
    }


    /**
     * Handles the plugin list request: it skips all work once the fragment is invalid, dismisses
     * the request dialog, and on success with a non-null list starts LOADER_SAVE_PLUGINS;
     * otherwise it shows an error while the activity exists.
     */
    private final HttpTaskRunner.IEventListener mGetPluginlistListener = new HttpTaskRunner.IEventListener() {
        @Override
        public void onFinished(Message msg) {
            if (!AsyncUtils.checkInValid(FragmentWorkspace.this)) {
                dismissRequestDialog();
                if (mGetPluginList != null) {
                    if (mGetPluginList.responseSuccess() && getActivity() != null && mGetPluginList.mPlugins != null) {
                        getLoaderManager().restartLoader(LOADER_SAVE_PLUGINS, null, FragmentWorkspace.this);
                    } else if(getActivity() != null){
                        showMsg(getString(R.string.notification_plugin_list_error));
                    }
                }
            }
        }
    };

    private void loadPlugins() {
        // The loader manager is used only while the fragment is added, because onResume may call
        // this at any time.
        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_LOAD_PLUGINS, null, this);
        }
    }

    /**
     * Reloads data only for the plugins on the pager's current page.
     */
    private void invalidateAllData(boolean isRefreshManual) {
        if(mWpPluginDataController!=null){
            List<TbPlugin> plugins =  mWpPluginDataController.getPluginsAtPage();
            loadData(plugins,isRefreshManual);
        }
    }
    private void displayAllData(){
    }
    /**
     * Sends one batch request for the category-6 plugins that have both startArgs and requestUrl;
     * each one's startArgs is added as a requested type. It returns early for an empty list or
     * when no plugin qualifies.
     */
    private void loadData(final List<TbPlugin> plugins, final boolean isRefreshManual) {
        if (CollectionUtils.isListEmpty(plugins)) {
            return;
        }
        // A single batch instance is reused: an in-flight request is cancelled, and the first call
        // creates the instance and registers it with the base fragment.
        if (tPluginData != null) {
            tPluginData.cancel();
        } else {
            tPluginData = new TPluginDataBatch();
            addAutoFinishTasker(tPluginData);
        }
        List<TbPlugin> validList = new ArrayList<>() ;
        for(int i=0;i<plugins.size();++i){
            TbPlugin plugin = plugins.get(i);
            if(6==plugin.categoryId
                    && !TextUtils.isEmpty(plugin.startArgs)  && !TextUtils.isEmpty(plugin.requestUrl)){
                validList.add(plugin);
                tPluginData.putTypes(plugin.startArgs);
            }
        }
        if(CollectionUtils.isListEmpty(validList)){
            return ;
        }
        tPluginData.uid = AppConfig.getInst().getUid();
        tPluginData.aid = AppConfig.getInst().getAid();
        tPluginData.isRefreshManual = isRefreshManual;
        // A new listener is set on each load and replaces the previous one on the shared instance.
        tPluginData.setOnEventListener(new HttpTaskRunner.IEventListener() {
            @Override
            public void onFinished(Message msg) {
                // On success, page 1 of the controller receives the response; failures show a hint
                // only for a pull-to-refresh while the fragment is visible, so page-change loads
                // fail quietly.
                if (!isDetached()) {
                    if (tPluginData.responseSuccess()) {
                        if (mWpPluginDataController != null) {
                            mWpPluginDataController.onRefresh(1, tPluginData);
                        }
                    } else {
                        if (tPluginData.isRefreshManual && isVisible()) {
                            String hintStr = CommonUtil.getHintMessageFromTBaseProtocol(tPluginData);
                            showMyMsg(false, hintStr);
                        }
                    }

                }
            }
        });
        tPluginData.execute();
    }


    @Override
    public void onRefresh() {
        // Without loaded account info nothing is requested and the spinner stops at once;
        // otherwise the spinner stops after 2000 ms whether or not the data has arrived.
        if (mAppConfig.mAccountInfo == null) {
            mPull.setRefreshing(false);
        } else {
            invalidateAllData(true);
            mPull.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPull.setRefreshing(false);
                }
            }, 2000);
        }
    }

    ///////////////////////ViewPager////////////////////////////
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A page change reloads that page's data as a non-manual refresh, so failures show no
        // hint.
        invalidateAllData(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    ///////////////////////ViewPager////////////////////////////


    @Override
    public void onTokenFetched(int type, String url, String redriectURL) {
        // Only type -1 is handled here; this dismisses the dialog opened in onWillFetchToken and
        // opens the web screen with a fixed title when a URL came back.
        if (!AsyncUtils.checkInValid(this) && type == -1) {
            dismissRequestDialog();
            if (!TextUtils.isEmpty(url)) {
                startActivity(ActivityWeb.createIntent(getActivity(), "商家后台", url));
            }
        }
    }

    @Override
    public void onWillFetchToken(int type, String url) {
        // For type -1 the fragment fetches the token itself; the manager later delivers the result
        // to onTokenFetched.
        if (type == -1) {
            showRequestDialog();
            sendReq();
        }
    }


    private void sendReq() {
        // Any run in progress is cancelled and the same instance is reused; the listener is
        // attached only when the instance is first created.
        if (mGetJMToken != null) {
            mGetJMToken.cancel();
        }
        if (mGetJMToken == null) {
            mGetJMToken = new TGetJMToken();
            mGetJMToken.setOnEventListener(new HttpTaskRunner.IEventListener() {
                @Override
                public void onFinished(Message msg) {
                    if (!AsyncUtils.checkInValid(FragmentWorkspace.this)) {
                        if (mGetJMToken != null) {
                            // An empty redirect URL shows the server's message but is still
                            // dispatched, so onTokenFetched runs and closes the request dialog.
                            String url = mGetJMToken.getRedirectURL();
                            if (TextUtils.isEmpty(url)) {
                                showMsg(mGetJMToken.getMessage());
                            }
                            DDShopTokenManager.instance().dispatchToken(url);
                        }
                    }
                }
            });
        }
        mGetJMToken.execute();
    }
}
