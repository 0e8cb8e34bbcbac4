/*
 * Lists colleague contacts so that one can be picked. Load takes contacts from the cached
 * AppConfig org_list, or otherwise from the local database by the user's pin. If none are found,
 * it sends an org request to the server and sets no adapter. Search text and the online flag are
 * combined into one filter string for the adapter. Outside choice mode, tapping a row returns that
 * contact's uid and finishes. Most callbacks check mAdapter for null because it exists only after
 * Load has found contacts.
 */
package jd.dd.seller.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.tcp.ServiceManager;
import jd.dd.seller.ui.adapter.ActivityWorkmateListAdapter;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.util.LetterNavBarView;
import jd.dd.seller.ui.widget.PullToRefreshView;

public class ActivityWorkMate extends BaseActivity implements LetterNavBarView.OnTouchingLetterChangedListener, TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {

	private LetterNavBarView mLetterNavBar;	
	private EditText mSearch;
	private ListView mListView;
	private PullToRefreshView mPull;
	private View mNoneView;

	/**
	 * Starts empty, so the first filter string is "false," before anything is typed.
	 */
	private String mKeywords = "";
	private boolean mIsOnline;
	private TextView mLetterNavBarIndicatorView;

	private ActivityWorkmateListAdapter mAdapter;

	/**
	 * Both flags are false when Load builds the adapter in onCreate. setChoiceMode called later
	 * forwards the new values to the adapter.
	 */
	private boolean mIsChoiceMode;
	private boolean mIsSingleChoice;
	private static final int LOADER_LOAD_LOCAL_CONTACT_LIST = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workmate);
		initView();
		Load();

	}

	private void initView() {
		    getNavigationBar().setTitle("选择同事");
			findViewById(R.id.group).setOnClickListener(this);
			mLetterNavBar = (LetterNavBarView) findViewById(R.id.letter_nav_bar);
			mLetterNavBarIndicatorView = (TextView) findViewById(R.id.navigation_indicator);
			mLetterNavBar.setNavIndicator(mLetterNavBarIndicatorView);
			mLetterNavBar.setOnTouchingLetterChangedListener(this);
			
			mSearch = (EditText) findViewById(R.id.search);
			mSearch.setHint(R.string.hint_search_contact);
			mSearch.addTextChangedListener(this);
			
			mListView = (ListView) findViewById(R.id.list);
			mListView.setOnItemClickListener(this);
			
			mPull = (PullToRefreshView) findViewById(R.id.pull);
			mPull.setFooterRefresh(false);
			mPull.setHeaderRefresh(false);
			mNoneView = findViewById(R.id.empty);
			
			findViewById(R.id.group).setVisibility(View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void Load() {
		ArrayList<TbContact> contacts = null;
		// A non-null but empty cached list is used as is and the database is not queried, so the
		// code goes straight to the server request.
		if(AppConfig.getInst().org_list!=null){
			contacts = AppConfig.getInst().org_list;
		}else{
			contacts = DbHelper.get_org_group(AppConfig.getInst().mMy.pin);//查本地DB
		}
		// The receivers are registered in both branches, whether or not a server request is sent.
		this.registerLocalNotifyReceiver();
		registServiceNotifyBroadcast();
		if ( contacts == null || contacts.size() == 0) {
			ServiceManager.getInstance().sendOrgRequest(AppConfig.getInst().mMy.pin);//向服务器拉取
		} else {
			mAdapter = new ActivityWorkmateListAdapter(this, contacts, mIsChoiceMode, mIsSingleChoice);
			mListView.setAdapter(mAdapter);
			final List<ActivityWorkmateListAdapter.ContactEntity> entities = mAdapter.getContactList();
			// The empty view depends on the adapter's entity list, not on the raw contacts count.
			if (entities.isEmpty()) {
				mPull.setVisibility(View.GONE);
				mNoneView.setVisibility(View.VISIBLE);
			} else {
				mPull.setVisibility(View.VISIBLE);
				mNoneView.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The uid is returned under "pin" with result code 1000.
		if(!mIsChoiceMode){
			ActivityWorkmateListAdapter.ContactEntity entity = (ActivityWorkmateListAdapter.ContactEntity) mAdapter.getItem(position);
			Intent start = new Intent();
			start.putExtra("pin", entity.contact.uid);
			setResult(1000,start); 
			finish();
		}else{
			final ActivityWorkmateListAdapter.ContactEntity entity = (ActivityWorkmateListAdapter.ContactEntity) parent.getItemAtPosition(position);
			// In single-choice mode, tapping the already-checked contact leaves it checked:
			// uncheckAll clears it and toggle sets it again.
			if (mIsSingleChoice) {
				mAdapter.uncheckAll();
			}
			entity.toggle();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		if (null != mAdapter) {
			// The lookup uses only the first character of the touched letter. -1 means no section,
			// and otherwise the list selects the row one past the returned position.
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
		// Every keystroke replaces the keywords and runs the filter again.
		mKeywords = s.toString();
		this.performFilter();
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (null != mAdapter) {
			showNoneMessage();
		}
	}
	
	public void setOnline(boolean online) {
		this.mIsOnline = online;
		this.performFilter();
	}

	public void setChoiceMode(boolean isChoiceMode, boolean isSingleChoice) {
		mIsChoiceMode = isChoiceMode;
		mIsSingleChoice = isSingleChoice;
		if (mAdapter != null) {
			mAdapter.setChoiceMode(isChoiceMode, isSingleChoice);
		}
	}

	public String[] getCheckedContactIds() {
		return mAdapter == null ? null : mAdapter.getCheckedContactIds();
	}

	private void performFilter(){
		if (null != mAdapter) {
			// For example, online true and keywords "li" give "true,li". Filter.filter runs
			// asynchronously, so the items read by showNoneMessage right after this call may still
			// be the previous result.
			mAdapter.getFilter().filter(String.format("%s,%s", mIsOnline, mKeywords));
			showNoneMessage();
		}
	}
	
	private void showNoneMessage() {
		// Requires a non-null mAdapter; both callers check for it first.
		if (mAdapter.items().isEmpty()) {
			mNoneView.setVisibility(View.VISIBLE);
		} else {
			mNoneView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The group view is hidden in initView and its click does nothing.
		case R.id.group:
			break;
		default:
			break;
		}
	}
}
