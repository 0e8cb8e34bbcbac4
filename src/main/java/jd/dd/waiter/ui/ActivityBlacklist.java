/*
 * Shows the current user's blacklist, loaded from the local database through a loader with id 0.
 * It requests a server sync of the full list on open. The loader is rerun when an "all_black_list"
 * packet or a "blacklist_update" broadcast arrives, and rows are redrawn on presence changes.
 * While loading, entries without cached presence are subscribed to in batches of PAGE_LIMIT. A
 * letter bar jumps the list, search keywords are passed to the adapter, and tapping a row only
 * shows a notice.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbBlackList;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.cdyjy.jimcore.tcp.protocol.up.status_sub;
import jd.cdyjy.jimcore.tools.CoreStatusUtils;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.adapter.BlacklistAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.controller.workspace.SearchManager;
import jd.dd.waiter.ui.util.LetterNavBarView;
import jd.dd.waiter.ui.util.TaskLoader;
import jd.dd.waiter.util.CollectionUtils;

public class ActivityBlacklist extends BaseActivity implements LoaderManager.LoaderCallbacks<ArrayList<TbBlackList>>, AdapterView.OnItemClickListener, LetterNavBarView.OnTouchingLetterChangedListener, SearchManager.ISearchAction
{
    /**
     * Largest number of entries bundled into one status subscription request.
     */
    private static final int PAGE_LIMIT = 10;

    private BlacklistAdapter mAdapter;
    private ListView mListView;
    private LetterNavBarView mLetterNavBar;
    private TextView mLetterNavBarIndicatorView;
    private View mEmpty;

    private SearchManager mSearchManager;

    public static Intent createIntent(Context context)
    {
        return new Intent(context, ActivityBlacklist.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
        mLetterNavBar = (LetterNavBarView) findViewById(R.id.letter_nav_bar);
        mLetterNavBarIndicatorView = (TextView) findViewById(R.id.navigation_indicator);
        mLetterNavBar.setNavIndicator(mLetterNavBarIndicatorView);
        mLetterNavBar.setOnTouchingLetterChangedListener(this);

        // search
        mSearchManager = new SearchManager();
        mSearchManager.initViews(this);
        mSearchManager.getEditView().setHint(R.string.hint_search_contact);
        mSearchManager.setSearchAction(this);

        mAdapter = new BlacklistAdapter(this);
        mListView = (ListView) findViewById(R.id.org_black_list);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mEmpty = findViewById(R.id.empty);

        // 首先同步获取黑名单
        showRequestDialog();
        // The dialog shown above stays up until onLoadFinished. The loader started next shows
        // local data first, and the server's reply later triggers a reload through
        // onServiceReceivedPacket.
        ServiceManager.getInstance().send_all_black_list_request(AppConfig.getInst().getUid());

        getSupportLoaderManager().restartLoader(0, null, this);
    }

    /**
     * cmd 回调
     */
    @Override
    public void onServiceCommand(int what, Object arg1, Object arg2)
    {
        super.onServiceCommand(what, arg1, arg2);
        switch (what)
        {
            // A presence update is handled only as a cue to redraw the rows, and only when arg1
            // is non-null.
            case TcpConstant.NOTIFY_UPDATE_PRESENCE_STATE:
                if (arg1 != null)
                {
                    if (mAdapter != null)
                    {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * 收到服务器 透传数据
     *
     * @param packet 服务器透传的 原始数据包
     */
    @Override
    public void onServiceReceivedPacket(BaseMessage packet)
    {
        super.onServiceReceivedPacket(packet);

        if ("all_black_list".equals(packet.type))
        {
            // restartLoader with the same id drops the previous load and queries the database
            // again, so the list shows what the sync stored.
            getSupportLoaderManager().restartLoader(0, null, this);
        }
        else if ("status_sub".equals(packet.type))
        {
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
        }
        else if ("failure".equals(packet.type))
        {
            // A failure with no body shows nothing; an empty msg falls back to the generic error
            // string.
            failure result = (failure) packet;
            if (result.body != null)
            {
                String msg = result.body.msg;
                if (TextUtils.isEmpty(msg))
                {
                    msg = App.string(R.string.http_error_05);
                }
                showMsg(msg);
            }
        }
    }

    /**
     * jimcore 有消息状态变更时，会发送此广播
     *
     * @param intent
     */
    @Override
    public void onLocalLightweightNotify(Intent intent)
    {
        String key = intent.getStringExtra("key");
        // Unlike the other callbacks, this one reacts before calling super.
        if ("blacklist_update".equals(key))// 黑名单变更
        {
            getSupportLoaderManager().restartLoader(0, null, this);
        }
        else if ("presence_changed".equals(key))
        {
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
        }
        super.onLocalLightweightNotify(intent);
    }

    /**
     * Called from the loader's call() on the freshly queried list. Entries with cached presence
     * get their status copied in, and the rest are batched for subscription. Presence is looked up
     * by app_pin, but the subscription carries pin.
     */
    private void updateUserStatus(ArrayList<TbBlackList> q)
    {
        if (!CollectionUtils.isListEmpty(q))
        {
            final int count = q.size();
            int pageCount = 0;
            if (count == 0)
            {
                pageCount = 0;
            }
            else
            {
                // For example, 23 entries gives ceil(2.3) = 3 pages, covering indices 0–9, 10–19
                // and 20–22.
                pageCount = (int) Math.ceil(count * 1f / PAGE_LIMIT);
            }

            for (int page = 0; page < pageCount; page++)
            {
                // 遍历当前的q，并获取他们的状态
                ArrayList<status_sub.Body> rq = new ArrayList<status_sub.Body>(PAGE_LIMIT);
                // The i < count bound stops the last page at the list's end.
                for (int i = page * PAGE_LIMIT; i < (page + 1) * PAGE_LIMIT && i < count; i++)
                {
                    TbBlackList session = q.get(i);
                    String pin = session.app_pin;
                    if (!TextUtils.isEmpty(pin))// session 的状态
                    {
                        final CoreStatusUtils.LocalStatus localStatus = AppConfig.getInst().getPresenceInfo(pin);
                        if (localStatus == null)// 没有取到，则需要订阅这个人的状态
                        {
                            status_sub.Body tmp = new status_sub.Body();
                            tmp.app = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
                            tmp.uid = session.pin;
                            rq.add(tmp);
                        }
                        else
                        {
                            session.status = String.valueOf(localStatus.status);
                        }
                    }
                }
                // A page whose entries all had cached presence, or whose pins were empty, sends no
                // request.
                if (!rq.isEmpty())
                {
                    ServiceManager.getInstance().sendStatusSub(AppConfig.getInst().getUid(), rq);
                }
            }
        }
    }

    @Override
    public Loader<ArrayList<TbBlackList>> onCreateLoader(int i, Bundle bundle)
    {
        return new TaskLoader<ArrayList<TbBlackList>>(this, new Callable<ArrayList<TbBlackList>>()
        {
            @Override
            public ArrayList<TbBlackList> call() throws Exception
            {
                // Status fields are filled in before the list is returned, so the adapter receives
                // entries whose status is already set where presence was cached.
                ArrayList<TbBlackList> q = DbHelper.get_all_black_list(AppConfig.getInst().getUid());
                updateUserStatus(q);
                return q;
            }
        });
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<TbBlackList>> arrayListLoader, ArrayList<TbBlackList> data)
    {
        dismissRequestDialog();
        // A null result leaves the adapter's previous data in place; the dialog is dismissed
        // either way.
        if (data != null)
        {
            mAdapter.setData(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<TbBlackList>> arrayListLoader)
    {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        showMsg(App.string(R.string.chat_blacklist_unreachable));
    }

    @Override
    public void onTouchingLetterChanged(String s)
    {
        if (mAdapter != null)
        {
            // The letter bar passes a string whose first character is looked up as a section. A
            // result of -1 means no entry starts there, so the list does not move; otherwise the
            // row after the reported position is selected.
            int position = mAdapter.getPositionForSection(s.charAt(0));
            if (position != -1)
            {
                mListView.setSelection(position + 1);
            }
        }
    }

    @Override
    public void performSearch(String keywords)
    {
        // Filtering is delegated to the adapter; the loaded data is not reloaded for a search.
        mAdapter.setKeywords(keywords);
    }
}
