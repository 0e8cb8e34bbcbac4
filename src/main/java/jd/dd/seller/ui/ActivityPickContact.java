/*
 * Lets the user pick contacts from an org-list fragment and hands their ids back to the calling
 * activity. getIntent stores a single-choice flag. onContentChanged adds a confirm item to the
 * navigation bar and switches the fragment into choice mode with that flag. Pressing confirm
 * either warns about an empty selection or returns the ids as a String[] extra under
 * EXTRA_CONTACTS with RESULT_OK and finishes.
 */
package jd.dd.seller.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jd.dd.seller.R;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.fragment.FragmentOrgList;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

public class ActivityPickContact extends BaseActivity {

    public static Intent getIntent(Context context, boolean singleChoice) {
        Intent intent = new Intent(context, ActivityPickContact.class);
        intent.putExtra(EXTRA_SINGLE_CHOICE, singleChoice);
        return intent;
    }

    public static final String EXTRA_CONTACTS = "Contacts";
    private static final String EXTRA_SINGLE_CHOICE = "SingleChoice";

    private FragmentOrgList mContactListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_contact);
    }

    @Override
    public void onContentChanged() {
        NavigationBar bar = getNavigationBar();
        bar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(bar.newNavigationBarItem(R.id.confirm, R.string.button_confirm, 0, 5));
        bar.setTitle(R.string.title_add_contact);
        mContactListFragment = (FragmentOrgList) getSupportFragmentManager().findFragmentById(R.id.contactList);
        // When the caller did not set the extra, the default true puts the list in single-choice
        // mode.
        mContactListFragment.setChoiceMode(true, getIntent().getBooleanExtra(EXTRA_SINGLE_CHOICE, true));
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        switch (item.getId()) {
            case R.id.confirm:
                String[] contactIds = mContactListFragment.getCheckedContactIds();
                // A null or empty selection only shows a message, so the activity stays open and
                // no result is set.
                if (contactIds == null || contactIds.length == 0) {
                    showMsg(getString(R.string.notification_empty_contact));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_CONTACTS, contactIds);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
