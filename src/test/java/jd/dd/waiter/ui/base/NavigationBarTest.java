/*
 * Robolectric tests for the navigation bar library. An activity subclass and a fragment subclass
 * each record the ids of the items clicked, and the tests check three things: where the bar puts
 * the content, where item views land when added to the primary or secondary group, and that clicks
 * reach the owner. The activity test then drives the title, the display options and hide, and ends
 * by clicking the up item to finish the host.
 */
package jd.dd.waiter.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import jd.dd.waiter.TestApp;
import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarActivity;
import me.evvedor.navigationbar.NavigationBarFragment;
import me.evvedor.navigationbar.NavigationBarItem;
import me.evvedor.navigationbar.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NavigationBarTest {

    /**
     * Keeps every item id that reaches onNavigationItemClick, in click order. The activity test
     * reads index 0 and then index 1, so the order matters.
     */
    public static class Host extends NavigationBarActivity {
        final List<Integer> clicked = new ArrayList<Integer>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView content = new TextView(this);
            content.setId(android.R.id.text1);
            // The content gets android.R.id.text1 so the test can find it and assert that it was
            // placed inside navigationBarContentContainer.
            setContentView(content);
        }

        @Override
        public void onNavigationItemClick(NavigationBarItem item) {
            // The base activity handles the click first through the super call, and only then is
            // the id recorded.
            super.onNavigationItemClick(item);
            clicked.add(item.getId());
        }
    }

    /**
     * The fragment's content view carries android.R.id.text2. Its click handler makes no super
     * call, so the only thing a click does here is add the id to clicked.
     */
    public static class BarFragment extends NavigationBarFragment {
        final List<Integer> clicked = new ArrayList<Integer>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, ViewGroup navigationBar,
                Bundle savedInstanceState) {
            TextView content = new TextView(inflater.getContext());
            content.setId(android.R.id.text2);
            return content;
        }

        @Override
        public void onNavigationItemClick(NavigationBarItem item) {
            clicked.add(item.getId());
        }
    }

    @Test
    public void activityItemsGroupsOptionsAndClicks() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        NavigationBar bar = host.getNavigationBar();
        View content = host.findViewById(android.R.id.text1);
        assertSame(host.findViewById(R.id.navigationBarContentContainer), content.getParent());
        assertTrue(bar.isShown());

        // newNavigationBarItem takes an id, a text, an icon resource and a fourth int. The save
        // item has text and icon 0; the back item has null text and an icon. Their ids, 7 and 8,
        // are what clicked must hold.
        NavigationBarItem save = bar.newNavigationBarItem(7, "Save", 0, 5);
        NavigationBarItem back = bar.newNavigationBarItem(8, null, R.drawable.ic_up, 3);
        bar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(save);
        bar.getPrimaryNavigationBarItemGroup().addNavigationBarItem(back);
        // An item added to the secondary group has its view placed in
        // secondaryNavigationItemContainer, and for a text item that view is a TextView showing
        // the text.
        assertSame(save.getView().getParent(), host.findViewById(R.id.secondaryNavigationItemContainer));
        assertEquals("Save", ((TextView) save.getView()).getText().toString());
        save.getView().performClick();
        back.getView().performClick();
        assertEquals(Integer.valueOf(7), host.clicked.get(0));
        assertEquals(Integer.valueOf(8), host.clicked.get(1));

        // The item is hidden before it is removed. After removal the group count must be 0.
        save.setVisible(false);
        assertFalse(save.isVisible());
        bar.getSecondaryNavigationBarItemGroup().removeNavigationBarItem(save);
        assertEquals(0, bar.getSecondaryNavigationBarItemGroup().getNavigationBarItemCount());

        bar.setTitle("Orders");
        // Clearing bit 1 of the current options makes the up item GONE, while the title set just
        // before still reads Orders.
        bar.setDisplayOptions(bar.getDisplayOptions() & ~1);
        View up = host.findViewById(R.id.upNavigationItem);
        assertEquals(View.GONE, up.getVisibility());
        assertEquals("Orders", ((TextView) host.findViewById(R.id.navigationTitle)).getText().toString());
        // With the options set to 2 alone, the title view turns GONE.
        bar.setDisplayOptions(2);
        assertEquals(View.GONE, host.findViewById(R.id.navigationTitle).getVisibility());
        bar.hide();
        assertFalse(bar.isShown());

        // Options 5 sets bit 1 again (5 = 4 + 1). A click on the up item must still finish the
        // host, even though the bar was hidden on the line above.
        bar.setDisplayOptions(5);
        up.performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void fragmentHasItsOwnBarAboveItsContent() {
        // A plain FragmentActivity hosts the fragment, so the bar checked below is the fragment's
        // own bar inside its view.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BarFragment fragment = new BarFragment();
        // commitNow runs the transaction right away, so getNavigationBar and getView already hold
        // values on the next lines.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        NavigationBar bar = fragment.getNavigationBar();
        View content = fragment.getView().findViewById(android.R.id.text2);
        assertSame(fragment.getView().findViewById(R.id.navigationBarContentContainer), content.getParent());
        // This overload takes 0 as its second argument where the activity test passed a text, and
        // gives an icon. Its id 9 must reach the fragment's list.
        NavigationBarItem item = bar.newNavigationBarItem(9, 0, R.drawable.ic_up, 5);
        bar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(item);
        item.getView().performClick();
        assertEquals(Integer.valueOf(9), fragment.clicked.get(0));
    }
}
