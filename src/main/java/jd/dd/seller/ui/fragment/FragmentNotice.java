/*
 * Shows the current user's notices grouped by category and keeps that list, the unread count on
 * the main tab and the read states in step with each other. Data moves through loaders: each
 * action (reload, mark all read, delete all, apply a read receipt) restarts a loader whose
 * Callable calls DbHelper, and onLoadFinished either hands the loaded list to the adapter or calls
 * reload() to query again. Reloads are set off by incoming service packets, the "notice_changed"
 * local notification and the end of the notice-type HTTP request started in onActivityCreated.
 * mData holds the last loaded list, and mark-all-read builds its read receipts from it.
 */
package jd.dd.seller.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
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

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.broadcast.BCLocaLightweight;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbNotice;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.http.protocol.TGetNoticeType;
import jd.dd.seller.tcp.ServiceManager;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.MessageFactory;
import jd.dd.seller.tcp.protocol.down.msg_read_ack;
import jd.dd.seller.ui.ActivityNoticeList;
import jd.dd.seller.ui.adapter.NoticeCategoryListAdapter;
import jd.dd.seller.ui.base.BaseFragment;
import jd.dd.seller.ui.temp.OverflowPopWindow;
import jd.dd.seller.ui.util.TaskLoader;
import jd.dd.seller.util.DialogUtil;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

public class FragmentNotice extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Object>, Runnable, HttpTaskRunner.IEventListener {

    /**
     * Loader ids given to restartLoader and matched in onCreateLoader and onLoadFinished;
     * restarting an id replaces any earlier loader that used the same id.
     */
    private static final int LOADER_LOAD_NOTICES = 0;
    private static final int LOADER_DELETE_ALL_NOTICES = 2;
    private static final int LOADER_MARK_ALL_READ = 3;
    private static final int LOADER_SYNC_READ_STATE = 4;
    /**
     * Bundle key under which a read receipt's body list reaches the sync loader.
     */
    private static final String EXTRA_READ = "Read";

    private NoticeCategoryListAdapter mAdapter;
    private OverflowPopWindow mRightMenu;
    private ListView mListView;
    private TGetNoticeType mGetNoticeType = new TGetNoticeType();
    /**
     * Last list delivered by the notice loader; it stays null until the first load finishes, and
     * while it is null mark-all-read sends no receipt packet.
     */
    private List<TbNotice> mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, ViewGroup navigationBar, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notice, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NavigationBar navigationBar = getNavigationBar();

        navigationBar.setDisplayOptions(4);
        navigationBar.setTitle(R.string.title_notice);

        // Adds the overflow button; its taps arrive in onNavigationItemClick under R.id.overflow.
        navigationBar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(navigationBar.newNavigationBarItem(R.id.overflow, 0, R.drawable.ic_overflow, 5));

        mListView = (ListView) view.findViewById(R.id.list);
        mAdapter = new NoticeCategoryListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        initPopMenu();
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage message) {
        // && binds tighter than ||, so isDestroyed() is only consulted on API 17 and later, where
        // it exists; packets that arrive once the host is gone are dropped.
        if (getActivity() == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mHostActivity.isDestroyed()) {
            return;
        }
        if (isDetached()) {
            return;
        }
        super.onServiceReceivedPacket(message);
        String type = message.type;
        // Any of these three notice packet types causes a full reload from the database.
        if ("single_notice".equals(type) || "vender_order_msg".equals(type) || "unified_notice_message".equals(type)) {
            reload();
        } else if ("msg_read_ack".equalsIgnoreCase(type)) {
            msg_read_ack packet = (msg_read_ack) message;
            if (packet.mBody == null) {
                return;
            }

            msg_read_ack.Body body = (msg_read_ack.Body) packet.mBody;
            Bundle b = new Bundle();
            b.putSerializable(EXTRA_READ, body.body);
            // restartLoader is used rather than initLoader so that each new receipt's bundle is
            // used, instead of reusing an existing loader with the same id.
            getLoaderManager().restartLoader(LOADER_SYNC_READ_STATE, b, this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request takes the signed-in user's pin and aid before it runs; its result comes back
        // in onFinished.
        mGetNoticeType.uid = AppConfig.getInst().mMy.pin;
        mGetNoticeType.aid = AppConfig.getInst().mMy.aid;
        addAutoFinishTasker(mGetNoticeType);
        mGetNoticeType.setOnEventListener(this);
        mGetNoticeType.execute();
    }

    private void initPopMenu() {
        View rightflow = LayoutInflater.from(getActivity()).inflate(R.layout.layout_message_center_right_overflow_item, null, false);

        rightflow.findViewById(R.id.markAllAsRead).setOnClickListener(this);
        rightflow.findViewById(R.id.clearAllMessages).setOnClickListener(this);

        mRightMenu = new OverflowPopWindow(getActivity(), rightflow, R.style.AnimationPreview_Right);
    }

    private void reload() {
        // Skips loading while the fragment is detached or its activity is missing or finishing.
        if (!isDetached() && getActivity() != null && !getActivity().isFinishing()) {
            getLoaderManager().restartLoader(LOADER_LOAD_NOTICES, null, this);
        }
    }

    private void showRightMenu(View v) {
        mRightMenu.showPopupWindow(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.markAllAsRead:
                getLoaderManager().restartLoader(LOADER_MARK_ALL_READ, null, this);
                mRightMenu.dismiss();
                break;
            case R.id.clearAllMessages:
                // Deletion starts only from the dialog's confirm listener; the menu closes at
                // once, whichever button is pressed later.
                DialogUtil.showDialogWithOkCancel(getActivity(),
                        getString(R.string.title_notify),
                        getString(R.string.message_clear_all_notice),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getLoaderManager().restartLoader(LOADER_DELETE_ALL_NOTICES, null, FragmentNotice.this);
                            }
                        }
                );
                mRightMenu.dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NoticeCategoryListAdapter.NoticeItem item = (NoticeCategoryListAdapter.NoticeItem) parent.getItemAtPosition(position);
        // The tapped category's type selects which notices the list screen opens with.
        startActivity(ActivityNoticeList.getIntent(getActivity(), item.type));
    }

    @Override
    public void onLocalLightweightNotify(Intent it) {
        // Same guard as onServiceReceivedPacket, but it tests mHostActivity for null instead of
        // getActivity().
        if (mHostActivity == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mHostActivity.isDestroyed()) {
            return;
        }

        if (isDetached()) {
            return;
        }

        String key = it.getStringExtra("key");
        // Other parts of the app signal a change in notices under this key.
        if ("notice_changed".equals(key)) {
            reload();
        }
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        switch (item.getId()) {
            case R.id.overflow:
                showRightMenu(item.getView());
                break;
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, final Bundle data) {
        TaskLoader loader = null;
        switch (id) {
            case LOADER_LOAD_NOTICES:
                loader = new TaskLoader(mHostActivity, new Callable<List<TbNotice>>() {

                    @Override
                    public List<TbNotice> call() throws Exception {
                        return DbHelper.queryAllNotice(AppConfig.getInst().mMy.pin);
                    }
                });
                break;
            case LOADER_DELETE_ALL_NOTICES:
                loader = new TaskLoader(mHostActivity, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        DbHelper.deleteAllNotice(AppConfig.getInst().mMy.pin);
                        return true;
                    }
                });
                break;
            case LOADER_MARK_ALL_READ:
                loader = new TaskLoader(mHostActivity, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        DbHelper.updateAllNoticeState(AppConfig.getInst().mMy.pin, 1);
                        // mData is the list from the last load, so receipts cover only the notices
                        // loaded at that time; with no load yet, only the database update is done.
                        if (mData == null) {
                            return true;
                        }

                        List<msg_read_ack.BodyRead> list = new ArrayList<msg_read_ack.BodyRead>(mData.size());
                        for (TbNotice notice : mData) {
                            // Example: with loaded states 1, 0, 0, only the last two notices
                            // become BodyRead entries (sender plus message id), all sent in a
                            // single packet.
                            if (notice.state != 1) {
                                msg_read_ack.BodyRead read = new msg_read_ack.BodyRead();
                                read.sender = notice.sender;
                                read.mid = notice.messageId;
                                list.add(read);
                            }
                        }

                        // The cast holds because list was created as an ArrayList just above.
                        ServiceManager.getInstance().sendPacket(MessageFactory.createReadMsgNotify(
                                AppConfig.getInst().mMy.aid,
                                AppConfig.getInst().mMy.pin,
                                (ArrayList<msg_read_ack.BodyRead>) list));
                        return true;
                    }
                });
                break;
            case LOADER_SYNC_READ_STATE:
                loader = new TaskLoader(mHostActivity, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // The list comes from the receipt in onServiceReceivedPacket; without one
                        // the task returns false.
                        ArrayList<msg_read_ack.BodyRead> list = (ArrayList<msg_read_ack.BodyRead>) data.getSerializable(EXTRA_READ);
                        if (list == null) {
                            return false;
                        }

                        for (msg_read_ack.BodyRead body : list) {
                            // Each receipt sets its notice's state to 1, the same value that
                            // mark-all-read writes and checks.
                            DbHelper.updateNoticeState(AppConfig.getInst().mMy.pin, body.sender, body.mid, 1);
                        }

                        return true;
                    }
                });
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Only a null result is skipped; a Boolean false is not null and still reaches the switch,
        // so a sync with no receipt list still sends the notice-changed broadcast.
        if (data == null) {
            return;
        }
        switch (loader.getId()) {
            case LOADER_LOAD_NOTICES:
                List<TbNotice> list = (List<TbNotice>) data;
                mData = list;
                mAdapter.setNotices(list);
                int unreadCount = NoticeCategoryListAdapter.getUnreadNoticeCount(list);
                // The host must be a FragmentActivityMain, or this cast throws.
                FragmentActivityMain main = (FragmentActivityMain) mHostActivity;
                main.setTabCount(3, unreadCount);
                // Removing before posting keeps a single once-a-minute refresh chain running,
                // however many loads finish.
                mListView.removeCallbacks(this);
                mListView.post(this);
                break;
            case LOADER_SYNC_READ_STATE:
                // Announces the new read state to other listeners, tagged with this class's name.
                BCLocaLightweight.notifyNoticeChanged(mHostActivity, getClass().getName());
                break;
            case LOADER_DELETE_ALL_NOTICES:
            case LOADER_MARK_ALL_READ:
                // Both of these change the database, so the list is queried again to show the
                // result.
                reload();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    // Refreshes the list once a minute.
    @Override
    public void run() {
        // Reposting first keeps the cycle going; the chain is started from onLoadFinished.
        mListView.postDelayed(this, 60000);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFinished(Message msg) {
        if (getActivity() == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mHostActivity.isDestroyed()) {
            return;
        }
        if (isDetached()) {
            return;
        }
        // Categories are updated only on a successful response with a body, but reload runs either
        // way, so notices still load when the request fails.
        if (mGetNoticeType.responseSuccess()) {
            if (mGetNoticeType.noticeTypes != null) {
                mAdapter.setNoticeTypes(mGetNoticeType.noticeTypes.body);
            }
        }
        reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the notice-type request started in onActivityCreated.
        mGetNoticeType.cancel();
    }
}
