/*
 * Shows notice categories in a list, with each category's notices and unread count taken from the
 * local database. Notice types come from the AppConfig cache. If none are stored, they are
 * requested from the server, and server packets and service commands feed them back in through
 * setNoticeType. Each database job (load, delete all, mark all read, apply read acks) runs as a
 * TaskLoader keyed by a LOADER_* id. onLoadFinished receives each result and either rebinds the
 * adapter or starts a fresh load. After each load, a self-reposting Runnable on the ListView
 * refreshes the rows every minute.
 */
package jd.dd.waiter.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbNotice;
import jd.cdyjy.jimcore.db.dbtable.TbNoticeType;
import jd.cdyjy.jimcore.tcp.NotifyUtils;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.down.msg_read_ack;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.ui.ActivityNoticeList;
import jd.dd.waiter.ui.adapter.NoticeCategoryListAdapter;
import jd.dd.waiter.ui.base.BaseFragment;
import jd.dd.waiter.ui.temp.OverflowPopWindow;
import jd.dd.waiter.ui.util.TaskLoader;
import jd.dd.waiter.util.DialogUtil;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

/**
 * JIMUI消息列表页面
 */
public class FragmentNotice extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Object>, Runnable {
    /**
     * Bundle key that carries the msg_read_ack body from onServiceReceivedPacket to the
     * LOADER_SYNC_READ_STATE callable.
     */
    private static final String EXTRA_READ = "Read";

    /**
     * load all notices
     */
    private static final int LOADER_LOAD_NOTICES = 0;

    /**
     * delete all notice.
     */
    private static final int LOADER_DELETE_ALL_NOTICES = 2;

    /**
     * mark all notice as read.
     */
    private static final int LOADER_MARK_ALL_READ = 3;

    /**
     * sync notice
     */
    private static final int LOADER_SYNC_READ_STATE = 4;

    /**
     * 重新load消息的最小间隔时间
     */
    private static long MAX_RELOAD_TS = 1000;

    /**
     * notice在内存中的数据
     */
    private List<TbNotice> mData;

    /**
     * 消息类型 ListView
     */
    private ListView mListView;

    /**
     * 消息类型Adapter
     */
    private NoticeCategoryListAdapter mAdapter;

    /**
     * 更多按钮弹窗
     */
    private OverflowPopWindow mRightMenu;

    // 根View
    private View mRootView;

    // 是否初始化了
    private boolean mInit = true;

    // 上次load的时间戳
    private long mTsLastTimeLoad = SystemClock.elapsedRealtime();

    /**
     * The inflated view is kept in mRootView and returned on later calls, so a recreated view
     * hierarchy reuses the same root instead of inflating again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, ViewGroup navigationBar,
                             Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_notice, container, false);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All list, adapter and menu setup sits behind mInit, which also gates the refresh in
        // onResume.
        if (mInit) {
            NavigationBar navi = getNavigationBar();
            navi.setDisplayOptions(4);
            navi.setTitle(R.string.title_notice);

            {
                // Adds the overflow button; its clicks arrive in onNavigationItemClick, which
                // anchors mRightMenu to it.
                navi.getSecondaryNavigationBarItemGroup()
                        .addNavigationBarItem(navi.newNavigationBarItem(R.id.overflow, 0, R.drawable.icon_more, 5));
            }

            // prepare ui
            mListView = (ListView) view.findViewById(R.id.list);
            mAdapter = new NoticeCategoryListAdapter(getActivity());
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);

            initPopMenu();
            // Runs after mAdapter is assigned, because setNoticeType does nothing while the
            // adapter is null.
            loadNoticeType();
        }
    }

    /**
     * Takes notice types from the database into the AppConfig cache, or asks the server when none
     * are stored; the server's answer comes back through onServiceReceivedPacket or
     * onServiceCommand.
     */
    private void loadNoticeType() {
        List<TbNoticeType> noticeTypeList = DbHelper.getNoticeTypes();
        if (noticeTypeList == null || noticeTypeList.isEmpty()) { // 无消息类型,联网请求
            ServiceManager.getInstance().sendGetNoticeType(AppConfig.getInst().mCurrentNoticeTypeVer);
        } else {
            for (TbNoticeType item : noticeTypeList) {
                // The loop overwrites the version each time, so the cached version ends as the
                // last listed item's dataVersion; a repeated type replaces the earlier map entry.
                AppConfig.getInst().mCurrentNoticeTypeVer = item.dataVersion;
                AppConfig.getInst().mNoticeTypes.put(item.type, item);
            }
            setNoticeType();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mInit) {
            // 重新拉一遍数据
            final long ts = SystemClock.elapsedRealtime() - mTsLastTimeLoad;
            // Throttles refreshes on resume: if the last setNoticeType ran at 5000 ms of elapsed
            // time and the resume comes at 5800 ms, 800 is not above 1000 and nothing reloads.
            if (ts > MAX_RELOAD_TS) {
                setNoticeType();
            }
        }
    }

    /**
     * 处理接收到的消息
     *
     * @param packet
     */
    @Override
    public void onServiceReceivedPacket(BaseMessage packet) {
        super.onServiceReceivedPacket(packet);
        String type = packet.type;
        // Any incoming notice packet of these three types triggers a full reload from the
        // database.
        if ("single_notice".equals(type) || "vender_order_msg".equals(type) || "unified_notice_message".equals(type)) {
            reload();
        } else if ("msg_read_ack".equalsIgnoreCase(type)) { // 标记某些消息已读了的服务器回包
            msg_read_ack entity = (msg_read_ack) packet;
            if (entity.body != null) {
                // The ack body goes into the loader's Bundle because the LOADER_SYNC_READ_STATE
                // callable only reads its input from there.
                Bundle data = new Bundle();
                data.putSerializable(EXTRA_READ, entity.body);
                // restartLoader drops any sync still running for this id, so only the latest ack
                // is applied through its result.
                getLoaderManager().restartLoader(LOADER_SYNC_READ_STATE, data, this);
            }
        } else if ("get_new_notice_type".equals(packet.type)) { // 如果是请求消息类型的消息
            setNoticeType();
        }
    }

    /**
     * Rebinds the adapter with the cached notice types and then reloads notices; with an empty
     * cache it asks the server for types instead.
     */
    private void setNoticeType() {
        if (mAdapter != null) {
            // The timestamp is set before the branch, so the onResume throttle also counts a pass
            // that only requested types.
            mTsLastTimeLoad = SystemClock.elapsedRealtime();
            if (!AppConfig.getInst().mNoticeTypes.isEmpty()) {
                ArrayList<TbNoticeType> data = new ArrayList<TbNoticeType>();
                // Category order follows the iteration order of the cached map's key set.
                for (int key : AppConfig.getInst().mNoticeTypes.keySet()) {
                    TbNoticeType nt = AppConfig.getInst().mNoticeTypes.get(key);
                    data.add(nt);
                }

                mAdapter.setNoticeTypes(data);
                reload();
            } else { // 无消息类型,联网请求
                ServiceManager.getInstance().sendGetNoticeType(AppConfig.getInst().mCurrentNoticeTypeVer);
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * operation rightflow overflow menu
     */
    private void initPopMenu() {
        // The overflow layout holds the mark-all-read and clear-all actions, both routed to
        // onClick.
        final View rightflow = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_message_center_right_overflow_item, null, false);
        rightflow.findViewById(R.id.markAllAsRead).setOnClickListener(this);
        rightflow.findViewById(R.id.clearAllMessages).setOnClickListener(this);
        mRightMenu = new OverflowPopWindow(getActivity(), rightflow, R.style.Scorpio_Animation_Top);
    }

    /**
     * Skips reloads once the fragment is detached or its activity is gone or finishing, since the
     * LoaderManager is tied to that activity.
     */
    private void reload() {
        if (!isDetached() && getActivity() != null && !getActivity().isFinishing()) {
            // Restarting the same loader id replaces any load in progress, so a burst of packets
            // ends in one up-to-date query.
            getLoaderManager().restartLoader(LOADER_LOAD_NOTICES, null, this);
        }
    }

    /**
     * 这里弹出窗口
     *
     * @param v
     */
    private void showRightMenu(View v) {
        mRightMenu.showPopupWindow(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.markAllAsRead: {
                // Marks everything read in the background. Removing the system notifications
                // happens immediately, without waiting for the loader.
                getLoaderManager().restartLoader(LOADER_MARK_ALL_READ, null, this);
                // dismiss the popupmenu first
                mRightMenu.dismiss();
                NotifyUtils.getInst().cancelAllNotice();
            }
            break;
            case R.id.clearAllMessages: {
                // Deletion runs only from the dialog's positive button, while the popup is closed
                // right away whether or not the user confirms.
                DialogUtil
                        .showDialogWithOkCancel(getActivity(), getString(R.string.title_notify),
                                getString(R.string.message_clear_all_notice),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getLoaderManager().restartLoader(LOADER_DELETE_ALL_NOTICES, null,
                                                FragmentNotice.this);
                                        NotifyUtils.getInst().cancelAllNotice();
                                    }
                                });
                // dismiss the popupmenu first
                mRightMenu.dismiss();

            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are NoticeCategoryListAdapter.NoticeItem objects, and their type selects which
        // notice list the next activity opens.
        NoticeCategoryListAdapter.NoticeItem item = (NoticeCategoryListAdapter.NoticeItem) parent.getItemAtPosition(position);
        // handle category item click
        startActivity(ActivityNoticeList.getIntent(getActivity(), item.type));
    }

    @Override
    public void onLocalLightweightNotify(Intent data) {
        // isDestroyed exists only from API 17, so older devices skip that check and rely on
        // mHostActivity being non-null.
        if (mHostActivity != null
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !mHostActivity.isDestroyed())) {
            if (!isDetached()) {
                final String key = data.getStringExtra("key");
                if ("notice_changed".equals(key)) {
                    reload();
                }
            }
        }
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        switch (item.getId()) {
            case R.id.overflow:
                showRightMenu(item.getView());
                break;
            default:
                break;
        }
    }

    /**
     * Maps each LOADER_* id to a background callable; an unknown id yields a null loader.
     */
    @Override
    public Loader<Object> onCreateLoader(int which, final Bundle data) {
        Loader<Object> loader = null;
        switch (which) {
            case LOADER_LOAD_NOTICES: {
                // Reads all notices of the current uid; the list arrives in onLoadFinished under
                // LOADER_LOAD_NOTICES.
                loader = new TaskLoader<Object>(mHostActivity, new Callable<List<TbNotice>>() {
                    @Override
                    public List<TbNotice> call() throws Exception {
                        return DbHelper.queryAllNotice(AppConfig.getInst().getUid());
                    }
                });
            }
            break;
            case LOADER_DELETE_ALL_NOTICES: {
                loader = new TaskLoader<Object>(mHostActivity, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        DbHelper.deleteAllNotice(AppConfig.getInst().getUid());
                        return true;
                    }
                });
            }
            break;
            case LOADER_MARK_ALL_READ: {
                loader = new TaskLoader<Object>(mHostActivity, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // mark all as read
                        DbHelper.updateAllNoticeState(AppConfig.getInst().getUid(), 1);

                        // If no load has finished yet, only the database is updated and the server
                        // receives no read notification.
                        if (mData == null) {
                            return true;
                        }
                        // then, send server the notify
                        ArrayList<msg_read_ack.BodyRead> value = new ArrayList<msg_read_ack.BodyRead>(mData.size());
                        // mData is the list from the last load, taken before this update, and 1 is
                        // the read state written above. For example, 5 loaded notices of which 2
                        // are read give 3 BodyRead entries.
                        for (TbNotice notice : mData) {
                            if (notice.state != 1) {
                                msg_read_ack.BodyRead m = new msg_read_ack.BodyRead();
                                m.sender = notice.sender;
                                m.app = null;
                                m.mid = notice.messageId;
                                value.add(m);
                            }
                        }
                        BaseMessage message = MessageFactory
                                .createReadMsgNotify(AppConfig.getInst().getAid(),
                                        AppConfig.getInst().getUid(), value);
                        ServiceManager.getInstance().sendPacket(message);
                        return true;
                    }
                });
            }
            break;
            case LOADER_SYNC_READ_STATE: {
                loader = new TaskLoader<Object>(mHostActivity, new Callable<Boolean>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public Boolean call() throws Exception {
                        // Reads the ack body from the loader arguments; a missing body returns
                        // false, which still counts as non-null data in onLoadFinished.
                        ArrayList<msg_read_ack.BodyRead> valueRead = (ArrayList<msg_read_ack.BodyRead>) data
                                .getSerializable(EXTRA_READ);
                        if (valueRead == null) {
                            return false;
                        }
                        for (msg_read_ack.BodyRead i : valueRead) {
                            // Each acknowledged sender/mid pair is set to state 1 in the database,
                            // the same value mark-all-read uses.
                            DbHelper.updateNoticeState(AppConfig.getInst().getUid(), i.sender, i.mid,
                                    1);
                        }

                        return true;
                    }
                });
            }
            break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Null results are ignored; every callable here returns a non-null value unless its
        // database call throws.
        if (data != null) {
            switch (loader.getId()) {
                case LOADER_LOAD_NOTICES: {
                    // The host must be FragmentActivityMain, which receives the unread count
                    // computed from the fresh list.
                    mData = (List<TbNotice>) data;
                    mAdapter.setNotices(mData);
                    ((FragmentActivityMain) mHostActivity).setTabCount(3,
                            NoticeCategoryListAdapter.getUnreadNoticeCount(mData));

                    // refresh the list through ListView::post() so the update
                    // runs after the current layout pass
                    mListView.removeCallbacks(FragmentNotice.this);
                    mListView.post(FragmentNotice.this);
                }
                break;
                case LOADER_DELETE_ALL_NOTICES:
                case LOADER_MARK_ALL_READ: {
                    // Both jobs change the database behind the in-memory list, so a fresh load
                    // brings the adapter and unread count up to date.
                    reload();
                }
                break;
                case LOADER_SYNC_READ_STATE: {
                    // After read acks are applied, a notice-changed broadcast is sent, tagged with
                    // this class's name.
                    BCLocaLightweight.notifyNoticeChanged(mHostActivity, getClass().getName());
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * Posts itself again before refreshing, so the chain repeats every 60000 ms; onLoadFinished
     * removes pending posts first, keeping a single chain.
     */
    @Override
    public void run() {
        mListView.postDelayed(this, 60000);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onServiceCommand(int what, Object object1, Object object2) {
        super.onServiceCommand(what, object1, object2);
        if (1153 == what) {
            // For this command the server is asked again for types, and the adapter is rebound
            // from the cache without reloading notices or touching the throttle timestamp.
            ServiceManager.getInstance().sendGetNoticeType(AppConfig.getInst().mCurrentNoticeTypeVer);
            if (mAdapter == null || AppConfig.getInst().mNoticeTypes.isEmpty()) {
                return;
            }

            ArrayList<TbNoticeType> data = new ArrayList<>();
            for (int key : AppConfig.getInst().mNoticeTypes.keySet()) {
                TbNoticeType nt = AppConfig.getInst().mNoticeTypes.get(key);
                data.add(nt);
            }

            mAdapter.setNoticeTypes(data);
        } else if (TcpConstant.NOTIFY_SELLER_NOTICE_TYPE == what) {
            // A notice-type notification rebuilds categories and reloads notices through
            // setNoticeType.
            setNoticeType();
        }
    }
}
