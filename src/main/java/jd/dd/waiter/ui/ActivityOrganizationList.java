/*
 * Shows one level of the organization tree by hosting a FragmentOrganizationList for the group
 * passed in the launch intent, or the root view when that group is null. Tapping a group in the
 * fragment starts another instance of this activity for that group, so deeper levels stack as
 * separate screens. Pick mode and the default segment choice come from the intent and are passed
 * unchanged to each child screen and fragment. In pick mode, tapping another user closes the
 * screens opened on top (except main and chat) and broadcasts that user's id as the transfer
 * target.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jd.cdyjy.jimcore.db.dbtable.TbContactGroup;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.ui.adapter.OrganizationListAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.fragment.FragmentOrganizationList;

import me.evvedor.navigationbar.NavigationBar;

/**
 * 组织机构
 */
public class ActivityOrganizationList extends BaseActivity implements FragmentOrganizationList.OnContactSelectedListener
{
    /** 当前组织 */
    public static final String EXTRA_GROUP = "Group";

    /** 是否用于选人转接 */
    private static final String EXTRA_IS_PICK_MODE = "PickMode";
    /** 默认搜索是选择“选择组织结构”或“我的群组” */
    private static final String EXTRA_SEGMENT_FIRST = "Segmentfirst";

    /** 当前组织 */
    private TbContactGroup mCurrentGroup;

    /** 是否用于选人转接 */
    private boolean mIsPickMode;
    /**
     * Read from the intent in onContentChanged, with true as the default; it decides which segment
     * the fragment shows first.
     */
    private boolean mDefaultSegmentFirst = true;

    public static Intent createIntent(Context context, TbContactGroup group, boolean isPickMode)
    {
        // Delegates with segmentFirst set to true, so callers that don't choose a segment get the
        // first one.
        return createIntent(context, group, isPickMode, true);
    }

    public static Intent createIntent(Context context, TbContactGroup group, boolean isPickMode, boolean segmentFirst)
    {
        Intent intent = new Intent(context, ActivityOrganizationList.class);
        intent.putExtra(EXTRA_GROUP, group);
        intent.putExtra(EXTRA_IS_PICK_MODE, isPickMode);
        intent.putExtra(EXTRA_SEGMENT_FIRST, segmentFirst);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_list);
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();

        // setContentView in onCreate triggers this callback, so the extras and the first fragment
        // are set up here rather than after setContentView returns.
        NavigationBar navigationBar = getNavigationBar();

        mIsPickMode = getIntent().getBooleanExtra(EXTRA_IS_PICK_MODE, false);
        mDefaultSegmentFirst = getIntent().getBooleanExtra(EXTRA_SEGMENT_FIRST, true);

        navigationBar.setDisplayOptions(5);
        navigationBar.hide();


        TbContactGroup group = (TbContactGroup)getIntent().getSerializableExtra(EXTRA_GROUP);
        navigateToOrganization(group);
    }

    @Override public boolean onContactSelected(OrganizationListAdapter.EntityContact entity, boolean segmentFirst)
    {
        // The return value tells the fragment whether the tap was consumed; false lets the
        // fragment apply its own handling.
        boolean handled = true;

        Object data = entity.data;

        if (data instanceof TbContactGroup)
        {
            TbContactGroup group = (TbContactGroup)data;
            UIHelper.showOrganizationListActivity(this, group, mIsPickMode, segmentFirst);
        }
        else if (data instanceof TbContactUser)
        {
            TbContactUser user = (TbContactUser)data;
            // Selecting yourself in pick mode, or any user outside pick mode, falls through to
            // handled = false.
            if (mIsPickMode && !AppConfig.getInst().getUid().equalsIgnoreCase(user.userId))
            {
                AppConfig.getInst().finishActivitysExceptMainAndChat();
                BCLocaLightweight.notifyTransfer(this, user.userId);
            }
            else
            {
                handled = false;
            }
        }
        else
        {
            handled = false;
        }
        return handled;
    }

    public void navigateToOrganization(TbContactGroup group)
    {
        // 同一组织不重复跳转
        if (mCurrentGroup == null || group == null || group.id != mCurrentGroup.id)
        {
            mCurrentGroup = group;
            FragmentOrganizationList organizationList = new FragmentOrganizationList();

            if (mCurrentGroup != null)
            {
                getNavigationBar().setTitle(group.name);
                organizationList.setGroupId(group.groupId);
                organizationList.setGroupInfo(group);
            }
            else
            {
                // Only the root view gets the support-center entry enabled; group views get a
                // title and group data instead.
                organizationList.setPOPSupportCenterEnable(true);
            }

            organizationList.setStandaloneMode(false, this);
            organizationList.setPickMode(mIsPickMode);
            organizationList.setDefaultSegmentFirst(mDefaultSegmentFirst);
            // replace swaps out any fragment already tagged "Organization".
            // commitAllowingStateLoss lets the swap run even after the state has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, organizationList, "Organization").commitAllowingStateLoss();
        }
    }

}
