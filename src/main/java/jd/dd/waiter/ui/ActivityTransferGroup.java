/*
 * Shows the transfer groups of one mall passed in the intent as a serializable Mall.
 * onContentChanged reads the pick-mode flags and the Mall, hides the navigation bar and has
 * navigateToOrganization put a FragmentTransferGroup for that mall into the container. Choosing a
 * group opens a nested organization list with the same pick mode; in pick mode, choosing a user
 * other than the current one closes all activities except main and chat and broadcasts the
 * transfer to that user.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import jd.cdyjy.jimcore.db.dbtable.TbContactGroup;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.tcp.protocol.down.down_get_over_shop_transfer_group;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.ui.adapter.OrganizationListAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.fragment.FragmentOrganizationList;
import jd.dd.waiter.ui.fragment.FragmentTransferGroup;
import jd.dd.waiter.util.jss.StringUtils;

import me.evvedor.navigationbar.NavigationBar;

public class ActivityTransferGroup extends BaseActivity implements
		FragmentOrganizationList.OnContactSelectedListener {
	/**
	 * createIntent sets neither key, so intents it builds get the defaults: pick mode off and
	 * segment-first on.
	 */
	private static final String EXTRA_IS_PICK_MODE = "PickMode";
	private static final String EXTRA_SEGMENT_FIRST = "Segmentfirst";

	public static final String EXTRA_GROUP = "Group";

	private down_get_over_shop_transfer_group.Mall mCurrentGroup;

	private boolean mIsPickMode;
	private boolean mDefaultSegmentFirst = true;

	public static Intent createIntent(Context context,
			down_get_over_shop_transfer_group.Mall group) {
		Intent i = new Intent(context, ActivityTransferGroup.class);
		// Sent through the Serializable overload, matching getSerializableExtra in
		// onContentChanged.
		i.putExtra(EXTRA_GROUP, group);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_list);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		NavigationBar navigationBar = getNavigationBar();
		mIsPickMode = getIntent().getBooleanExtra(EXTRA_IS_PICK_MODE, false);
		mDefaultSegmentFirst = getIntent().getBooleanExtra(
				EXTRA_SEGMENT_FIRST, true);
		navigationBar
				.setDisplayOptions(5);
		
		navigationBar.hide();

		down_get_over_shop_transfer_group.Mall group = (down_get_over_shop_transfer_group.Mall) getIntent().getSerializableExtra(
				EXTRA_GROUP);
		navigateToOrganization(group);
	}

	@Override
	public boolean onContactSelected(OrganizationListAdapter.EntityContact entity,
			boolean segmentonFirst) {
		boolean result = true;
		Object data = entity.data;
		if (data instanceof TbContactGroup) {
			TbContactGroup group = (TbContactGroup) data;
			UIHelper.showOrganizationListActivity(this, group, mIsPickMode,
					segmentonFirst);
		} else if (data instanceof TbContactUser) {
			TbContactUser user = (TbContactUser) data;
			// The id comparison ignores case; picking yourself, or any user outside pick mode,
			// returns false.
			if (mIsPickMode && !AppConfig.getInst().getUid().equalsIgnoreCase(user.userId)) {
				AppConfig.getInst().finishActivitysExceptMainAndChat();
				BCLocaLightweight.notifyTransfer(this, user.userId);
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Does nothing when the new mall has the same venderId as the current one. Otherwise it
	 * replaces the container fragment under tag "Organization"; a null mall still installs a
	 * fragment, just with no groups and no title.
	 */
	public void navigateToOrganization(
			down_get_over_shop_transfer_group.Mall group) {
		if (mCurrentGroup != null && group != null) {
			if (StringUtils.isStringEquals(group.venderId,
					mCurrentGroup.venderId)) {
				return;
			}
		}
		mCurrentGroup = group;
		Fragment organizationList = new FragmentTransferGroup();
		if (mCurrentGroup != null) {
			getNavigationBar().setTitle(group.venderName);
			((FragmentTransferGroup) organizationList).setGroups(group);
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, organizationList, "Organization")
				.commitAllowingStateLoss();
	}

}
