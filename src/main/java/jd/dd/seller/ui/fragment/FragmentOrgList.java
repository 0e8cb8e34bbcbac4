/*
 * Shows the organization's contact list. Contacts are read from the local database through a
 * loader, and the list header is filled with one row per group plus a blacklist row. The rows are
 * bound to an adapter that filters by online state and keyword. Once loading finishes,
 * notification receivers are registered, detailed info is requested for type-1 contacts, and
 * workmate status is polled ten uids at a time from the mUids queue. Each poll starts the next one
 * from the UI thread until the queue is empty. Pull-to-refresh refills that queue and restarts
 * polling, and choice mode turns item clicks from opening a chat into toggling a check.
 */
package jd.dd.seller.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.broadcast.BCLocaLightweight;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.http.entities.IepStatus;
import jd.dd.seller.http.entities.IepWaiterInfo;
import jd.dd.seller.http.protocol.TGetStatus;
import jd.dd.seller.http.protocol.TGetWInfos;
import jd.dd.seller.tcp.ServiceManager;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.down.broadcast;
import jd.dd.seller.tcp.protocol.down.broadcast_status;
import jd.dd.seller.ui.ActivityOrgBlackList;
import jd.dd.seller.ui.ActivityOrgGroupList;
import jd.dd.seller.ui.UIHelper;
import jd.dd.seller.ui.adapter.OrgListAdapter;
import jd.dd.seller.ui.base.BaseFragment;
import jd.dd.seller.ui.util.LetterNavBarView;
import jd.dd.seller.ui.util.TaskLoader;
import jd.dd.seller.ui.widget.PullToRefreshView;
import jd.dd.seller.util.LogUtils;

import me.evvedor.navigationbar.NavigationBar;

public class FragmentOrgList extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>, AdapterView.OnItemClickListener,
		LetterNavBarView.OnTouchingLetterChangedListener, TextWatcher, View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Loader id passed to restartLoader in load() and matched in both onCreateLoader and
	 * onLoadFinished.
	 */
	private final static int LOADER_LOAD_LOCAL_CONTACT_LIST = 0;


	private PullToRefreshView mPull;

	private LetterNavBarView mLetterNavBar;
	private TextView mLetterNavBarIndicatorView;

	private EditText mSearch;
	private View mClear;

	private ListView mListView;
	private OrgListAdapter mAdapter;

    /**
     * Header view created in onViewCreated; dynamicFillGroupLable puts the group rows and the
     * blacklist row in it.
     */
    private LinearLayout org_group_list_ll;
    /**
     * Group rows read once; a non-null value stops load() from querying and rebuilding the header
     * again.
     */
    private ArrayList<TbContact> group_list;

	/**
	 * Set by setChoiceMode and passed to the adapter when onLoadFinished creates it, so flags set
	 * before loading still apply.
	 */
	private boolean mIsChoiceMode;
	private boolean mIsSingleChoice;

	private RadioGroup mSegment;
	/**
	 * Combined with mKeywords into the adapter filter string by performFilter.
	 */
	private boolean mIsOnline;
	private String mKeywords = "";
    private boolean mIsAddBlackList = false;
    

    /**
     * One request object is reused on every load; its listener is attached once in onCreate.
     */
    private TGetWInfos mtGetWInfos = new TGetWInfos();
	/**
	 * Queue of uids still waiting for a status query. getWorkMateStatus consumes it from the
	 * front, and the user's own pin is never added.
	 */
	private ArrayList<String> mUids = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Receivers are registered again only in onLoadFinished, so packets and local
		// notifications are handled only after the contact list has loaded.
		unregisterLocalNotifyReceiver();
		unregistServiceNotifyBroadcast();

		/**
		 * 批量获取联系人信息
		 */
		mtGetWInfos.setOnEventListener(new GetContactsEventListener());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, ViewGroup navigationBar, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_org_list, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		NavigationBar navigationBar = getNavigationBar();
		navigationBar.setDisplayOptions(2);
		navigationBar.setTitle(R.string.title_contacts);
		navigationBar.setCustomView(R.layout.title_contact_segment);

		// pull-to-refresh
		mPull = (PullToRefreshView) v.findViewById(R.id.pull);
		// Only the pull-down header refresh is used here; it drives onHeaderRefresh.
		mPull.setFooterRefresh(false);
		mPull.setOnHeaderRefreshListener(this);

		// 加载快速定位Bar
		mLetterNavBar = (LetterNavBarView) v.findViewById(R.id.letter_nav_bar);
		mLetterNavBarIndicatorView = (TextView) v.findViewById(R.id.navigation_indicator);
		mLetterNavBar.setNavIndicator(mLetterNavBarIndicatorView);
		mLetterNavBar.setOnTouchingLetterChangedListener(this);

		// 联系人搜索
		mSearch = (EditText) v.findViewById(R.id.search);
		mSearch.setHint(R.string.hint_search_contact);
		mSearch.addTextChangedListener(this);

		mClear = v.findViewById(R.id.clear);
		mClear.setOnClickListener(this);

		// 加载ListView
		mListView = (ListView) v.findViewById(R.id.org_list);
		mListView.setOnItemClickListener(this);

        // The header takes list position 0, which is why onTouchingLetterChanged adds one to
        // adapter positions.
        org_group_list_ll = (LinearLayout) add_header_view(mListView);

		mSegment = (RadioGroup) v.findViewById(R.id.segment);
		mSegment.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than the online segment passes false, so the filter gets "false" as
		// its online part.
		setOnline(checkedId == R.id.segmentOnlineContacts);
	}

    private View add_header_view(ListView listview) {
        // The list is passed as parent only for layout params; attachToRoot is false because
        // addHeaderView does the attaching.
        View root = (View) ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_org_listview_header, listview, false);
        listview.addHeaderView(root);
        return root;
    }

	@Override
	public void onStart() {
		super.onStart();

		load();
	}
	
	private void load() {
		// The database is read again only when there is no adapter or its list is empty. A
		// fragment restarted with contacts already shown keeps its list.
		if (null == mAdapter || (null != mAdapter && mAdapter.getContactList().size() <= 0)) {

			// restartLoader drops any earlier result and runs the query again, so onLoadFinished
			// fires for each such start.
			getLoaderManager().restartLoader(LOADER_LOAD_LOCAL_CONTACT_LIST, null, this);

            if (null == group_list) {
                // Read synchronously on the calling thread, unlike the contact list, which goes
                // through the loader.
                group_list = DbHelper.get_org_group(AppConfig.getInst().mMy.pin);
                dynamicFillGroupLable(org_group_list_ll, group_list);
                BCLocaLightweight.notifyContactsUpdate(mHostActivity);
            }

		}
	}

	@Override
	public void onServiceReceivedPacket(BaseMessage packet) {
		// Both packet types carry a pin and status for the adapter. Only the second is
		// type-checked with instanceof before the cast.
		if ("broadcast_status".equals(packet.type)) {
			broadcast_status.Body msg = (broadcast_status.Body) packet.mBody;
			if (mAdapter != null && msg != null) {
				mAdapter.updateContactStatus(msg.pin, msg.status);
			}
		} else if ("broadcast".equals(packet.type)) {
			if (packet.mBody != null && packet.mBody instanceof broadcast.Body) {
				broadcast.Body msg = (broadcast.Body) packet.mBody;
				if (mAdapter != null && msg != null) {
					mAdapter.updateContactStatus(msg.pin, msg.waiterStatus);
				}
			}
		}
	}

	@Override
	public void onLocalLightweightNotify(Intent intent) {
		final String action = intent.getStringExtra("key");
		if (!TextUtils.isEmpty(action)) {
			if (action.equals("iep_erp_get")) {
				// Only a result of 1 triggers a redraw; a missing extra defaults to 0 and is
				// ignored.
				if (1 == intent.getIntExtra("key.result", 0) && mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public android.support.v4.content.Loader<Object> onCreateLoader(int id, Bundle args) {
		TaskLoader loader = null;
		switch (id) {
		case LOADER_LOAD_LOCAL_CONTACT_LIST:
			// TaskLoader runs this Callable and returns the org contacts stored for the current
			// user's pin.
			loader = new TaskLoader<ArrayList<TbContact>>(mHostActivity, new Callable<ArrayList<TbContact>>() {
				@Override
				public ArrayList<TbContact> call() throws Exception {
					ArrayList<TbContact> list = DbHelper.get_org(AppConfig.getInst().mMy.pin);
					return list;
				}
			});
			break;
		}
		// An unknown id returns null.
		return loader;
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Object> loader, Object result) {
		switch (loader.getId()) {
		case LOADER_LOAD_LOCAL_CONTACT_LIST:
			final ArrayList<TbContact> contacts = (ArrayList<TbContact>) result;
			// 注册通知广播
			registerLocalNotifyReceiver();
			registServiceNotifyBroadcast();
			if (contacts != null && contacts.size() > 0) {
				// Cached globally because onHeaderRefresh rebuilds the uid queue from this list.
				AppConfig.getInst().org_list = contacts;
				// Cleared so that a repeated load does not queue each uid twice.
				if(!mUids.isEmpty()){
					mUids.clear();
				}
				for (TbContact user : contacts) {
					// Only type-1 contacts go into the my-contact store. The info request and both
					// response handlers find contacts there through getMyContact.
					if (1 == user.type) {
						AppConfig.getInst().putMyContact(user);
					}
					if (!user.uid.equals(AppConfig.getInst().mMy.pin)) {
						mUids.add(user.uid);
					}
				}
				// A new adapter is built on each load with the current choice-mode flags,
				// replacing any earlier one.
				mAdapter = new OrgListAdapter(getActivity(), contacts, mIsChoiceMode, mIsSingleChoice);
				mListView.setAdapter(mAdapter);
				// 发送批量获取信息的请求
				addAutoFinishTasker(mtGetWInfos);
				// Uids are joined with '+', so contacts "a" and "b" give "a+b+", trimmed to "a+b"
				// below.
				StringBuffer custumers = new StringBuffer();
				for (Object object : AppConfig.getInst().getMyContacts()) {
					TbContact msg = (TbContact) object;
					custumers.append(msg.uid);
					custumers.append("+");
				}
				String uids = null;
				if (custumers.toString().endsWith("+")) {
					uids = custumers.substring(0, custumers.length() - 1);
				}
				// With no type-1 contacts the buffer is empty, so neither the info request nor
				// status polling starts from this load.
				if (custumers.length() > 0) {
					mtGetWInfos.username = uids;
					mtGetWInfos.execute(true);
                    getWorkMateStatus();
				}
			}else {
				LogUtils.d("TAG", "FragmentOrgList onLoadFinished get org is null!");
				// With no stored contacts, the list is requested from the server through the
				// service connection; this method sends nothing else.
				ServiceManager.getInstance().sendOrgRequest(AppConfig.getInst().mMy.pin);
			}
			break;
		}
	}

	/**
	 * Ends the refresh indicator, then on a background thread copies each returned WInfo onto the
	 * matching stored contact. Each updated contact is saved to the database and passed to the
	 * adapter, and one redraw is posted to the UI thread after the whole batch.
	 */
	private class GetContactsEventListener implements HttpTaskRunner.IEventListener {
		@Override
		public void onFinished(Message msg) {
			mPull.onHeaderRefreshComplete();
			if (mtGetWInfos.responseSuccess()) {
				if (mtGetWInfos.mIepWaiterInfo != null && mtGetWInfos.mIepWaiterInfo.body != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							for (IepWaiterInfo.WInfo info : mtGetWInfos.mIepWaiterInfo.body) {
								TbContact contact = AppConfig.getInst().getMyContact(info.id);
								if (contact != null) {
									contact.avatar = info.avatar;
									contact.nickname = info.nickname;
									contact.sn = info.sn;
									contact.max = info.max;
									contact.presence = info.status;
									// Shows served count over maximum; sn 3 and max 10 give
									// "[3/10]".
									contact.status = "[" + info.sn + "/" + info.max + "]";
									contact.signature = info.sign;
									DbHelper.updateContact(contact);

									// 更新UI
									OrgListAdapter.ContactEntity entity = new OrgListAdapter.ContactEntity();
									entity.contact = contact;
									// Called on the background thread; the visible refresh waits
									// for the single notifyDataSetChanged posted after the loop.
									mAdapter.updateContactInfo(entity);
								}
							}

							mHostActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mAdapter.notifyDataSetChanged();
								}
							});
						}
					}).start();
				}
			}
		}
	};

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Object> loader) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are not ContactEntity items, so group and blacklist rows are handled only by
		// their own click listeners.
		if (parent.getItemAtPosition(position) instanceof OrgListAdapter.ContactEntity) {
			if (!mIsChoiceMode) {
				OrgListAdapter.ContactEntity entity = (OrgListAdapter.ContactEntity) parent.getItemAtPosition(position);
				TbContact contact = null;
				if (entity != null && entity.contact != null) {
					contact = entity.contact;
				}
				if (contact != null && contact.uid != null) {
                    // Outside choice mode, a click opens the chat for the contact's uid; entries
                    // without a contact or uid do nothing.
                    UIHelper.showChatActivity(mHostActivity, contact.uid , true);
				}					
			} else {
				// 当前多选
				OrgListAdapter.ContactEntity entity = (OrgListAdapter.ContactEntity) parent.getItemAtPosition(position);
				if (mIsSingleChoice) {
					// In single choice all checks are cleared first, so toggling then leaves
					// exactly the clicked item checked. Clicking an item that is already checked
					// keeps it checked.
					mAdapter.uncheckAll();
				}

				entity.toggle();

				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		if (null != mAdapter) {
			// The section is looked up by the first character of the touched letter; -1 means no
			// contact falls in that section.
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
		// The clear button is visible only while the search box has text.
		mClear.setVisibility(0 == s.length() ? View.GONE : View.VISIBLE);
		performFilter();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public void setOnline(boolean isOnline) {
		mIsOnline = isOnline;
		performFilter();
	}

	/**
	 * Safe to call before loading, since the flags are stored and the adapter is built later;
	 * after loading, the adapter is updated directly.
	 */
	public void setChoiceMode(boolean isChoiceMode, boolean isSingleChoice) {
		mIsChoiceMode = isChoiceMode;
		mIsSingleChoice = isSingleChoice;
		if (mAdapter != null) {
			mAdapter.setChoiceMode(isChoiceMode, isSingleChoice);
		}
	}

	public String[] getCheckedContactIds() {
		// Null until the first successful load creates the adapter.
		return (null == mAdapter) ? null : mAdapter.getCheckedContactIds();
	}

	private void performFilter() {
		if (null != mAdapter) {
			// 过滤条件格式："在线状态,关键字"
			mAdapter.getFilter().filter(String.format("%s,%s", mIsOnline, mKeywords));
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
			// Setting empty text triggers onTextChanged, which hides the button and filters again
			// with an empty keyword.
			mSearch.setText("");
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The queue is refilled only when it is empty, so a refresh during an unfinished chain
		// does not add duplicates. The global org list is used, not the adapter's.
		if (mUids.isEmpty() && null != mAdapter && null != AppConfig.getInst().org_list) {
			for (Object object : AppConfig.getInst().org_list) {
				TbContact user = (TbContact) object;
				if (!user.uid.equals(AppConfig.getInst().mMy.pin)) {
					mUids.add(user.uid);
				}
			}
		}
		// If the queue is still empty, getWorkMateStatus just ends the refresh indicator.
		getWorkMateStatus();
	}

    private void dynamicFillGroupLable(LinearLayout container, ArrayList<TbContact> group_list) {
        if (null != group_list) {
            // Existing rows are removed first, so calling this again rebuilds the header rather
            // than appending. A null list leaves the header unchanged with no blacklist row.
            container.removeAllViews();

            int size = group_list.size();

            LayoutInflater inflater = LayoutInflater.from(container.getContext());

            TbContact temp = null;
            LinearLayout.LayoutParams lp = null;
            LinearLayout org_group = null;
            ImageView avatar = null;
            TextView description = null;

            for (int i=0; i<size; i++) {
                temp = group_list.get(i);

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                org_group = (LinearLayout) inflater.inflate(R.layout.layout_org_group_list_item, null);
                org_group.setLayoutParams(lp);
                avatar = (ImageView) org_group.findViewById(R.id.org_group_avatar);
                description = (TextView) org_group.findViewById(R.id.org_group_description);

                description.setText(temp.groupname);
                // The tag carries the group's contact record, so the click handler reads groupId
                // and groupname from the clicked view.
                org_group.setTag(temp);
                /**
                 * 点击进入组合界面
                 */
                org_group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TbContact contact = (TbContact) v.getTag();
                        Intent intent = new Intent(getActivity(), ActivityOrgGroupList.class);
                        intent.putExtra("group_id", contact.groupId);
                        intent.putExtra("group_name", contact.groupname);
                        startActivity(intent);
                    }
                });
                container.addView(org_group);

            }

            // 将黑名单添加到groupbar内
            addBlacListView(container, inflater);

        }
    }

    /**
     * 将黑名单listView添加到groupbar
     */
    private void addBlacListView(LinearLayout container, LayoutInflater inflater) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout org_group = (LinearLayout) inflater.inflate(R.layout.layout_org_group_list_item, null);
        org_group.setLayoutParams(lp);
        ImageView avatar = (ImageView) org_group.findViewById(R.id.org_group_avatar);
        TextView description = (TextView) org_group.findViewById(R.id.org_group_description);

        description.setText("黑名单");

        /**
         * 点击进入黑名单
         */
        org_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(getActivity(), ActivityOrgBlackList.class);
                startActivity(intent);
            }
        });
        container.addView(org_group);

    }

    /**
     * Sends one status request for at most ten queued uids and removes them from the queue right
     * away. On a successful response, the next batch starts from the UI thread while uids remain,
     * so 23 queued uids give requests of 10, 10 and 3. If a response is not successful, the chain
     * stops and the rest stay queued for the next refresh.
     */
    private void getWorkMateStatus() {
        if (null == mAdapter) {
            // Before the first load there are no contacts to query, so the pull is simply
            // completed.
            mPull.onHeaderRefreshComplete();
        } else {
        	if(mUids.isEmpty()){
        		mPull.onHeaderRefreshComplete();
        		return;
        	}
            StringBuffer custumers = new StringBuffer();
            String uids = null;
                // 每次最多查询10个联系人的状态
                int count = mUids.size() > 10 ? 10 : mUids.size();
                for (int i = 0; i < count; i++) {
                    custumers.append(mUids.get(i));
                    custumers.append("+");
                }
                for (int i = 0; i < count; i++) {
                	// Always removes index 0, because each removal shifts the remaining uids
                	// forward.
                	mUids.remove(0);
                }
                if (custumers.toString().endsWith("+")) {
                    uids = custumers.substring(0, custumers.length() - 1);
                }
            if (custumers.length() <= 0) {
                mPull.onHeaderRefreshComplete();
            } else {
                final TGetStatus tGetStatus = new TGetStatus();
                tGetStatus.setOnEventListener(new HttpTaskRunner.IEventListener() {
                    @Override
                    public void onFinished(Message msg) {
                    	// The indicator is completed on each response, whether or not it
                    	// succeeded.
                    	mPull.onHeaderRefreshComplete();
                        if (tGetStatus.responseSuccess() && tGetStatus.mIepStatus != null && tGetStatus.mIepStatus.body != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    for (IepStatus.Status status : tGetStatus.mIepStatus.body) {
										TbContact contact = AppConfig.getInst().getMyContact(status.pin);
										if (contact != null) {
											// Presence is stored only for contacts in the
											// my-contact store, but the adapter is told about
											// every returned pin.
											contact.presence = status.status;
										}
										mAdapter.updateContactSn(status.pin, status.currentServeCount, status.maxServeCount, status.status);
                                    }
                                    mHostActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.notifyDataSetChanged();
                                            // Runs on the UI thread after the redraw, so each
                                            // batch starts only after the previous one has been
                                            // applied.
                                            if(!mUids.isEmpty()){
                                            	getWorkMateStatus();
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                });
                tGetStatus.username = uids;
                tGetStatus.execute();
            }
        }
    }
}
