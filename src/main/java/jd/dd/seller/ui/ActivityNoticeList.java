/*
 * Lists the stored notices of one type and marks them read once they load, both locally and on the
 * server. Two loaders share one callback typed to Object: loader 0 queries the database, and its
 * result starts loader 1, which flags each unread notice as read, saves it and sends one read-ack
 * packet. A finished mark-read broadcasts a notice change tagged with this class name, while
 * incoming broadcasts from other senders and certain incoming packet types trigger a new query.
 * The activity is also a Runnable that redraws the list once a minute while it lives.
 */
package jd.dd.seller.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.broadcast.BCLocaLightweight;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbNotice;
import jd.dd.seller.tcp.Notifier;
import jd.dd.seller.tcp.ServiceManager;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.MessageFactory;
import jd.dd.seller.tcp.protocol.down.msg_read_ack;
import jd.dd.seller.ui.adapter.NoticeListAdapter;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.temp.NoticeType;
import jd.dd.seller.ui.util.TaskLoader;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

public class ActivityNoticeList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Object>, Runnable {
    private static final String EXTRA_MESSAGE_TYPE = "MessageType";

    /**
     * Loader ids; onLoadFinished uses loader.getId() to decide how to cast the Object result.
     */
    private static final int LOADER_LOAD_NOTICE = 0;

    private static final int LOADER_MARK_READ = 1;

    private NoticeListAdapter mAdapter;
    private ListView mListView;
    private NoticeType mType;

    private Notifier mNotifier;

    /**
     * The same list object given to the adapter, so the mark-read task changes the state of the
     * notices on screen.
     */
    private List<TbNotice> mPendingMarkNotices;
    private TextView mEmpty;

    /**
     * The type extra is optional here; onContentChanged falls back to OTHER.
     */
    public static Intent getIntent(Context context, NoticeType type) {
        Intent intent = new Intent(context, ActivityNoticeList.class);
        intent.putExtra(EXTRA_MESSAGE_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
    }

    @Override
    public void onContentChanged() {
        mType = (NoticeType) getIntent().getSerializableExtra(EXTRA_MESSAGE_TYPE);

        if (mType == null) {
            mType = NoticeType.OTHER;
        }

        // Adds a toolbar item that opens the detail screen for this type, where it can be switched
        // off or cleared.
        NavigationBar navigationBar = getNavigationBar();
        navigationBar.setTitle(mType.nameRes);
        navigationBar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(
        navigationBar.newNavigationBarItem(R.id.noticePreference, null, R.drawable.ic_user_info, 5));

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mAdapter = new NoticeListAdapter(this);
        mListView.setAdapter(mAdapter);
        mEmpty = (TextView) findViewById(R.id.empty);
        mEmpty.setText(getString(R.string.label_empty_notice, getString(mType.nameRes)));

        mNotifier = new Notifier(this);
        // Passes the type's ordinal, the same number used as the type key in database queries, to
        // the notifier's cancel.
        mNotifier.cancel(mType.ordinal());

        reload();
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem navigationBarItem) {
        switch (navigationBarItem.getId()) {
            case R.id.noticePreference:
                startActivity(ActivityNoticeDetail.getIntent(this, mType));
                break;
        }
    }

    @Override
    public void onLocalLightweightNotify(Intent intent) {
        String key = intent.getStringExtra("key");
        if ("notice_changed".equals(key)) {
            String from = intent.getStringExtra("value");
            String activityName = getClass().getName();
            if (!from.equals(activityName)) {
                reload();
            }
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Unknown ids fall through and return null.
        TaskLoader loader = null;

        switch (id) {
            case LOADER_LOAD_NOTICE:
                loader = new TaskLoader<List<TbNotice>>(this, new Callable<List<TbNotice>>() {
                    @Override
                    public List<TbNotice> call() throws Exception {
                        return DbHelper.queryAllNoticeByType(AppConfig.getInst().mMy.pin, mType.ordinal());
                    }
                });

                break;
            case LOADER_MARK_READ:

                loader = new TaskLoader<Boolean>(this, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // Nothing loaded yet yields false; false is still non-null, so
                        // onLoadFinished broadcasts for it too.
                        if (mPendingMarkNotices == null) {
                            return false;
                        }

                        ArrayList<msg_read_ack.BodyRead> bodyReads = new ArrayList<msg_read_ack.BodyRead>(mPendingMarkNotices.size());
                        for (TbNotice notice : mPendingMarkNotices) {
                            // mark all notice as read
                            if (notice.state != 1) {
                                msg_read_ack.BodyRead body = new msg_read_ack.BodyRead();
                                body.sender = notice.sender;
                                body.mid = notice.messageId;
                                bodyReads.add(body);
                                notice.state = 1;
                                DbHelper.saveNotice(notice);
                            }
                        }

                        // One packet carries all entries from this pass; it is sent after the loop
                        // even when the list is empty.
                        ServiceManager.getInstance().sendPacket(MessageFactory.createReadMsgNotify(AppConfig.getInst().mMy.aid, AppConfig.getInst().mMy.pin, bodyReads));
                        
                        return true;
                    }
                });

                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object result) {
        // A null result is ignored for both loaders.
        if (result == null) {
            return;
        }

        switch (loader.getId()) {
            case LOADER_LOAD_NOTICE:
                List<TbNotice> notices = (List<TbNotice>) result;
                mPendingMarkNotices = notices;
                mAdapter.setNotices(notices);
                // Removing before posting keeps one pending refresh; run then reposts itself, so
                // each load restarts the one-minute cycle.
                mListView.removeCallbacks(this);
                mListView.post(this);

                // 查询完成，将通知标为已读状态
                getSupportLoaderManager().restartLoader(LOADER_MARK_READ, null, this);

                // The empty label is attached only after the first query returns, so it does not
                // appear while that query is still running.
                mListView.setEmptyView(mEmpty);
                
                break;

            case LOADER_MARK_READ:
                BCLocaLightweight.notifyNoticeChanged(this, getClass().getName());
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage message) {
        super.onServiceReceivedPacket(message);

        String type = message.type;
        // These three packet types reload the list; other packets only reach the base handler.
        if ("single_notice".equals(type) || "vender_order_msg".equals(type)
                || "unified_notice_message".equals(type)) {
            reload();
        }
    }

    private void reload() {
        // restartLoader forces a fresh query each time instead of reusing an earlier result.
        getSupportLoaderManager().restartLoader(LOADER_LOAD_NOTICE, null, this);
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting refresh; the null check covers a destroy before
        // onContentChanged ran.
        if (mListView != null) {
            mListView.removeCallbacks(this);
        }
        super.onDestroy();
    }

    @Override
    public void run() {
        // Reposts first, so the cycle keeps going while the activity lives; onDestroy is what
        // stops it.
        mListView.postDelayed(this, DateUtils.MINUTE_IN_MILLIS);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

}
