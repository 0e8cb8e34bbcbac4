/*
 * Shows one level of a contact organization tree: the sub-groups and contacts stored locally under
 * mGroupId, with each contact's presence status and profile card kept up to date over the TCP
 * service. onActivityCreated builds the navigation bar and reads the group row. That result may
 * ask the server for newer organization data, and then calls load(), whose loader fills the
 * adapter. The status and card requests then go out in pages of ten. Incoming packets and
 * notifications edit the contact objects in mUsers in place, and debounced handlers either redraw
 * the list or redraw it and write the contacts back to the database.
 */
package jd.dd.waiter.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbContactGroup;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Info;
import jd.cdyjy.jimcore.tcp.protocol.down.broadcast;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_card;
import jd.cdyjy.jimcore.tcp.protocol.down.down_status_sub;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.cdyjy.jimcore.tcp.protocol.up.get_card;
import jd.cdyjy.jimcore.tcp.protocol.up.status_sub;
import jd.cdyjy.jimcore.tools.CoreStatusUtils;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.adapter.OrganizationListAdapter;
import jd.dd.waiter.ui.base.BaseFragment;
import jd.dd.waiter.ui.util.LetterNavBarView;
import jd.dd.waiter.ui.util.TaskLoader;
import jd.dd.waiter.ui.web.WebUtils;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.ViewUtils;
import jd.dd.waiter.util.jss.StringUtils;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

/**
 * 联系人分组
 */
public class FragmentOrganizationList extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>, AdapterView.OnItemClickListener, LetterNavBarView.OnTouchingLetterChangedListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ListView mListView;
    private View mEmpty;
    private View mRoot;
    private TextView mLetterNavBarIndicatorView;
    private LetterNavBarView mLetterNavBar;
    private OrganizationListAdapter mAdapter;
    /**
     * Taken from the adapter's getUserList in onViewCreated and null before that; the packet
     * handlers, the status and card paging and the save loader all read or change contacts through
     * it.
     */
    private ArrayList<OrganizationListAdapter.EntityContact<TbContactUser>> mUsers;

    private boolean mFromTransfer = false;
    /**
     * userId of the last contact queued in updateUserStatus, or null when every status came from
     * cache; refreshPresence hides the spinner when it reaches this contact.
     */
    private String lastStatusRefreshTag = null;
    /**
     * 分组id，用于加载数据
     */
    private Long mGroupId = 1L;
    /**
     * 是否是独立模式
     */
    private boolean mIsStandaloneMode = true;
    /**
     * 是否需要显示POP客服中心入口
     */
    private boolean mNeedPOPSuopportCenter = false;

    /**
     * 获取分组及联系人列表的loader
     */
    private static final int LOADER_LOAD_ORGANIZATION_LIST = 0;
    /**
     * 保存状态的loader
     */
    private static final int LOADER_SAVE_USER_LIST = 1;
    /**
     * 获取当前group信息，用于判断分组是否有更新
     */
    private static final int LOADER_LOAD_GROUP = 2;


    /**
     * Inflated once in initNav; because it is then non-null, later initNav calls skip the title,
     * segment and back-item setup.
     */
    private RadioGroup mNavHeader;
    /**
     * Refresh and progress items in the secondary group; toggleProgress keeps exactly one of the
     * two visible, so both must exist before it is called.
     */
    private NavigationBarItem mRefreshItem, mProgressItem;
    /**
     * 当前的分组实体
     */
    private TbContactGroup mCurrentGroup;
    /**
     * 是否处于拾取模式
     */
    private boolean mIsPickMode;
    /**
     * Kept so that initNav can hide a navigation bar built after disableNav(true) was called.
     */
    private boolean mNavDisable;
    /**
     * 监听联系人选择
     */
    private OnContactSelectedListener mListener;
    /**
     * True selects the "all contacts" segment and false the online-only one; the value is
     * forwarded to nested organization lists and to the selection listener.
     */
    private boolean mDefaultSegmentFirst = true;

    private static final int PAGE_LIMIT = 10;//每次获取状态数的阀值限定

    /**
     * Debounces saveUsers, while mStatusHandler debounces refreshAdatper; because they are
     * separate, clearing one handler's queue never drops the other's pending work. mDelay is the
     * wait in milliseconds.
     */
    private Handler mHandler = new Handler();
    private Handler mStatusHandler = new Handler();
    private long mDelay = 200;


    /**
     * Consulted only when set through setStandaloneMode; the second argument passes the current
     * segment, true meaning all contacts.
     */
    public interface OnContactSelectedListener {
        /**
         * 当点击联系人条目时，会监听是否返回true 当为true时不再向下执行onItemClick中的事件
         */
        boolean onContactSelected(OrganizationListAdapter.EntityContact entityContact, boolean segmentFirst);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册监听
        registerLocalNotifyReceiver();
        registServiceNotifyBroadcast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, ViewGroup navigationBar, Bundle savedInstanceState) {
        // The root is inflated only once and reused, so when the view is recreated onViewCreated
        // runs again on the same ListView; the header count check below keeps the header from
        // being added twice.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.fragment_organization_list, container, false);
        }
        return mRoot;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mLetterNavBar = (LetterNavBarView) v.findViewById(R.id.letter_nav_bar);
        mLetterNavBarIndicatorView = (TextView) v.findViewById(R.id.navigation_indicator);
        mLetterNavBar.setNavIndicator(mLetterNavBarIndicatorView);
        mLetterNavBar.setOnTouchingLetterChangedListener(this);

        // A new adapter is created on every onViewCreated, so the list starts empty and load()
        // restarts the list loader.
        mAdapter = new OrganizationListAdapter(mHostActivity);
        mUsers = mAdapter.getUserList();
        if (mIsPickMode) {
            //拾取模式下，只展示在线联系人
            mAdapter.setOnline(mIsPickMode);
        } else {
            //非拾取模式下，按默认分段决定是否只展示在线联系人
            mAdapter.setOnline(!mDefaultSegmentFirst);
        }
        // In pick mode the adapter is limited to online contacts and kept there; otherwise
        // setOnline follows the segment, so mDefaultSegmentFirst false starts with the online
        // filter.
        mAdapter.setOnlineOnly(mIsPickMode);

        //搜索按钮监听
        v.findViewById(R.id.searchBox).setOnClickListener(this);

        mListView = (ListView) v.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        //POP客服中心入口初始化
        if (mNeedPOPSuopportCenter && SellerConstant.IS_SELLER_VERSION && mListView.getHeaderViewsCount() == 0) {
            View mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.layout_contact_group_item, null);
            ViewUtils.setTitleAtId(mHeaderView, R.id.name, R.string.pop_support_center, null);
            ViewUtils.setIconAtId(mHeaderView, R.id.icon, R.drawable.icon_group_pop_support_center);
            mHeaderView.setOnClickListener(this);
            // The header occupies list position 0, so adapter rows start at position 1.
            mListView.addHeaderView(mHeaderView);
        }
        mListView.setAdapter(mAdapter);

        mEmpty = v.findViewById(R.id.empty);
    }

    /**
     * 初始化bar样式
     */
    private void initNav() {
        final NavigationBar navigationBar = getNavigationBar();

        // The setup in this block runs once per fragment, and its branch is chosen by mIsPickMode
        // as it stands at that moment, so setPickMode must be called earlier.
        if (mNavHeader == null) {
            mNavHeader = (RadioGroup) LayoutInflater.from(getContext()).inflate(R.layout.title_contact_segment, null);
            //拾取联系人模式不显示"所有/在线"滑块
            if (!mIsPickMode) {
                RadioButton rbFirst = (RadioButton) mNavHeader.findViewById(R.id.segmentAllContacts);
                rbFirst.setChecked(mDefaultSegmentFirst);
                RadioButton rbSecond = (RadioButton) mNavHeader.findViewById(R.id.segmentOnlineContacts);
                rbSecond.setChecked(!mDefaultSegmentFirst);
                mNavHeader.setOnCheckedChangeListener(this);
                navigationBar.setCustomView(mNavHeader);
                navigationBar.setDisplayOptions(2);
            } else {
                //拾取模式默认显示ACTIONBAR——title
                navigationBar.setDisplayOptions(4);
                // The title comes from the host activity's "Group" extra when present, otherwise
                // from a fixed string resource.
                TbContactGroup model = (TbContactGroup) getActivity().getIntent().getSerializableExtra("Group");
                if (model != null) {
                    navigationBar.setTitle(model.name);
                } else {
                    navigationBar.setTitle(R.string.option_switch_messages);
                }
            }
            // The back item is added only when not standalone; onNavigationItemClick finishes the
            // activity for it.
            if (!mIsStandaloneMode) {
                navigationBar.getPrimaryNavigationBarItemGroup().addNavigationBarItem(navigationBar.newNavigationBarItem(R.id.back, null, R.drawable.ic_back, 3));
            }
        }
        //navigationBar+RefreshItem
        if (mRefreshItem == null) {
            mRefreshItem = navigationBar.newNavigationBarItem(R.id.refresh, R.string.refresh, 0, 5);
            navigationBar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(mRefreshItem);
        }
        //navigationBar+ProgressItem
        if (mProgressItem == null) {
            mProgressItem = navigationBar.newNavigationBarItem(R.id.progress, null, R.drawable.animation_rotate_loading, 5);
            navigationBar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(mProgressItem);
        }

        //独立模式下默认不显示progress 非独立模式下显示progress
        if (!mIsStandaloneMode) {
            toggleProgress(true);
        } else {
            toggleProgress(false);
        }
        //如果当前隐藏标志位被设置为true 同样也隐藏navigationbar
        if (mNavDisable) {
            navigationBar.hide();
        }
        if (mIsPickMode) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the spinner animation that onStop halted, but only if the progress item is
        // still the visible one.
        if (mProgressItem != null) {
            if (mProgressItem.isVisible()) {
                ViewUtils.toggleViewDrawableAnimated(mProgressItem.getIcon(), true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The group and list loaders are destroyed only while some loader is running; the save
        // loader is left to finish.
        if (getLoaderManager().hasRunningLoaders()) {
            getLoaderManager().destroyLoader(LOADER_LOAD_GROUP);
            getLoaderManager().destroyLoader(LOADER_LOAD_ORGANIZATION_LIST);
        }
        ViewUtils.toggleViewDrawableAnimated(mProgressItem.getIcon(), false);
    }

    private void toggleProgress(boolean isInPorgress) {
        mRefreshItem.setVisible(!isInPorgress);
        mProgressItem.setVisible(isInPorgress);
        ViewUtils.toggleViewDrawableAnimated(mProgressItem.getIcon(), isInPorgress);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The navigation items must exist before any loader callback calls toggleProgress.
        initNav();
        // restartLoader makes the group row be read again each time the activity is created,
        // rather than reusing an earlier result.
        getLoaderManager().restartLoader(LOADER_LOAD_GROUP, null, this);
    }

    /**
     * 加载当前联系人列表
     */
    private void load() {
        // Returns early when AsyncUtils.checkInValid reports this fragment unusable.
        if (AsyncUtils.checkInValid(this)) {
            return;
        }
        //适配器为空，或列表无数据且已添加到界面时重新加载
        if (mAdapter == null || (mAdapter.getCount() <= 0 && isAdded())) {
            // The list loader runs only while no rows are shown; when rows already exist, a reload
            // request for this group only hides the spinner.
            getLoaderManager().restartLoader(LOADER_LOAD_ORGANIZATION_LIST, null, this);
        } else {
            //已有数据或未添加到界面时，取消刷新标志
            toggleProgress(false);
        }
    }


    @Override
    public void onServiceReceivedPacket(BaseMessage packet) {
        // For status_sub, the body is checked only for null; the reply schedules a redraw and a
        // database save of the contacts as they stand.
        if ("status_sub".equals(packet.type)) {
            down_status_sub entity = (down_status_sub) packet;

            if (mAdapter != null && entity.body != null) {
                //刷新联系人列表状态
                saveUsersWithDelay(mDelay);
            }
        } else if ("broadcast".equals(packet.type)) {
            // A broadcast updates a contact only when its userId matches body.pin ignoring case
            // and body.ec is 1. For example, inf "2" sets that contact's status to 2.
            broadcast.Body body = ((broadcast) packet).body;
            if (mAdapter != null && body != null && mUsers != null) {
                for (OrganizationListAdapter.EntityContact<TbContactUser> item : mUsers) {
                    if (TextUtils.isEmpty(item.data.userId) || !item.data.userId.equalsIgnoreCase(body.pin) || 1 != body.ec) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(body.inf)) {
                        try {
                            // If inf is not a number the status is left unchanged, and the search
                            // still stops; an empty inf keeps looking at later contacts.
                            item.data.status = Integer.parseInt(body.inf);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                // The save is scheduled even when no contact matched.
                saveUsersWithDelay(mDelay);
            }
        } else if ("get_card".equals(packet.type)) {
            down_get_card result = (down_get_card) packet;
            // Every contact is compared with every returned card, so when the same pin appears
            // twice the later card's avatar, nickname and signature win.
            if (result.body != null && mUsers != null && result.body != null && result.body.size() > 0 && mUsers != null) {
                ArrayList<Info> cardList = result.body;
                for (OrganizationListAdapter.EntityContact<TbContactUser> userItem : mUsers) {
                    for (Info info : cardList) {
                        if (userItem.data.userId.equalsIgnoreCase(info.pin)) {
                            userItem.data.avatar = info.avatar;
                            userItem.data.nickname = info.nickname;
                            userItem.data.signature = info.signature;
                        }
                    }
                }
                saveUsersWithDelay(mDelay);
            }
        } else if ("failure".equals(packet.type)) {
            failure.Body body = ((failure) packet).body;
            // Only failures of the org_new request are handled here: the request dialog is closed
            // and any server message is shown.
            if (body != null && "org_new".equals(body.type)) {
                dismissRequestDialog();
                if (!TextUtils.isEmpty(body.msg)) {
                    showMsg(body.msg);
                }
            }
        }
    }

    @Override
    public void onServiceCommand(int what, Object object1, Object object2) {
        super.onServiceCommand(what, object1, object2);
        switch (what) {
            // The presence list arrives in object1 and is applied the same way as the
            // presence_changed local notification.
            case TcpConstant.NOTIFY_UPDATE_PRESENCE_STATE:
                if (object1 != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<CoreStatusUtils.LocalStatus> msgEntity = (ArrayList<CoreStatusUtils.LocalStatus>) object1;
                    refreshPresence(msgEntity);
                }
                break;
        }
    }

    /**
     * 刷新用户状态
     */
    private void refreshPresence(ArrayList<CoreStatusUtils.LocalStatus> msgEntity) {
        if (CollectionUtils.isListNotEmpty(msgEntity)) {
            // Iterates over a copy so that changes the caller makes to its list while this loop
            // runs cannot disturb it.
            ArrayList<CoreStatusUtils.LocalStatus> msgEntityCopy = new ArrayList<>(msgEntity);
            boolean isNeedNotifyDataChanged = false;
            for (CoreStatusUtils.LocalStatus entity : msgEntityCopy) {
                for (OrganizationListAdapter.EntityContact<TbContactUser> user : mUsers) {
                    // The spinner is hidden whenever the scan passes the contact last queued for a
                    // status request, whether or not that contact's status changed.
                    if (StringUtils.isStringEqualsIgnoreCase(lastStatusRefreshTag, user.data.userId)) {
                        toggleProgress(false);
                    }
                    // The contact's userId is turned into the same app_pin form as entity.app_pin;
                    // the first match takes the new status and ends the inner scan.
                    String app_pin = CommonUtil.formatAppPin(user.data.userId, TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
                    if (!TextUtils.isEmpty(app_pin) && app_pin.equals(entity.app_pin)) {
                        //更新用户状态信息
                        user.data.status = entity.status;
                        isNeedNotifyDataChanged = true;
                        break;
                    }
                }
            }
            // Presence changes only redraw the list; unlike the packet handlers they do not
            // schedule a database save.
            if (isNeedNotifyDataChanged) {
                refreshAdatperWithDelay(mDelay);
            }
        }
    }

    @Override
    public void onLocalLightweightNotify(Intent intent) {
        String event = intent.getStringExtra("key");
        if (!TextUtils.isEmpty(event)) {
            // Result code 1 only redraws; the default 0 and any other code do nothing.
            if (event.equals("iep_erp_get")) {
                int code = intent.getIntExtra("key.result", 0);

                if (1 == code) {
                    mAdapter.notifyDataSetChanged();
                }
            } else if ("organizationUpdate".equals(event)) {
                // The missing-value default 0 matches no group unless mGroupId is 0; a match calls
                // load(), which reloads only while the list is empty.
                Long groupId = intent.getLongExtra("value", 0L);
                if (groupId.equals(mGroupId)) {
                    load();
                }
            } else if ("presence_changed".equals(event)) {
                @SuppressWarnings("unchecked")
                ArrayList<CoreStatusUtils.LocalStatus> msgEntity = (ArrayList<CoreStatusUtils.LocalStatus>) intent.getSerializableExtra("value");
                refreshPresence(msgEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle data) {
        TaskLoader loader = null;
        switch (id) {
            case LOADER_LOAD_ORGANIZATION_LIST:
                // Runs off the main thread and reads mGroupId and mIsPickMode at call time. Pick
                // mode uses the query that leaves out the user's own account.
                loader = new TaskLoader<>(mHostActivity, new Callable<Pair<List<TbContactGroup>, List<TbContactUser>>>() {
                    @Override
                    public Pair<List<TbContactGroup>, List<TbContactUser>> call() throws Exception {
                        if (mIsPickMode) {//不需要展示自己的账号
                            return Pair.create(DbHelper.queryContactGroupByParentGroupId(AppConfig.getInst().getUid(), mGroupId),
                                    DbHelper.queryContactUserByParentGroupIdExceptAtPin(AppConfig.getInst().getUid(), mGroupId));
                        }
                        return Pair.create(DbHelper.queryContactGroupByParentGroupId(AppConfig.getInst().getUid(), mGroupId),
                                DbHelper.queryContactUserByParentGroupId(AppConfig.getInst().getUid(), mGroupId));
                    }
                });
                break;
            case LOADER_SAVE_USER_LIST:
                // Only contacts with a positive id are written. The result is false only when
                // mUsers is null, and true even when nothing was written.
                loader = new TaskLoader<>(mHostActivity, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        boolean result = false;
                        if (mUsers == null) {
                            result = false;
                        } else {
                            List<TbContactUser> updateList = new ArrayList<>();
                            for (OrganizationListAdapter.EntityContact<TbContactUser> item : mUsers) {
                                TbContactUser user = item.data;
                                if (user != null && user.id > 0) {
                                    updateList.add(item.data);
                                }
                            }
                            if (updateList.size() > 0) {
                                DbHelper.updateUser(updateList);
                            }
                            result = true;
                        }
                        return result;
                    }
                });
                break;
            case LOADER_LOAD_GROUP:
                loader = new TaskLoader<>(mHostActivity, new Callable<TbContactGroup>() {
                    @Override
                    public TbContactGroup call() throws Exception {
                        // Reads the single group row used by onLoadFinished to decide whether the
                        // server must be asked for fresh data.
                        return DbHelper.queryContactGroupByGroupId(AppConfig.getInst().getUid(), mGroupId);
                    }
                });
                break;
        }
        return loader;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case LOADER_LOAD_ORGANIZATION_LIST:
                // Closes the request dialog shown while organization data was requested.
                dismissRequestDialog();
                Pair<List<TbContactGroup>, List<TbContactUser>> organization = (Pair<List<TbContactGroup>, List<TbContactUser>>) data;
                if (organization != null) {
                    // setData takes the contacts first and the groups second, the reverse of the
                    // pair's order.
                    mAdapter.setData(organization.second, organization.first);
                    // Statuses use the cache first, then card info is filled in; either step sends
                    // requests only for contacts not already cached.
                    updateUserStatus(false);
                    updateUserInfo();
                } else {
                    toggleProgress(false);
                }
                // The empty view is attached only after the first load, so it does not flash while
                // the query is still running.
                mListView.setEmptyView(mEmpty);
                break;
            case LOADER_SAVE_USER_LIST:
                // After saving, each contact is put in AppConfig's contact cache, so a later
                // updateUserInfo takes it from there and sends no card request for it.
                if (mUsers != null) {
                    AppConfig appConfig = AppConfig.getInst();
                    for (OrganizationListAdapter.EntityContact<TbContactUser> item : mUsers) {
                        appConfig.putContactInfo(item.data);
                    }
                }
                break;
            case LOADER_LOAD_GROUP:
                TbContactGroup entity = (TbContactGroup) data;
                if (entity != null) {
                    // A server request is sent only when a current group was given and the
                    // versions show it is stale. Example: version 3 with newestVersion 5 requests;
                    // 5 and 5 do not; a null or zero newestVersion always requests.
                    if (mCurrentGroup != null && (entity.newestVersion == null ||
                            entity.version == null || 0 == entity.newestVersion ||
                            entity.newestVersion > entity.version)) {
                        ServiceManager.getInstance().sendOrgNewRequest(String.valueOf(mGroupId), "ById", "ByIdAsc");
                    }
                    // Local rows are shown right away, even while a server request is under way.
                    load();
                } else {
                    // With no local group row, only the server request is sent; the list is loaded
                    // when an organizationUpdate notification for this group id arrives.
                    ServiceManager.getInstance().sendOrgNewRequest(String.valueOf(mGroupId), "ById", "ByIdAsc");
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition counts header views, so the position maps to the right adapter item.
        Object item = parent.getItemAtPosition(position);
        if ((item instanceof OrganizationListAdapter.EntityContact)) {
            OrganizationListAdapter.EntityContact entityContact = (OrganizationListAdapter.EntityContact) item;
            if (entityContact != null) {
                Object model = entityContact.data;
                // Without a listener a contact opens chat and a group opens a nested list. With
                // one, the same actions run only when onContactSelected returns false.
                if (mListener == null) {
                    if (model instanceof TbContactUser) {
                        //点击item启动聊天界面
                        TbContactUser userItem = (TbContactUser) model;

                        // Clicking the user's own account does nothing.
                        if (!AppConfig.getInst().getUid().equalsIgnoreCase(userItem.userId)) {
                            // Other activities except cached UI are closed before the chat opens.
                            AppConfig.getInst().finishActivitysExceptCacheUI();
                            UIHelper.showChatActivity(mHostActivity, userItem.userId, TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE], true);
                        }
                    } else if (model instanceof TbContactGroup) {
                        //点击item继续跳转到下个层级的分组界面 最后层级为联系人
                        TbContactGroup groupItem = (TbContactGroup) model;
                        // The nested list keeps the current pick mode and segment choice.
                        UIHelper.showOrganizationListActivity(mHostActivity, groupItem, mIsPickMode, mDefaultSegmentFirst);
                    }
                } else {
                    // Returning true consumes the click, so neither chat nor the nested list is
                    // opened.
                    if (!mListener.onContactSelected(entityContact, mDefaultSegmentFirst)) {
                        if (model instanceof TbContactUser) {
                            //点击item启动聊天界面
                            TbContactUser userItem = (TbContactUser) model;

                            if (!AppConfig.getInst().getUid().equalsIgnoreCase(userItem.userId)) {
                                AppConfig.getInst().finishActivitysExceptCacheUI();
                                UIHelper.showChatActivity(mHostActivity, userItem.userId, TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE], true);
                            }
                        } else if (model instanceof TbContactGroup) {
                            //点击item继续跳转到下个层级的分组界面 最后层级为联系人
                            TbContactGroup groupItem = (TbContactGroup) model;
                            UIHelper.showOrganizationListActivity(mHostActivity, groupItem, mIsPickMode, mDefaultSegmentFirst);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (mAdapter != null) {
            // Only the first character of the touched letter is used; position -1 means no row for
            // that letter, and nothing scrolls.
            int position = mAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                mListView.setSelection(position + 1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.div_top:
                //跳转到pop客服中心
                WebUtils.startWebAsPopSupportCenter(getActivity());
                break;
            case R.id.searchBox:
                // Search keeps the pick mode, so results honour the same selection rules.
                UIHelper.showOrganizationSearch(mHostActivity, mIsPickMode);
                break;
        }
    }

    /**
     * Read by all three loaders when they run, so it should be set before onActivityCreated.
     */
    public void setGroupId(Long groupId) {
        mGroupId = groupId;
    }

    public void setGroupInfo(TbContactGroup groupInfo) {
        mCurrentGroup = groupInfo;
    }

    /**
     * 设置为独立模式 独立模式不需要展示progress
     */
    public void setStandaloneMode(boolean standaloneMode, OnContactSelectedListener listener) {
        // Standalone mode and the listener are always set together; standalone hides the initial
        // spinner and the back item.
        mIsStandaloneMode = standaloneMode;
        mListener = listener;
    }

    /**
     * 设置POP客服中心入口是否需要显示
     */
    public void setPOPSupportCenterEnable(boolean enable) {
        // Read only in onViewCreated, and only in the seller version, so it must be set before the
        // view is created.
        mNeedPOPSuopportCenter = enable;
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo() {
        if (mAdapter == null || mUsers == null || mUsers.size() == 0) {
            return;
        }

        int userCount = mUsers.size();
        // Pages are ceil(count / 10). For example, 23 contacts give 3 pages: indices 0–9, 10–19
        // and 20–22.
        int page = userCount == 0 ? 0 : (int) Math.ceil(userCount * 1.0f / PAGE_LIMIT);

        for (int i = 0; i < page; i++) {
            ArrayList<get_card.Body> userInfos = new ArrayList<get_card.Body>(mUsers.size());
            for (int j = i * PAGE_LIMIT; j < ((i + 1) * PAGE_LIMIT) && j < userCount; j++) {
                OrganizationListAdapter.EntityContact<TbContactUser> item = mUsers.get(j);
                // A cached contact replaces the row's data object as a whole; only contacts not in
                // the cache are queued for a card request.
                TbContactUser entity = AppConfig.getInst().getContactInfo(item.data.userId);

                if (entity == null) {
                    get_card.Body card = new get_card.Body();
                    card.app = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
                    card.pin = item.data.userId;
                    userInfos.add(card);
                } else {
                    item.data = entity;
                }
            }
            if (!userInfos.isEmpty()) {
                // One get_card request per page that has uncached contacts; replies are applied in
                // onServiceReceivedPacket.
                ServiceManager.getInstance().sendGetCard(userInfos);
                LogUtils.e("TK", "-------------getCard---FragmentOrganizationList---updateUserInfo");
            }
        }
    }

    /**
     * 用户状态分页获取
     */
    private void updateUserStatus(boolean reSubcribe) {
        // For the root group (id 1) with an empty list, the organization is requested from the
        // server and the spinner is left as it is.
        if (mGroupId == 1 && (mAdapter == null || mAdapter.getCount() == 0)) {
            ServiceManager.getInstance().sendOrgNewRequest(String.valueOf(mGroupId), "ById", "ByIdAsc");
            return;
        }
        // Cleared so that only contacts queued in this pass can end the spinner.
        lastStatusRefreshTag = null;
        if (mAdapter == null) {
            toggleProgress(false);
            return;
        }

        if (mUsers == null || mUsers.size() == 0) {
            toggleProgress(false);
            return;
        }

        int userCount = mUsers.size();
        int page = userCount == 0 ? 0 : (int) Math.ceil(userCount * 1.0f / PAGE_LIMIT);
        for (int i = 0; i < page; i++) {
            ArrayList<status_sub.Body> userStatus = new ArrayList<status_sub.Body>(PAGE_LIMIT);
            for (int j = i * PAGE_LIMIT; j < ((i + 1) * PAGE_LIMIT) && j < userCount; j++) {
                OrganizationListAdapter.EntityContact<TbContactUser> item = mUsers.get(j);

                // Contacts whose app_pin comes out empty are skipped and get no status request.
                String app_pin = CommonUtil.formatAppPin(item.data.userId, TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
                if (TextUtils.isEmpty(app_pin)) {
                    continue;
                }
                CoreStatusUtils.LocalStatus status = null;
                //需要重新订阅时不使用缓存，去服务器拉取最新的状态
                if (!reSubcribe) {
                    status = AppConfig.getInst().getPresenceInfo(app_pin);
                }

                if (status == null) {
                    status_sub.Body status_get = new status_sub.Body();
                    status_get.app = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
                    status_get.uid = item.data.userId;
                    // Overwritten for each queued contact, so after the loop it names the last one
                    // queued.
                    lastStatusRefreshTag = status_get.uid;
                    userStatus.add(status_get);
                } else {
                    item.data.status = status.status;
                }
            }

            if (!userStatus.isEmpty()) {
                // One status_sub request per page that has contacts missing a cached status, sent
                // under the user's own uid.
                ServiceManager.getInstance().sendStatusSub(AppConfig.getInst().getUid(), userStatus);
            }
        }
        // When every status came from cache the spinner stops now; otherwise it runs until
        // refreshPresence reaches the tagged contact.
        if (TextUtils.isEmpty(lastStatusRefreshTag)) {
            toggleProgress(false);
        }

    }

    public void setPickMode(boolean isPickMode) {
        mIsPickMode = isPickMode;
    }

    public void setDefaultSegmentFirst(boolean isSegmentFirst) {
        mDefaultSegmentFirst = isSegmentFirst;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.segmentAllContacts:
                mDefaultSegmentFirst = true;
                // Switching segments only changes the adapter's filter; no data is reloaded. The
                // stored flag makes nested lists opened later use the same segment.
                mAdapter.setOnline(false);
                break;
            case R.id.segmentOnlineContacts:
                mDefaultSegmentFirst = false;
                mAdapter.setOnline(true);
                break;
        }
    }

    public void disableNav(boolean disable) {
        this.mNavDisable = disable;
        // Before the fragment is added only the flag is stored, and initNav applies it later.
        if (isAdded()) {
            if (mNavDisable) {
                getNavigationBar().hide();
            } else {
                getNavigationBar().show();
            }
        }
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        super.onNavigationItemClick(item);
        switch (item.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.refresh:
                // A manual refresh shows the spinner and asks again for every contact's status,
                // skipping the presence cache.
                toggleProgress(true);
                updateUserStatus(true);
                break;
        }
    }

    /**
     * 用于保存之前已经获取到的用户状态到本地
     */
    private void saveUsers() {
        // Skipped when not added, since the loader manager and the list depend on an attached
        // fragment. The redraw comes first, and restartLoader replaces any pending save with one
        // over the current contacts.
        if (isAdded()) {
            mAdapter.notifyDataSetChanged();
            getLoaderManager().restartLoader(LOADER_SAVE_USER_LIST, null, this);
        }
    }

    /**
     * 刷新页面中已存在的Adapter数据
     */
    private void refreshAdatper() {
        if (isAdded()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void refreshAdatperWithDelay(long delay) {
        if (mStatusHandler != null) {
            // Pending redraws are dropped first, so a burst of presence updates within the delay
            // ends in a single redraw.
            mStatusHandler.removeCallbacksAndMessages(null);
            mStatusHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAdatper();
                }
            }, delay);
        }
    }

    private void saveUsersWithDelay(long delay) {
        if (mHandler != null) {
            // As for redraws: saves requested within the delay collapse into one, which runs after
            // the last request.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveUsers();
                }
            }, delay);
        }
    }
}
