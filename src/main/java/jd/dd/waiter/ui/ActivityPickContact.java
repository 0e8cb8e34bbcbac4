/*
 * Hosts the contact-list fragment declared in the layout as a standalone picker, titled for adding
 * a contact, with a confirm item added to the secondary navigation bar. The activity registers
 * itself as the fragment's selection listener but always reports taps as unhandled, so the
 * fragment handles them itself.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.adapter.OrganizationListAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.fragment.FragmentOrganizationList;

import me.evvedor.navigationbar.NavigationBar;

/**
 * 选择联系人
 */
public class ActivityPickContact extends BaseActivity implements FragmentOrganizationList.OnContactSelectedListener
{

    public static Intent getIntent(Context context, boolean singleChoice)
    {
        // The returned intent carries no extras; singleChoice is not stored in it.
        return new Intent(context, ActivityPickContact.class);
    }

    private FragmentOrganizationList mContactListFragment;

    /** 返回当前选择的联系人 */
    public static final String EXTRA_SELECTED_USER = "SelectedUser";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_contact);
    }

    @Override
    public void onContentChanged()
    {
        final NavigationBar navigationBar = getNavigationBar();

        navigationBar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(
                navigationBar.newNavigationBarItem(R.id.confirm, R.string.button_confirm, 0, 5));
        navigationBar.setTitle(R.string.title_add_contact);

        // The fragment comes from the layout inflated in onCreate, which runs this callback from
        // setContentView, so it can be found by id here.
        this.mContactListFragment = (FragmentOrganizationList) getSupportFragmentManager().findFragmentById(R.id.contactList);
        this.mContactListFragment.setStandaloneMode(true, this);
    }

    @Override
    public boolean onContactSelected(OrganizationListAdapter.EntityContact user, boolean segmentFirst) {
        // Returning false tells the fragment that no tap was consumed here.
        return false;
    }
}
