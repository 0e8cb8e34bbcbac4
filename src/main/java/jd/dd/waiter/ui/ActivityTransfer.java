/*
 * Lets the user pick where to transfer a chat customer. onCreate sends a transfer-group request
 * (the over-shop variant in the seller version), shows a progress dialog and posts a delayed
 * handler message that acts as a timeout. Replies are matched by packet id against mGetGroupMsgId;
 * a non-empty reply fills mMalls, which fragments read through getMalls and
 * getGroupInfoAtGroupIndex. The title's left and right radio buttons swap between the organization
 * list and transfer-group fragments through ChangeFragment. An empty reply, a failure packet or
 * the timeout hides the navigation bar and radio group and leaves only the organization list.
 */
package jd.dd.waiter.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.db.dbtable.TbContactGroup;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.down.down_chat_get_transfer_group;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_over_shop_transfer_group;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.ui.adapter.OrganizationListAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.fragment.FragmentOrganizationList;
import jd.dd.waiter.ui.fragment.FragmentTransferGroup;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.NetUtils;
import jd.dd.waiter.util.jss.StringUtils;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

public class ActivityTransfer extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener,
		FragmentOrganizationList.OnContactSelectedListener,
		CompoundButton.OnCheckedChangeListener {
	
	public static final int REQUEST_CODE=1001;
	public static final int RESULT_CODE=1002;

	private FragmentTransferGroup mTransferGroupFragment = new FragmentTransferGroup();
	private FragmentOrganizationList mOrganizationListFragment = new FragmentOrganizationList();
	private FragmentManager mFragmentManager;
	private Fragment mFragment;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioLeft, mRadioRight;

	/**
	 * Groups per mall; null until a non-empty reply. A plain chat_get_transfer_group reply is
	 * wrapped into a single Mall.
	 */
	private List<down_get_over_shop_transfer_group.Mall> mMalls;

	/**
	 * Id of the outstanding request; packets with any other id are ignored.
	 */
	private String mGetGroupMsgId;
	private final int mWhatGetGroup = 1;
	/**
	 * Fires only if no matching reply removed the message first; it then falls back to the
	 * organization list without the title tabs.
	 */
	private Handler mEventHanler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!AsyncUtils.checkInValid(ActivityTransfer.this)) {
				switch(msg.what) {
				case mWhatGetGroup:
					dismissRequestDialog();
					disableNav();
					changeView(false);
					break;
				}
			}
		}
	};
	
	private String mCustomer;
	private String mAppId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer);
		InitNavegationBar();
		mOrganizationListFragment.setStandaloneMode(false, this);
		mFragmentManager = getSupportFragmentManager();
		
		mCustomer = getIntent().getStringExtra("customer");
		mAppId = getIntent().getStringExtra("appId");
		
		handleVersionCompactUI();
		
		// Scheduled before the request is sent; every reply branch below removes it.
		mEventHanler.sendEmptyMessageDelayed(mWhatGetGroup, NetUtils.tcpRequestTimeout);
		
		if( SellerConstant.IS_SELLER_VERSION) {
			mGetGroupMsgId = ServiceManager.getInstance().sendChatGetOverShopTransferGroup(mCustomer, mAppId);
		} else {
			mGetGroupMsgId = ServiceManager.getInstance().sendChatGetTransferGroup(mCustomer,mAppId);
		}
		
		mOrganizationListFragment.setPickMode(true);
	} 
	
	/**
	 * 处理版本兼容UI
	 */
	private void handleVersionCompactUI(){
		getNavigationBar();
		
		// The dialog stays up until a matching reply or the timeout.
		showRequestDialog();
	}

	private void InitNavegationBar() {
		NavigationBar navigationBar = getNavigationBar();
		navigationBar.setDisplayOptions(2);
		navigationBar.setCustomView(R.layout.layout_transfer_title);

		NavigationBarItem backItem = navigationBar
				.newNavigationBarItem(R.id.back, null, R.drawable.ic_back,
						3);

		navigationBar.getPrimaryNavigationBarItemGroup().addNavigationBarItem(backItem);

		// The radio group lives in the custom title view, so it is looked up only after
		// setCustomView has inflated it.
		mRadioGroup = (RadioGroup) findViewById(R.id.transfer_title_radiogroup);
		mRadioGroup.setOnCheckedChangeListener(this);

		mRadioLeft = (RadioButton) findViewById(R.id.transfer_title_left);
		mRadioRight = (RadioButton) findViewById(R.id.transfer_title_right);

		mRadioLeft.setOnCheckedChangeListener(this);
		mRadioRight.setOnCheckedChangeListener(this);
	}

	/**
	 * Keeps one fragment attached at a time: does nothing if the tagged fragment is already
	 * current, otherwise detaches the current one and either re-attaches the tagged fragment or,
	 * the first time, adds the matching field instance under that tag. Any name other than
	 * FragmentOrganizationList's class name adds the transfer-group fragment.
	 * commitAllowingStateLoss lets this run even after the activity state has been saved, as when
	 * a late packet arrives.
	 */
	private void ChangeFragment(String fragmentName) {
		Fragment tmp = mFragmentManager.findFragmentByTag(fragmentName);
		if (mFragment == null || mFragment != tmp) {
			FragmentTransaction tran = mFragmentManager.beginTransaction();
			if (mFragment != null) {
				tran.detach(mFragment);
			}
			if (tmp == null) {
				if (fragmentName
						.equals(FragmentOrganizationList.class.getName())) {
					tmp = mOrganizationListFragment;
					tran.add(R.id.activity_transfer_fram,
							mOrganizationListFragment, fragmentName);
				} else {
					tmp = mTransferGroupFragment;
					tran.add(R.id.activity_transfer_fram,
							mTransferGroupFragment, fragmentName);
				}
			} else {
				tran.attach(tmp);
			}
			tran.commitAllowingStateLoss();
			mFragment = tmp;
		}
	}

	/**
	 * Left empty; tab switching is done by the per-button listener further down.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	@Override
	public void onNavigationItemClick(NavigationBarItem item) {
		super.onNavigationItemClick(item);
		switch (item.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * Checking a button normally switches fragments through the per-button listener, but
	 * setChecked on a button that is already checked fires no change, so while no fragment is
	 * shown the matching one is added directly.
	 */
	private void changeView(boolean showgroup) {
		if (!showgroup) {
			mRadioLeft.setChecked(true);
		} else {
			mRadioRight.setChecked(true);
		}
		if (mFragment == null) {
			if (showgroup) {
				ChangeFragment(FragmentTransferGroup.class.getName());
			} else {
				if (mOrganizationListFragment != null)
					mOrganizationListFragment.disableNav(mRadioGroup.getVisibility() == View.VISIBLE ? true : false);
				ChangeFragment(FragmentOrganizationList.class.getName());
			}
		}
	}
	
	
	/**
	 * Returns the groups of the mall at index, or null when no mall is found there or mall has no
	 * groups.
	 */
	public List<down_chat_get_transfer_group.Body> getGroupInfoAtGroupIndex(int index){
		List<down_chat_get_transfer_group.Body> groups = null;
		down_get_over_shop_transfer_group.Mall mall = CollectionUtils.objectAtIndex(mMalls,index);
		if( mall != null ){
			groups = mall.groupInfo;
		}
		return groups;
	}
	
	public List<down_get_over_shop_transfer_group.Mall> getMalls(){
		return mMalls;
	}

	@Override
	public void onServiceReceivedPacket(BaseMessage packet) {
		super.onServiceReceivedPacket(packet);
		String type = packet.type;
		if (StringUtils.isStringEquals(type, "chat_get_transfer_group")) {
			if (packet.id.equals(mGetGroupMsgId)) {
				dismissRequestDialog();
				mEventHanler.removeMessages(mWhatGetGroup);
				if( packet instanceof down_chat_get_transfer_group) {
					down_chat_get_transfer_group group = (down_chat_get_transfer_group) packet;
					// A non-empty body becomes one Mall so both reply kinds share the mMalls
					// shape, and the group tab is shown.
					if (group.body != null && !group.body.isEmpty()) {
						mMalls = new ArrayList<down_get_over_shop_transfer_group.Mall>();
						down_get_over_shop_transfer_group.Mall m = new down_get_over_shop_transfer_group.Mall();
						m.groupInfo = group.body;
						List<down_get_over_shop_transfer_group.Mall> tmp = new ArrayList<down_get_over_shop_transfer_group.Mall>();
						tmp.add(m);
						mMalls = tmp;
						changeView(true);
					} else {
						disableNav();
						changeView(false);
					}
				}
				
			}
		} else if (StringUtils.isStringEquals(type, "get_over_shop_transfer_group")) {
			if (packet.id.equals(mGetGroupMsgId)) {
				dismissRequestDialog();
				mEventHanler.removeMessages(mWhatGetGroup);
				if( packet instanceof down_get_over_shop_transfer_group) {
					down_get_over_shop_transfer_group group = (down_get_over_shop_transfer_group) packet;
					List<down_get_over_shop_transfer_group.Mall> malls = group.getMalls();
					if (CollectionUtils.isListNotEmpty(malls)) {
						// Malls are kept for the group tab, but the organization list is shown
						// first.
						mMalls = malls;
						changeView(false);
						if (mRadioLeft != null)
							mRadioLeft.setChecked(true);
					} else {
						disableNav();
						changeView(false);
					}
				}
				
			}
		} else if (StringUtils.isStringEquals(type, "failure")) { 
			if (packet.id.equals(mGetGroupMsgId)) {
				dismissRequestDialog();
				mEventHanler.removeMessages(mWhatGetGroup);
				disableNav();
				changeView(false);
			}
		}
	}

	/**
	 * Hides the whole navigation bar and the tabs, leaving only the organization list reachable.
	 */
	private void disableNav() {
		NavigationBar navigationBar = getNavigationBar();
		navigationBar.hide();
		mRadioGroup.setVisibility(View.GONE);
	}

	@Override
	public boolean onContactSelected(OrganizationListAdapter.EntityContact user, boolean segmentFirst) {
		boolean result = true;
		if (user.data instanceof TbContactGroup) {
			TbContactGroup group = (TbContactGroup) user.data;
			startActivity(ActivityOrganizationList.createIntent(this, group,
					true));
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts; uncheck events are ignored.
		switch (buttonView.getId()) {
		case R.id.transfer_title_left:
			if (isChecked) {
				if (mOrganizationListFragment != null)
					mOrganizationListFragment.disableNav(mRadioGroup.getVisibility() == View.VISIBLE ? true : false);
				ChangeFragment(FragmentOrganizationList.class.getName());
			}
			break;

		case R.id.transfer_title_right:
			if (isChecked)
				ChangeFragment(FragmentTransferGroup.class.getName());
			break;
		}
	}

}
