/*
 * Hosts one fragment in a container made in code: onCreate adds the fragment the intent names, and
 * replaceToFragment later swaps it, keeping the earlier one on the back stack.
 */
package jd.dd.waiter.ui.ddbase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.base.BaseActivity;

/**
 * Shows one fragment, named by the intent's "class" extra; the intent's extras are its arguments.
 * A shown fragment may swap itself for another through {@link IFragmentSwitchListener}.
 */
public class DDSingleFragmentActivity extends BaseActivity implements IFragmentSwitchListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().hide();
        FrameLayout content = new FrameLayout(this);
        // The container needs an id so that fragment transactions can place fragments in it.
        content.setId(R.id.div_fragment);
        setContentView(content);
        // When recreated from saved state the fragment manager restores the fragment itself;
        // adding it again would show two.
        if (savedInstanceState == null) {
            String clzName = getIntent().getStringExtra("class");
            Bundle args = getIntent().getExtras();
            Fragment fragment = Fragment.instantiate(this, clzName, args);
            // The class name also serves as the fragment's tag.
            getSupportFragmentManager().beginTransaction().add(R.id.div_fragment, fragment, clzName).commit();
        }
    }

    /**
     * The new fragment replaces the shown one; back returns to it. mode is handed on in the
     * arguments as the intent's "mode" extra is.
     */
    @Override
    public void replaceToFragment(int mode, String fragmentClassName, Bundle args) {
        // Copied so that putting mode does not change the caller's bundle.
        Bundle bundle = args != null ? new Bundle(args) : new Bundle();
        bundle.putInt("mode", mode);
        Fragment fragment = Fragment.instantiate(this, fragmentClassName, bundle);
        // commitAllowingStateLoss lets the swap happen after state is saved, where commit would
        // throw; the swap may then be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.div_fragment, fragment, fragmentClassName)
                .addToBackStack(fragmentClassName)
                .commitAllowingStateLoss();
    }
}
