/*
 * Searches the contact directory over the TCP service and shows the matching users in a list with
 * a letter index bar. The search reply fills the adapter, and then two follow-up requests go out
 * in pages of PAGE_LIMIT: get_card for users with no nickname, and status_sub for users with no
 * cached presence. The replies to these, plus broadcast presence packets, update the adapter
 * entries in place. After each such update, the whole list is written to the local contact table
 * through a restarted loader. Tapping a result either broadcasts a transfer target (pick mode) or
 * opens a chat. The adapter is shared by every handler and is created in onContentChanged, before
 * initViews runs.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Info;
import jd.cdyjy.jimcore.tcp.protocol.down.broadcast;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_card;
import jd.cdyjy.jimcore.tcp.protocol.down.down_search;
import jd.cdyjy.jimcore.tcp.protocol.down.down_status_sub;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.cdyjy.jimcore.tcp.protocol.up.get_card;
import jd.cdyjy.jimcore.tcp.protocol.up.status_sub;
import jd.cdyjy.jimcore.tools.CoreStatusUtils;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.ui.adapter.OrganizationSearchListAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.util.LetterNavBarView;
import jd.dd.waiter.ui.util.TaskLoader;
import jd.dd.waiter.util.InputMethodUtils;
import jd.dd.waiter.util.ViewUtils;

import me.evvedor.navigationbar.NavigationBar;

/**
 * 组织机构搜索
 */
public class ActivityOrganizationSearch extends BaseActivity implements LoaderManager.LoaderCallbacks<Object>,
    LetterNavBarView.OnTouchingLetterChangedListener, View.OnClickListener, AdapterView.OnItemClickListener,
    TextView.OnEditorActionListener, TextWatcher
{

    /**
     * Intent extra for a boolean; when true, tapping a result picks a transfer target instead of
     * opening a chat.
     */
    public static final String EXTRA_PICK_MODE = "PickMode";

    public static Intent createIntent(Context context, boolean isPickMode)
    {
        Intent intent = new Intent(context, ActivityOrganizationSearch.class);
        intent.putExtra(EXTRA_PICK_MODE, isPickMode);
        return intent;
    }

    /** 保存用户列表 */
    private static final int LOADER_SAVE_USER_LIST = 1;
    /** 搜索时的分页条数 */
    private static final int PAGE_LIMIT = 10;

    private boolean mIsPickMode;

    private LetterNavBarView mLetterNavBar;
    private TextView mLetterNavBarIndicatorView;

    /** 搜索结果列表 */
    private ListView mListView;

    /** 顶部搜索输入框 */
    private EditText mEditText;

    /**
     * Shown when the adapter holds no results; it is refreshed after clearing and after each
     * search reply.
     */
    private View mEmptyView;

    private OrganizationSearchListAdapter mAdapter;

    /** 取消搜索按钮 */
    private ImageButton mSearchDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_search);
        // setContentView has already run onContentChanged, so mAdapter exists when initViews reads
        // mAdapter.items().
        initViews();
    }

    private void initViews()
    {
        final NavigationBar navigationBar = getNavigationBar();
        navigationBar.setDisplayOptions(2);
        navigationBar.setCustomView(R.layout.title_recentchating_search);

        findViewById(R.id.txt_title).setOnClickListener(this);
        mEditText = (EditText)findViewById(R.id.input);
        mEditText.setHint(R.string.hint_search_contact);
        mEditText.addTextChangedListener(this);
        mEditText.setOnEditorActionListener(this);
        mSearchDelete = (ImageButton)(findViewById(R.id.clear));
        mSearchDelete.setOnClickListener(this);
        mEmptyView = findViewById(R.id.empty);
        ViewUtils.setViewVisible(mEmptyView, mAdapter.items().isEmpty());
    }

    @Override public void onContentChanged()
    {
        super.onContentChanged();

        mIsPickMode = getIntent().getBooleanExtra(EXTRA_PICK_MODE, false);

        mLetterNavBar = (LetterNavBarView)findViewById(R.id.letter_nav_bar);
        mLetterNavBarIndicatorView = (TextView)findViewById(R.id.navigation_indicator);
        mLetterNavBar.setNavIndicator(mLetterNavBarIndicatorView);
        mLetterNavBar.setOnTouchingLetterChangedListener(this);

        mAdapter = new OrganizationSearchListAdapter(this);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
    }

    private void updateUserInfo()
    {
        if (mAdapter != null)
        {
            ArrayList<OrganizationSearchListAdapter.EntitySearch> users = mAdapter.getData();
            if (users != null)
            {
                if (0 != users.size())
                {
                    int size = users.size();
                    int pageCount = 0;
                    if (size == 0)
                    {
                        pageCount = 0;
                    }
                    else
                    {
                        // Splits the results into pages of PAGE_LIMIT; for example, 23 results
                        // give ceil(2.3) = 3 pages covering indices 0–9, 10–19 and 20–22.
                        pageCount = (int)Math.ceil(size * 1.0f / PAGE_LIMIT);
                    }
                    boolean needNotifyDataSetChanged = false;
                    for (int i = 0; i < pageCount; i++)
                    {
                        // Only entries with an empty nickname are added, so one page can hold
                        // fewer than PAGE_LIMIT requests; sendGetCard is still called once per
                        // page.
                        ArrayList<get_card.Body> list = new ArrayList<get_card.Body>(users.size());
                        for (int j = i * PAGE_LIMIT; j < (i + 1) * PAGE_LIMIT && j < size; j++)
                        {
                            OrganizationSearchListAdapter.EntitySearch user = users.get(j);
                            if (TextUtils.isEmpty(user.nickname))
                            {
                                // 先发送请求
                                get_card.Body status = new get_card.Body();
                                status.app = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
                                status.pin = user.pin;
                                list.add(status);
                            }
                        }
                        // The nickname and avatar come back later as get_card packets, which
                        // onServiceReceivedPacket merges by pin.
                        ServiceManager.getInstance().sendGetCard(list);
                    }
                    if (needNotifyDataSetChanged)
                    {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private void updateUserStatus()
    {
        if (mAdapter != null)
        {
            ArrayList<OrganizationSearchListAdapter.EntitySearch> users = mAdapter.getData();
            if (users != null)
            {
                if (0 != users.size())
                {
                    ArrayList<status_sub.Body> requestBodys = new ArrayList<>(PAGE_LIMIT);
                    String clientApp = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
                    for (OrganizationSearchListAdapter.EntitySearch i : users)
                    {
                        // Presence is looked up under the pin combined with the client app key; a
                        // cached value is copied straight into the entry and needs no request.
                        CoreStatusUtils.LocalStatus bdatabaseStatus = AppConfig.getInst().getPresenceInfo(
                            CommonUtil.formatAppPin(i.pin, clientApp));
                        if (bdatabaseStatus == null)
                        {
                            status_sub.Body sub = new status_sub.Body();
                            sub.app = clientApp;
                            sub.uid = i.pin;
                            requestBodys.add(sub);
                            // Sends a batch each time PAGE_LIMIT uncached users have built up,
                            // then clears the list and refills it; with 23 uncached users this
                            // sends 10 and 10 here.
                            if (PAGE_LIMIT == requestBodys.size())
                            {
                                ServiceManager.getInstance().sendStatusSub(AppConfig.getInst().getUid(), requestBodys);
                                requestBodys.clear();
                            }
                        }
                        else
                        {
                            i.status = bdatabaseStatus.status;
                        }
                    }
                    // Sends the remainder that didn't fill a page, which is the last 3 in the
                    // 23-user example.
                    if (!requestBodys.isEmpty())
                    {
                        ServiceManager.getInstance().sendStatusSub(AppConfig.getInst().getUid(), requestBodys);
                    }
                }
            }
        }
    }

    @Override public void onTouchingLetterChanged(String index)
    {
        if (mAdapter != null)
        {
            // Only the first character of the touched index is used; -1 means no section starts
            // with that letter, and the list is not moved.
            final int position = mAdapter.getPositionForSection(index.charAt(0));
            if (position != -1)
            {
                // The list is scrolled to one row past the position the adapter returns for the
                // section.
                mListView.setSelection(position + 1);
            }
        }
    }

    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.txt_title:
                InputMethodUtils.hideImm(ActivityOrganizationSearch.this, mEditText);
                finish();
                break;
            case R.id.clear:
                // Clearing the text also hides the clear button through afterTextChanged; the
                // results and empty view are reset directly here.
                mEditText.setText("");
                mAdapter.removeAll();
                ViewUtils.setViewVisible(mEmptyView, mAdapter.items().isEmpty());
                break;
            default:
                break;
        }
    }

    @Override public void onServiceReceivedPacket(BaseMessage packet)
    {
        super.onServiceReceivedPacket(packet);
        if ("status_sub".equals(packet.type))
        {
            down_status_sub entity = (down_status_sub)packet;
            if (mAdapter != null && entity.body != null)
            {
                ArrayList<down_status_sub.status_sub_item> body = entity.body;
                ArrayList<OrganizationSearchListAdapter.EntitySearch> users = mAdapter.getData();
                if (users != null)
                {
                    for (OrganizationSearchListAdapter.EntitySearch i : users)
                    {
                        for (down_status_sub.status_sub_item j : body)
                        {
                            // An entry's status is updated only when the pin matches
                            // case-insensitively, ec is 1 and inf is non-empty. If inf is not an
                            // integer, the exception is printed and the old status stays.
                            if (!TextUtils.isEmpty(i.pin) && i.pin.equalsIgnoreCase(j.uid) && 1 == j.ec && !TextUtils.isEmpty(j.inf))
                            {
                                try
                                {
                                    i.status = Integer.parseInt(j.inf);
                                }
                                catch (Exception ignored)
                                {
                                    ignored.printStackTrace();
                                }
                            }
                        }
                    }
                    // The adapter is refreshed and the list saved even when no entry matched.
                    mAdapter.notifyDataSetChanged();
                    saveUsers();
                }
            }
        }
        else if ("search".equals(packet.type))
        {
            // Both a search reply and a search failure close the dialog that onEditorAction
            // opened.
            dismissRequestDialog();
            down_search result = (down_search)packet;
            if (result.body != null)
            {
                // If the input box was emptied while the reply was on its way, the adapter is
                // cleared instead of filled, so an old reply can't refill an empty search.
                mAdapter.setData(TextUtils.isEmpty(mEditText.getText()) ? null : result.body, mIsPickMode);
                ViewUtils.setViewVisible(mEmptyView, (mAdapter.getData().size() == 0) ? View.VISIBLE : View.INVISIBLE);
                // Card and presence requests go out only after the new data is in the adapter,
                // because both read from mAdapter.getData().
                updateUserInfo();
                updateUserStatus();
            }
        }
        else if ("broadcast".equals(packet.type))
        {
            broadcast.Body body = ((broadcast)packet).body;
            if (mAdapter != null && body != null)
            {
                ArrayList<OrganizationSearchListAdapter.EntitySearch> users = mAdapter.getData();
                if (users != null)
                {
                    for (OrganizationSearchListAdapter.EntitySearch i : users)
                    {
                        // A broadcast carries one user's presence, so the loop stops at the first
                        // matching pin.
                        if (!TextUtils.isEmpty(i.pin) && i.pin.equalsIgnoreCase(body.pin) && 1 == body.ec && !TextUtils.isEmpty(body.inf))
                        {
                            try
                            {
                                i.status = Integer.parseInt(body.inf);
                            }
                            catch (Exception ignored)
                            {
                                ignored.printStackTrace();
                            }
                            break;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    saveUsers();
                }
            }
        }
        else if ("get_card".equals(packet.type))
        {
            down_get_card result = (down_get_card)packet;
            ArrayList<OrganizationSearchListAdapter.EntitySearch> users = mAdapter.getData();
            if (result != null && result.body != null && result.body.size() > 0 && users != null)
            {
                ArrayList<Info> list = result.body;
                for (OrganizationSearchListAdapter.EntitySearch j : users)
                {
                    for (Info i : list)
                    {
                        // Cards are matched to entries by pin, ignoring case. The avatar is always
                        // copied, even if empty; the nickname is copied only when the card has
                        // one, so an existing name is kept.
                        if (j.pin.equalsIgnoreCase(i.pin))
                        {
                            j.avatar = i.avatar;
                            if (!TextUtils.isEmpty(i.nickname))
                            {
                                j.nickname = i.nickname;
                            }
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                saveUsers();
            }
        }
        else if ("failure".equals(packet.type))
        {
            failure.Body result = ((failure)packet).body;
            // Failures for other request types are ignored here; only a failed search closes the
            // dialog and shows the server message, if any.
            if (result != null && "search".equals(result.type))
            {
                dismissRequestDialog();
                if (!TextUtils.isEmpty(result.msg))
                {
                    showMsg(result.msg);
                }
            }
        }
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Object object = parent.getItemAtPosition(position);
        if (object instanceof OrganizationSearchListAdapter.EntitySearch)
        {
            OrganizationSearchListAdapter.EntitySearch entity = (OrganizationSearchListAdapter.EntitySearch)object;
            // 找到自己时，不进行任何操作
            if (!AppConfig.getInst().getUid().equalsIgnoreCase(entity.pin))
            {
                AppConfig.getInst().finishActivitysExceptMainAndChat();
                if (mIsPickMode)
                {
                    BCLocaLightweight.notifyTransfer(this, entity.pin);
                }
                else
                {
                    // 跳转到新的聊天界面
                    UIHelper.showChatActivity(this, entity.pin, TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE], true);
                }
            }
        }
    }

    private void saveUsers()
    {
        // restartLoader starts a new load each time, dropping any existing loader with the same
        // id, so the save runs on whatever the adapter holds then.
        getSupportLoaderManager().restartLoader(LOADER_SAVE_USER_LIST, null, this);
    }

    @Override public Loader<Object> onCreateLoader(int id, Bundle args)
    {
        // Writes every current result into the contact table under the logged-in uid, copying pin,
        // nickname, avatar and status; the result is false only when there is no adapter yet.
        return new TaskLoader<Object>(this, new Callable<Boolean>()
        {
            @Override public Boolean call() throws Exception
            {
                Boolean result;
                if (mAdapter == null)
                {
                    result = false;
                }
                else
                {
                    ArrayList<OrganizationSearchListAdapter.EntitySearch> users = mAdapter.getData();
                    TbContactUser i;
                    for (OrganizationSearchListAdapter.EntitySearch user : users)
                    {
                        i = new TbContactUser();
                        i.fillUserByEntitySearch(user.pin, user.nickname, user.avatar, user.status);
                        DbHelper.updateUser(AppConfig.getInst().getUid(), i);
                    }
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * The save result is not used.
     */
    @Override public void onLoadFinished(Loader<Object> loader, Object data)
    {
        // do nothing.
    }

    @Override public void onLoaderReset(Loader<Object> loader)
    {
        // do nothing.
    }

    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Runs on any editor action, including the keyboard search key, and always returns true,
        // so the action is consumed.
        String keywords = mEditText.getText().toString();
        if (!TextUtils.isEmpty(keywords))
        {
            showRequestDialog();
            long mallID = 0;
            if (AppConfig.getInst().mAccountInfo != null)
            {
                // The mall id defaults to 0 when no account info is loaded.
                mallID = AppConfig.getInst().mAccountInfo.mallId;
            }
            ServiceManager.getInstance().sendSearch(keywords, mallID);
        }
        else
        {
            // An empty query clears the results without sending a request.
            mAdapter.setData(null, mIsPickMode);
        }
        InputMethodUtils.hideImm(this, v);
        return true;
    }

    @Override public void onLocalLightweightNotify(Intent intent)
    {
        if (intent != null)
        {
            String event = intent.getStringExtra("key");
            if ("presence_changed".equals(event))
            {
                // The "value" extra is cast to a list of LocalStatus without a check;
                // refreshPresence ignores null or empty lists.
                @SuppressWarnings("unchecked") ArrayList<CoreStatusUtils.LocalStatus> msgEntity = (ArrayList<CoreStatusUtils.LocalStatus>)intent
                    .getSerializableExtra("value");
                refreshPresence(msgEntity);
            }
            // The base class gets every non-null notification, including presence_changed after it
            // has been handled here.
            super.onLocalLightweightNotify(intent);
        }
    }

    private void refreshPresence(ArrayList<CoreStatusUtils.LocalStatus> msgEntity)
    {
        if (msgEntity != null && !msgEntity.isEmpty())
        {
            // Status results are fed to the adapter only in pick mode, but the list is redrawn
            // whenever the update list is non-empty.
            if (mIsPickMode)
            {
                for (CoreStatusUtils.LocalStatus i : msgEntity)
                {
                    mAdapter.processStatusResult(i);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override public void onServiceCommand(int what, Object object1, Object object2)
    {
        super.onServiceCommand(what, object1, object2);
        // Only a presence update in pick mode with a non-null payload is treated as a presence list.
        if (TcpConstant.NOTIFY_UPDATE_PRESENCE_STATE == what && mIsPickMode && object1 != null)
        {
            @SuppressWarnings("unchecked") ArrayList<CoreStatusUtils.LocalStatus> msgEntity = (ArrayList<CoreStatusUtils.LocalStatus>)object1;
            refreshPresence(msgEntity);
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override public void afterTextChanged(Editable s)
    {
        // The clear button is visible only while the box contains text.
        if (s.length() > 0)
        {
            mSearchDelete.setVisibility(View.VISIBLE);
        }
        else
        {
            mSearchDelete.setVisibility(View.GONE);
        }
    }
}
