/*
 * Lists the signed-in user's contacts in one organization group, chosen by the "group_id" intent
 * extra. It offers the same keyword search, online segment, letter bar and choice mode as the
 * blacklist screen. onCreate reads the group id in initView before onStart calls load, which
 * queries DbHelper.get_org_by_groupid and sets a fresh OrgGroupListAdapter. Heartbeat packets
 * redraw the list and broadcast_status packets update one contact's status; other packet types are
 * ignored. Tapping an entry opens a chat or toggles its selection, depending on the choice mode.
 */
package jd.dd.seller.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.down.broadcast_status;
import jd.dd.seller.ui.adapter.OrgGroupListAdapter;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.util.LetterNavBarView;
import jd.dd.seller.ui.util.TaskLoader;
import jd.dd.seller.ui.widget.PullToRefreshView;

import me.evvedor.navigationbar.NavigationBar;

public class ActivityOrgGroupList extends BaseActivity
    implements
    LoaderManager.LoaderCallbacks<Object>,
    AdapterView.OnItemClickListener,
    LetterNavBarView.OnTouchingLetterChangedListener,
    TextWatcher,
    View.OnClickListener,
    PullToRefreshView.OnHeaderRefreshListener,
    RadioGroup.OnCheckedChangeListener {
    /**
     * The only loader id handled; onCreateLoader returns null for any other id.
     */
    private static final int LOADER_LOAD_LOCAL_CONTACT_LIST = 0;
    private LetterNavBarView mLetterNavBar;
    private TextView mLetterNavBarIndicatorView;
    private PullToRefreshView mPull;
    private ListView mListView;
    private OrgGroupListAdapter mAdapter;
    private EditText mSearch;
    private View mClear;
    private RadioGroup mSegment;
    private boolean mIsOnline;
    private boolean mIsChoiceMode;
    private boolean mIsSingleChoice;
    private String mKeywords = "";
    /**
     * Holds -1 until initView reads the "group_id" extra, which also defaults to -1 when absent.
     * Both load and the loader task query by this value.
     */
    long groupid = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_group_list);
        // Receivers are unregistered before the view is set up and registered again once it is
        // ready.
        this.unregisterLocalNotifyReceiver();
        this.unregistServiceNotifyBroadcast();
        // initView has to run here, before onStart, because it sets groupid, which load reads.
        this.initView();
        this.registerLocalNotifyReceiver();
        this.registServiceNotifyBroadcast();

    }

    public void initView() {
        Intent intent = getIntent();
        groupid = intent.getLongExtra("group_id", -1);
        NavigationBar navigationBar = this.getNavigationBar();
        navigationBar.setDisplayOptions(3);
        navigationBar.setCustomView(R.layout.title_contact_segment);
        mPull = (PullToRefreshView) findViewById(R.id.pull);
        mPull.setFooterRefresh(false);
        mPull.setHeaderRefresh(false);
        mLetterNavBar = (LetterNavBarView) this.findViewById(R.id.letter_nav_bar);
        mLetterNavBarIndicatorView = (TextView) findViewById(R.id.navigation_indicator);
        mLetterNavBar.setNavIndicator(mLetterNavBarIndicatorView);
        mLetterNavBar.setOnTouchingLetterChangedListener(this);
        mListView = (ListView) this.findViewById(R.id.org_group_list);
        mListView.setOnItemClickListener(this);
        mSearch = (EditText) findViewById(R.id.search);
        mSearch.setHint(R.string.hint_search_contact);
        mSearch.addTextChangedListener(this);
        mClear = findViewById(R.id.clear);
        mClear.setOnClickListener(this);
        mSegment = (RadioGroup) findViewById(R.id.segment);
        mSegment.setOnCheckedChangeListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        this.load();
    }

    private void load() {
        ArrayList<TbContact> entities = DbHelper.get_org_by_groupid(
            AppConfig.getInst().mMy.pin,
            groupid);
        // A null result leaves any existing adapter in place. Unlike the blacklist screen, there
        // is no empty view to switch.
        if (entities != null) {
            mAdapter = new OrgGroupListAdapter(this, entities, mIsChoiceMode, mIsSingleChoice);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage packet) {
        // A heartbeat only redraws the rows. For a broadcast_status packet the body is cast and,
        // when present, updates the status of the contact with that pin.
        if (packet.type.equals("client_heartbeat")) {
            mAdapter.notifyDataSetChanged();
        } else if (packet.type.equals("broadcast_status")) {
            broadcast_status.Body body = (broadcast_status.Body) packet.mBody;
            if ((mAdapter != null) && (body != null)) {
                mAdapter.updateContactStatus(body.pin, body.status);
            }
        }

    }

    @Override
    public void onLocalLightweightNotify(Intent intent) {
        String key = intent.getStringExtra("key");
        if (!TextUtils.isEmpty(key) && key.equals("iep_erp_get")) {
            // A missing key.result extra reads as 0, so only an explicit 1 redraws the list.
            if (1 == intent.getIntExtra("key.result", 0)) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The loader task runs the same group query as load and reads groupid at the time it executes.
     */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        TaskLoader loader;
        switch (id) {
        case LOADER_LOAD_LOCAL_CONTACT_LIST:
            loader = new TaskLoader<ArrayList<TbContact>>(this,
                new Callable<ArrayList<TbContact>>() {

                @Override
                public ArrayList<TbContact> call() throws Exception {
                    return DbHelper.get_org_by_groupid(AppConfig.getInst().mMy.pin,
                        groupid);
                }
            });
            break;
        default:
            loader = null;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
        case LOADER_LOAD_LOCAL_CONTACT_LIST:
            final ArrayList<TbContact> entities = (ArrayList<TbContact>) data;
            // Receivers are registered again when the loader finishes.
            this.registerLocalNotifyReceiver();
            this.registServiceNotifyBroadcast();
            // Null data keeps the current adapter; otherwise a new one is built with the stored
            // choice flags.
            if (entities != null) {
                mAdapter = new OrgGroupListAdapter(this, entities, mIsChoiceMode, mIsSingleChoice);
                mListView.setAdapter(mAdapter);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside choice mode a tap opens the chat for the entry's uid with true as the last
        // argument, where the blacklist screen passes false. Nothing happens when there is no
        // contact or uid.
        if (!mIsChoiceMode) {
            OrgGroupListAdapter.ContactEntity entry = (OrgGroupListAdapter.ContactEntity)
                parent.getItemAtPosition(
                    position);
            TbContact contact = entry.contact;
            if ((contact != null) && (contact.uid != null)) {
                UIHelper.showChatActivity(ActivityOrgGroupList.this, contact.uid, true);
            }
        } else {
            OrgGroupListAdapter.ContactEntity entry = (OrgGroupListAdapter.ContactEntity)
                parent.getItemAtPosition(
                    position);
            // Single-choice mode clears every check before toggling the tapped entry, then the
            // list is redrawn.
            if (mIsSingleChoice) {
                mAdapter.uncheckAll();
            }
            entry.toggle();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (mAdapter != null) {
            // Uses the first character of the label. A result of -1 means there is no matching
            // section; otherwise the row one below the section position is selected.
            int position = mAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                mListView.setSelection(position + 1);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mKeywords = s.toString();
        // Keeps the text for filtering and shows the clear button only while there is text.
        mClear.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
        this.performFilter();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void setOnline(boolean online) {
        mIsOnline = online;
        this.performFilter();
    }

    public void setChoiceMode(boolean choiceMode, boolean singleChoice) {
        mIsChoiceMode = choiceMode;
        mIsSingleChoice = singleChoice;
        // The stored flags go to every adapter built later, and the current adapter, if any, is
        // switched now.
        if (mAdapter != null) {
            mAdapter.setChoiceMode(choiceMode, singleChoice);
        }
    }

    public String[] getCheckedContactIds() {
        return (mAdapter == null) ? null : mAdapter.getCheckedContactIds();
    }

    private void performFilter() {
        // filter constraint has the form "<online>,<keywords>"
        if (mAdapter != null) {
            // For example, the all segment with keywords "ab" sends "false,ab".
            mAdapter.getFilter().filter(String.format(
                "%s,%s",
                mIsOnline,
                mKeywords));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.clear:
            // Clearing the text triggers onTextChanged, which hides this button and refilters.
            mSearch.setText("");
            break;
        default:
            break;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than segmentOnlineContacts, including -1 when nothing is checked,
        // turns the online filter off.
        setOnline(checkedId == R.id.segmentOnlineContacts);
    }
}
