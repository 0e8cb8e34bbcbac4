/*
 * Lists the stored notices of one type, passed in the Intent, with a search box that filters the
 * adapter. Each reload restarts LOADER_LOAD_NOTICE. When that loader delivers, the list is shown,
 * a repeating 60-second redraw is restarted, and LOADER_MARK_READ marks the unread notices just
 * loaded as read, saves them, sends one read-acknowledgement packet and broadcasts a notice
 * change. Reloads come on start, from incoming notice packets of three types, and from
 * notice-change broadcasts sent by other screens.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbNotice;
import jd.cdyjy.jimcore.db.dbtable.TbNoticeType;
import jd.cdyjy.jimcore.tcp.NotifyUtils;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.down.msg_read_ack;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.ui.adapter.NoticeListAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.util.TaskLoader;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

/**
 * 各类单列消息
 */
public class ActivityNoticeList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Object>,
        Runnable, TextWatcher {
    private static final String EXTRA_MESSAGE_TYPE = "MessageType";
    private static final int LOADER_LOAD_NOTICE = 0;
    /**
     * Loader ids; onLoadFinished tells the two results apart by loader.getId().
     */
    private static final int LOADER_MARK_READ = 1;
    private ListView mListView;
    private TextView mEmpty;
    private EditText mSearch;
    private NoticeListAdapter mAdapter;
    private TbNoticeType mType;
    /**
     * The last list delivered by LOADER_LOAD_NOTICE; the mark-read task reads it and sets state on
     * those same TbNotice objects.
     */
    private List<TbNotice> mPendingMarkNotices;

    public static Intent getIntent(Context context, TbNoticeType type) {
        Intent intent = new Intent(context, ActivityNoticeList.class);
        intent.putExtra(EXTRA_MESSAGE_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onContentChanged() {
        mType = (TbNoticeType) getIntent().getSerializableExtra(EXTRA_MESSAGE_TYPE);

        // With no type in the Intent nothing is set up and no load starts.
        if (mType != null) {
            final NavigationBar navigationBar = getNavigationBar();
            navigationBar.setTitle(mType.msgName);
            navigationBar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(
                    navigationBar.newNavigationBarItem(R.id.noticePreference, null, R.drawable.icon_more, 5));

            mListView = (ListView) findViewById(R.id.list);
            mListView.setOnItemClickListener(this);
            mAdapter = new NoticeListAdapter(this);
            mListView.setAdapter(mAdapter);
            mEmpty = (TextView) findViewById(R.id.empty);
            mEmpty.setText(App.stringWithFormat(R.string.no_notice, mType.msgName));

            mSearch = (EditText) findViewById(R.id.search);
            mSearch.addTextChangedListener(this);

            if (mType != null) {
                // Opening the list asks NotifyUtils to cancel the notice for this type.
                NotifyUtils.getInst().cancelNotice(mType.type);
            }

            reload();
        }
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        switch (item.getId()) {
            case R.id.noticePreference:
                // The more button added in onContentChanged opens the settings screen for the same
                // notice type.
                startActivity(ActivityNoticeDetail.getIntent(this, mType));
                break;
            default:
                break;
        }
    }

    @Override
    public void onLocalLightweightNotify(Intent intent) {
        final String event = intent.getStringExtra("key");

        // Reloads only on notice changes made by other classes. The mark-read task broadcasts with
        // this class name, so skipping its own producer keeps each load from setting off another.
        if ("notice_changed".equals(event)) {
            final String producer = intent.getStringExtra("value");

            if (!producer.equals(getClass().getName())) {
                reload();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle arg1) {
        TaskLoader loader = null;

        switch (id) {
            case LOADER_LOAD_NOTICE:
                loader = new TaskLoader<>(this, new Callable<List<TbNotice>>() {
                    @Override
                    public List<TbNotice> call() throws Exception {
                        return DbHelper.queryAllNoticeByType(AppConfig.getInst().getUid(), mType.type);
                    }
                });
                break;
            case LOADER_MARK_READ:
                loader = new TaskLoader<>(this, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // Returns false when nothing has been loaded yet; that result is non-null,
                        // so onLoadFinished still broadcasts.
                        if (mPendingMarkNotices == null) {
                            return false;
                        }

                        // Collects acknowledgements only for notices not yet read. For example,
                        // with three loaded notices of which one has state 1, two entries are
                        // added, two rows are saved as read and the POP data is updated twice.
                        final ArrayList<msg_read_ack.BodyRead> reads = new ArrayList<msg_read_ack.BodyRead>(mPendingMarkNotices.size());

                        for (TbNotice notice : mPendingMarkNotices) {
                            // state 1 means the notice was already read
                            if (notice.state != 1) {
                                final msg_read_ack.BodyRead read = new msg_read_ack.BodyRead();
                                read.sender = notice.sender;
                                read.mid = notice.messageId;
                                reads.add(read);

                                notice.state = 1;
                                DbHelper.saveNotice(notice);

                                //更新POP接口需要的数据
                                AppConfig.getInst().updatePOPDataNotify();
                            }
                        }

                        // One packet carries all acknowledgements of this pass, and it is sent
                        // even when the list is empty.
                        ServiceManager.getInstance().sendPacket(
                                MessageFactory.createReadMsgNotify(AppConfig.getInst().getAid(), AppConfig.getInst().getUid(), reads));

                        return true;
                    }
                });
                break;
            default:
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // A null result from either loader shows the empty text directly.
        if (data == null) {
            mEmpty.setVisibility(View.VISIBLE);
        } else {
            switch (loader.getId()) {
                case LOADER_LOAD_NOTICE:
                    final List<TbNotice> notices = (List<TbNotice>) data;
                    mPendingMarkNotices = notices;
                    mAdapter.setNotices(notices);
                    // Removing before posting keeps a single redraw runnable alive, however many
                    // times the list reloads.
                    mListView.removeCallbacks(this);
                    mListView.post(this);
                    // Marking read starts only after the adapter has the new list.
                    getSupportLoaderManager().restartLoader(LOADER_MARK_READ, null, this);

                    mListView.setEmptyView(mEmpty);
                    break;
                case LOADER_MARK_READ:
                    BCLocaLightweight.notifyNoticeChanged(this, getClass().getName());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage packet) {
        super.onServiceReceivedPacket(packet);
        final String type = packet.type;

        if ("single_notice".equals(type)
                || "vender_order_msg".equals(type)
                || "unified_notice_message".equals(type)) {
            reload();
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> arg0) {

    }

    /**
     * restartLoader replaces any earlier load with a new query, so overlapping triggers end in one
     * fresh result.
     */
    private void reload() {
        getSupportLoaderManager().restartLoader(LOADER_LOAD_NOTICE, null, this);
    }

    @Override
    protected void onDestroy() {
        // Stops the 60-second redraw so the posted runnable does not outlive the screen.
        if (mListView != null) {
            mListView.removeCallbacks(this);
        }
        super.onDestroy();
    }

    @Override
    public void run() {
        // Reschedules itself first, so the redraw repeats every 60000 ms until onDestroy removes
        // it; each run only redraws the rows from the adapter's current data.
        mListView.postDelayed(this, 60000);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke hands the full search text to the adapter's filter.
        mAdapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
