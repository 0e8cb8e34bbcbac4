/*
 * Shows the signed-in user's blacklist as a contact list read from the local database, with
 * keyword search, an online/all segment, a letter bar for jumping, and presence updates pushed
 * over the TCP service. onCreate wires the views, then every onStart calls load. load converts the
 * stored blacklist rows into TbContact objects, sets a fresh OrgBlackListAdapter, switches between
 * the list and the empty view, and subscribes to the status of the listed contacts. Status replies
 * and broadcasts then update the adapter and the contact and customer entries cached in AppConfig.
 * Search text and the segment choice are kept in fields and combined into one filter string.
 */
package jd.dd.seller.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import jd.dd.seller.db.dbtable.TbBlackList;
import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.db.dbtable.TbCustomer;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.tcp.ServiceManager;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.down.broadcast;
import jd.dd.seller.tcp.protocol.down.broadcast_status;
import jd.dd.seller.tcp.protocol.down.down_status_sub;
import jd.dd.seller.tcp.protocol.up.status_sub;
import jd.dd.seller.ui.adapter.OrgBlackListAdapter;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.util.LetterNavBarView;
import jd.dd.seller.ui.util.TaskLoader;
import jd.dd.seller.ui.widget.PullToRefreshView;

import me.evvedor.navigationbar.NavigationBar;

public class ActivityOrgBlackList extends BaseActivity
    implements
    LoaderManager.LoaderCallbacks<Object>,
    AdapterView.OnItemClickListener,
    LetterNavBarView.OnTouchingLetterChangedListener,
    TextWatcher,
    View.OnClickListener,
    PullToRefreshView.OnHeaderRefreshListener,
    RadioGroup.OnCheckedChangeListener {
    /**
     * Id of the only loader onCreateLoader builds; any other id makes it return null.
     */
    private static final int LOADER_LOAD_LOCAL_CONTACT_LIST = 0;
    private ArrayList<TbContact> black_list;
    private LetterNavBarView mLetterNavBar;
    private TextView mLetterNavBarIndicatorView;
    private PullToRefreshView mPull;
    private ListView mListView;
    /**
     * Replaced on every load and on loader completion, and null until the first non-null database
     * result, so callers check it for null before use.
     */
    private OrgBlackListAdapter mAdapter;
    private EditText mSearch;
    private View mClear;
    private View mNoneView;
    private RadioGroup mSegment;
    /**
     * Filter state: mIsOnline follows the segment and mKeywords follows the search box, and
     * performFilter sends both to the adapter.
     */
    private boolean mIsOnline;
    /**
     * These choice flags are passed to every new adapter, so a mode set through setChoiceMode
     * survives the adapter being rebuilt.
     */
    private boolean mIsChoiceMode;
    private boolean mIsSingleChoice;
    /**
     * Starts empty, so a segment change before any typing filters with an empty keyword part.
     */
    private String mKeywords = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_black_list);
        this.initView();
    }

    public void initView() {
        NavigationBar navigationBar = this.getNavigationBar();
        navigationBar.setDisplayOptions(3);
        navigationBar.setTitle(R.string.title_contacts);
        navigationBar.setCustomView(R.layout.title_contact_segment);
        mPull = (PullToRefreshView) findViewById(R.id.pull);
        mPull.setFooterRefresh(false);
        mPull.setHeaderRefresh(false);
        mPull.setOnHeaderRefreshListener(this);
        mLetterNavBar = (LetterNavBarView) this.findViewById(R.id.letter_nav_bar);
        mLetterNavBarIndicatorView = (TextView) findViewById(R.id.navigation_indicator);
        mLetterNavBar.setNavIndicator(mLetterNavBarIndicatorView);
        mLetterNavBar.setOnTouchingLetterChangedListener(this);
        mSearch = (EditText) findViewById(R.id.search);
        mSearch.setHint(R.string.hint_search_contact);
        mSearch.addTextChangedListener(this);
        // Deselecting and clearing focus keeps the search box from starting out focused when the
        // screen opens.
        mSearch.setSelected(false);
        mSearch.clearFocus();
        mClear = findViewById(R.id.clear);
        mClear.setOnClickListener(this);
        mNoneView = findViewById(R.id.empty);
        mListView = (ListView) this.findViewById(R.id.org_black_list);
        mListView.setOnItemClickListener(this);
        mSegment = (RadioGroup) findViewById(R.id.segment);
        mSegment.setOnCheckedChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on each start picks up blacklist rows written while the screen was stopped.
        this.load();
    }

    private void load() {
        ArrayList<TbContact> entities = get_black_list(
            AppConfig.getInst().mMy.pin);
        // A null result means the database gave no list, and then the adapter, the visibility and
        // the subscription are all left as they were. An empty list still gets an adapter but
        // shows the empty view instead of the list.
        if (entities != null) {
            mAdapter = new OrgBlackListAdapter(this, entities, mIsChoiceMode, mIsSingleChoice);
            mListView.setAdapter(mAdapter);
            if (entities.isEmpty()) {
                mPull.setVisibility(View.GONE);
                mNoneView.setVisibility(View.VISIBLE);
            } else {
                mPull.setVisibility(View.VISIBLE);
                mNoneView.setVisibility(View.GONE);
            }
            getCustomerStatus(entities);
        }
    }

    /**
     * Builds one subscription item per contact, each with type 2, and sends them all in a single
     * sendStatusSub request for the current pin. For example, three blacklisted contacts give one
     * request with three items, while an empty list sends nothing.
     */
    private void getCustomerStatus(ArrayList<TbContact> entities) {
        ArrayList<status_sub.Body> list = new ArrayList<status_sub.Body>();
        for (TbContact entity : entities) {
            status_sub.Body item = new status_sub.Body();
            item.uid = entity.uid;
            item.type = 2;
            list.add(item);
        }
        if (!list.isEmpty()) {
            ServiceManager.getInstance().sendStatusSub(AppConfig.getInst().mMy.pin, list);
        }
    }

    /**
     * Dispatches on packet.type. Every branch checks mAdapter for null before using it.
     */
    @Override
    public void onServiceReceivedPacket(BaseMessage packet) {
        if (packet.type.equals("client_heartbeat")) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else if (packet.type.equals("broadcast_status")) {
            // The cast assumes a broadcast_status packet carries a broadcast_status.Body; a null
            // body is skipped below.
            broadcast_status.Body body = (broadcast_status.Body) packet.mBody;
            if ((mAdapter != null) && (body != null)) {
                mAdapter.updateContactStatus(body.pin, body.status);
            }
        } else if (packet.type.equals("status_sub")) {
            if (packet instanceof down_status_sub) {
                down_status_sub statusPacket = (down_status_sub) packet;
                if ((statusPacket.mBody != null) && (statusPacket.mBody instanceof
                    down_status_sub.Body)) {
                    down_status_sub.Body body = (down_status_sub.Body) statusPacket.mBody;
                    if (body.body != null) {
                        for (down_status_sub.status_sub_item status : body.body) {
                            // Type 1 items refresh a cached contact's presence from wpre. Every
                            // other type goes to the customer cache, with cpre stored against the
                            // channel named by ap.
                            if (1 == status.type) {
                                TbContact contact = AppConfig.getInst().getMyContact(status.uid);
                                if (contact != null) {
                                    contact.presence = status.wpre;
                                }
                            } else {
                                TbCustomer customer = AppConfig.getInst().getMyCustomer(status.uid);
                                if (customer != null) {
                                    // Only one channel status is kept per customer: "pc" fills
                                    // pcStatus, "comet" fills webStatus, and any other value, null
                                    // included, fills mobileStatus. The other two fields are
                                    // cleared.
                                    if ("pc".equals(status.ap)) {
                                        customer.pcStatus = status.cpre;
                                        customer.mobileStatus = null;
                                        customer.webStatus = null;
                                    } else if ("comet".equals(status.ap)) {
                                        customer.webStatus = status.cpre;
                                        customer.mobileStatus = null;
                                        customer.pcStatus = null;
                                    } else {
                                        customer.pcStatus = null;
                                        customer.mobileStatus = status.cpre;
                                        customer.webStatus = null;
                                    }
                                } else {
                                    // A customer not yet cached is created for the current pin
                                    // with the same channel mapping and stored, so later lookups
                                    // of this uid find it.
                                    customer = new TbCustomer();
                                    customer.mypin = AppConfig.getInst().mMy.pin;
                                    customer.pin = status.uid;
                                    if ("pc".equals(status.ap)) {
                                        customer.pcStatus = status.cpre;
                                        customer.mobileStatus = null;
                                        customer.webStatus = null;
                                    } else if ("comet".equals(status.ap)) {
                                        customer.webStatus = status.cpre;
                                        customer.mobileStatus = null;
                                        customer.pcStatus = null;
                                    } else {
                                        customer.pcStatus = null;
                                        customer.mobileStatus = status.cpre;
                                        customer.webStatus = null;
                                    }
                                    AppConfig.getInst().putMyCustomer(customer);
                                }
                            }
                            // The adapter is updated for every item whatever its type, with both
                            // wpre and cpre.
                            if (mAdapter != null) {
                                mAdapter.updateContactState(status.uid, status.wpre, status.cpre);
                            }
                        }
                    }
                }
            }
        } else if (packet.type.equals("broadcast")) {
            if ((packet.mBody != null) && (packet.mBody instanceof broadcast.Body)) {
                broadcast.Body body = (broadcast.Body) packet.mBody;
                // ChangeStatus sits inside this check, so cached contact and customer entries only
                // follow broadcasts once an adapter exists.
                if (mAdapter != null) {
                    mAdapter.updateContactState(body.pin, body.waiterStatus, body.customerStatus);
                    ChangeStatus(body);
                }
            }
        }
    }

    /**
     * Copies a broadcast into the AppConfig caches: type 2 updates an existing customer, and any
     * other type updates an existing contact's presence from waiterStatus. Unknown pins are
     * ignored here, unlike the status_sub branch, which creates missing customers. The channel
     * mapping also differs: "pc" goes to pcStatus, "android" or "ios" to mobileStatus, and any
     * other pcIn, null included, to webStatus.
     */
    private void ChangeStatus(broadcast.Body body) {
        if (2 == body.type) {
            TbCustomer customer = AppConfig.getInst().getMyCustomer(body.pin);
            if (customer != null) {
                if ("pc".equals(body.pcIn)) {
                    customer.pcStatus = body.customerStatus;
                    customer.mobileStatus = null;
                    customer.webStatus = null;
                } else if ("android".equals(body.pcIn) || "ios".equals(body.pcIn)) {
                    customer.mobileStatus = body.customerStatus;
                    customer.pcStatus = null;
                    customer.webStatus = null;
                } else {
                    customer.webStatus = body.customerStatus;
                    customer.pcStatus = null;
                    customer.mobileStatus = null;
                }
            }
        } else {
            TbContact entity = AppConfig.getInst().getMyContact(body.pin);
            if (entity != null) {
                entity.presence = body.waiterStatus;
            }
        }
    }

    /**
     * Converts the single TbBlackList that AppConfig returns for mypin into a TbContact with the
     * same nine fields that get_black_list copies. Returns null when AppConfig has none.
     */
    protected TbContact get_user_black_list(String mypin) {
        TbContact entity = null;
        TbBlackList tb = AppConfig.getInst().get_user_black_list(mypin);
        if (tb != null) {
            entity = new TbContact();
            entity.type = tb.type;
            entity.uid = tb.uid;
            entity.nickname = tb.nickname;
            entity.avatar = tb.avatar;
            entity.presence = tb.presence;
            entity.onlineweb = tb.onlineweb;
            entity.groupId = tb.groupId;
            entity.groupType = tb.groupType;
            entity.groupname = tb.groupname;
        }
        return entity;
    }

    @Override
    public void onLocalLightweightNotify(Intent intent) {
        String key = intent.getStringExtra("key");
        // isEmpty is checked first, so a missing key never reaches equals. A missing key.result
        // extra reads as 0, so only an explicit 1 triggers the redraw.
        if (!TextUtils.isEmpty(key) && key.equals("iep_erp_get")) {
            if (1 == intent.getIntExtra("key.result", 0)) {
                // mAdapter may still be null if load() has not built one.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Only LOADER_LOAD_LOCAL_CONTACT_LIST gets a loader, whose task runs the same get_black_list
     * query as load; other ids return null.
     */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle bundle) {
        TaskLoader loader;
        switch (id) {
        case LOADER_LOAD_LOCAL_CONTACT_LIST:
            loader = new TaskLoader<ArrayList<TbContact>>(this,
                new Callable<ArrayList<TbContact>>() {

                @Override
                public ArrayList<TbContact> call() throws Exception {
                    return get_black_list(AppConfig.getInst().mMy.pin);
                }
            });
            break;
        default:
            loader = null;
        }
        return loader;
    }

    /**
     * Unlike load, this path registers the local and service receivers and neither switches the
     * empty view nor sends a status subscription. A null result keeps the current adapter.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
        case LOADER_LOAD_LOCAL_CONTACT_LIST:
            final ArrayList<TbContact> entities = (ArrayList<TbContact>) data;
            this.registerLocalNotifyReceiver();
            this.registServiceNotifyBroadcast();
            if (entities != null) {
                mAdapter = new OrgBlackListAdapter(this, entities, mIsChoiceMode, mIsSingleChoice);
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
        // Null items and rows that are not a ContactEntity fail the instanceof test and are
        // ignored.
        if (parent.getItemAtPosition(position) instanceof OrgBlackListAdapter.ContactEntity) {
            if (!mIsChoiceMode) {
                OrgBlackListAdapter.ContactEntity entry = (OrgBlackListAdapter.ContactEntity)
                    parent.getItemAtPosition(
                        position);
                TbContact contact = entry.contact;
                if ((contact != null) && (contact.uid != null)) {
                    // Outside choice mode a tap opens the chat for the contact's uid with false as
                    // the last argument; entries without a contact or uid do nothing.
                    UIHelper.showChatActivity(ActivityOrgBlackList.this, contact.uid, false);
                }
            } else {
                OrgBlackListAdapter.ContactEntity entry = (OrgBlackListAdapter.ContactEntity)
                    parent.getItemAtPosition(
                        position);
                // In single-choice mode every entry is unchecked before the tapped one is toggled,
                // and notifyDataSetChanged then redraws the check marks.
                if (mIsSingleChoice) {
                    mAdapter.uncheckAll();
                }
                entry.toggle();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (mAdapter != null) {
            // Only the first character of the touched label is used. A result of -1 means the
            // adapter has no section for it, and the list then stays where it is; a found position
            // is selected one row further down.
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
        // The clear button is shown only while the box holds text.
        mClear.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
        this.performFilter();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Stores the online flag and refilters at once. Before any adapter exists the flag is only
     * stored, and it takes effect on the next performFilter call.
     */
    public void setOnline(boolean online) {
        mIsOnline = online;
        this.performFilter();
    }

    /**
     * The flags are kept for adapters built later and are pushed to the current adapter if there
     * is one.
     */
    public void setChoiceMode(boolean choiceMode, boolean singleChoice) {
        mIsChoiceMode = choiceMode;
        mIsSingleChoice = singleChoice;
        if (mAdapter != null) {
            mAdapter.setChoiceMode(choiceMode, singleChoice);
        }
    }

    public String[] getCheckedContactIds() {
        // Returns null rather than an empty array while no adapter has been built.
        return (mAdapter == null) ? null : mAdapter.getCheckedContactIds();
    }

    private void performFilter() {
        // filter constraint has the form "<online>,<keywords>"
        if (mAdapter != null) {
            // For example, the online segment with keywords "li" gives "true,li", and the all
            // segment with an empty box gives "false,".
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
            // Setting empty text fires onTextChanged, which hides this button and refilters with
            // no keywords.
            mSearch.setText("");
            break;
        default:
            break;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
    }

    /**
     * Maps every stored blacklist row for mypin to a new TbContact, copying type, uid, nickname,
     * avatar, presence, onlineweb and the three group fields. Returns null only when DbHelper
     * returns null, so callers can tell a missing result from an empty blacklist.
     */
    private ArrayList<TbContact> get_black_list(String mypin) {
        ArrayList<TbContact> entities = null;
        ArrayList<TbBlackList> black_list = DbHelper.get_all_black_list(mypin);
        if (black_list != null) {
            entities = new ArrayList<TbContact>();
            int list_size = black_list.size();
            for (int i = 0; i < list_size; i++) {
                TbContact tb = new TbContact();
                tb.type = black_list.get(i).type;
                tb.uid = black_list.get(i).uid;
                tb.nickname = black_list.get(i).nickname;
                tb.avatar = black_list.get(i).avatar;
                tb.presence = black_list.get(i).presence;
                tb.onlineweb = black_list.get(i).onlineweb;
                tb.groupId = black_list.get(i).groupId;
                tb.groupType = black_list.get(i).groupType;
                tb.groupname = black_list.get(i).groupname;
                entities.add(tb);
            }
        }
        return entities;
    }

    /**
     * Ends the header refresh state of mPull when the HTTP task finishes.
     */
    private class GetContactsEventListener implements HttpTaskRunner.IEventListener {

        @Override
        public void onFinished(Message msg) {
            mPull.onHeaderRefreshComplete();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the segmentOnlineContacts button selects the online filter; any other checked id,
        // including -1 when the group is cleared, shows all contacts.
        setOnline(checkedId == R.id.segmentOnlineContacts);
    }

}
