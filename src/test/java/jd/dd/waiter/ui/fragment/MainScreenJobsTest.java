/*
 * Runs four main-screen scenarios, each signing in through mHost and waiting on views with until,
 * which returns the joined texts once they contain the wanted text. The scenarios cover the
 * waiter's shop and level with a colleague search, the shop-data tab's header, group manager and
 * detail, the survey's week and month counts over orders seeded into the shared store, and the
 * notices deep link. tearDown removes the seeded orders and releases the data cache, so every test
 * starts from the same state.
 */
package jd.dd.waiter.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import jd.dd.waiter.start.AppScreens;
import jd.dd.waiter.R;
import jd.dd.waiter.start.StartHost;
import jd.dd.waiter.ui.ActivityOrganizationList;
import jd.dd.waiter.ui.ActivityOrganizationSearch;
import jd.dd.waiter.ui.ActivitySurveyOverview;
import jd.dd.waiter.ui.DDSchemaActivity;
import jd.dd.waiter.ui.ordermanage.DDOrdermanageActivity;
import jd.dd.waiter.ui.popdata.DDPOPDataCacheManager;
import jd.dd.waiter.ui.popdata.DDPOPDataGroupDetailActivity;
import jd.dd.waiter.ui.popdata.DDPOPDataGroupManagerActivity;
import jd.dd.waiter.ui.popdata.DDPOPDataSnapShotFragment;

/** The main screen's jobs from the start: the waiter's own info, the shop-data tab, the survey's ranges, the notices link. */
@Config(shadows = StartHost.ShadowFrameworkViewAnimator.class)
public class MainScreenJobsTest extends AppScreens {

    @After
    public void tearDown() {
        // The store is shared with the server side, so it is changed only while holding its lock,
        // as the survey test does when seeding.
        synchronized (sServers.store()) {
            JsonArray orders = sServers.store().array("orders");
            // Walks backwards so a removal does not shift the indexes still to visit. The prefix
            // 80000 matches the ids 8000000 to 8000039 that the survey test adds.
            for (int i = orders.size() - 1; i >= 0; i--) {
                if (orders.get(i).getAsJsonObject().get("orderId").getAsString().startsWith("80000")) {
                    orders.remove(i);
                }
            }
        }
        // instance() returns one shared object, so releasing it keeps its data out of the next
        // test.
        DDPOPDataCacheManager.instance().release();
    }

    private <T extends Activity> T opened(Class<T> screen) {
        // Waits up to 5 s; on failure the assertion names the screen class that never appeared.
        T shown = mHost.until(screen, 5000);
        assertNotNull(screen.getSimpleName(), shown);
        return shown;
    }

    private void back(Activity screen) {
        // One host step after finish lets the previous screen come back before the next
        // interaction.
        screen.finish();
        mHost.step();
    }

    @Test
    public void theWaitersShopAndLevelShowAndContactSearchFindsAColleague() {
        // Signs in as waiter2, whose name and level the username view joins as asserted below.
        FragmentActivityMain main = mHost.signIn("waiter2", "pass2345");
        assertEquals("Demo Shop", until(main.findViewById(R.id.shopName), "Demo Shop"));
        assertEquals("waiter2[管理员]", ((TextView) main.findViewById(R.id.username)).getText().toString());
        main.selectTab(FragmentActivityMain.TAB_CONVERSATION);
        mHost.step();
        main.findViewById(R.id.contactList).performClick();
        // The search box only opens the search screen, where the typing happens.
        opened(ActivityOrganizationList.class).findViewById(R.id.searchBox).performClick();
        ActivityOrganizationSearch search = opened(ActivityOrganizationSearch.class);
        EditText input = (EditText) search.findViewById(R.id.input);
        input.setText("alice");
        // Fires the search the way the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(until(search.findViewById(R.id.list), "Alice").contains("Alice"));
    }

    @Test
    public void theShopDataTabsHeaderOpensOrderManagementAndItsManagerHidesAGroup() {
        FragmentActivityMain main = mHost.signIn("waiter1", "pass1234");
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(FragmentActivityMain.TAB_POPDATA).performClick();
        mHost.step();
        View dash = null;
        // Keeps the last DDPOPDataSnapShotFragment among the attached fragments. If there is none,
        // dash stays null and the next line throws.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            dash = f instanceof DDPOPDataSnapShotFragment ? f.getView() : dash;
        }
        View groups = dash.findViewById(R.id.recycler_view);
        // until waits for the groups to load; the first row must start with its title and total.
        assertTrue(until(groups, "金额").startsWith("金额 | 合计"));
        dash.findViewById(R.id.popdata_header_1).performClick();
        back(opened(DDOrdermanageActivity.class));
        dash.findViewById(R.id.icon_setting).performClick();
        DDPOPDataGroupManagerActivity manager = opened(DDPOPDataGroupManagerActivity.class);
        RecyclerView rows = (RecyclerView) manager.findViewById(R.id.recycler_view);
        until(rows, "金额");
        // Child 1's main area opens the group detail, which is closed again at once.
        rows.getChildAt(1).findViewById(R.id.holder_main).performClick();
        back(opened(DDPOPDataGroupDetailActivity.class));
        // Child 0's checkbox hides the first group. Afterwards the dashboard starts with the next
        // group and no longer shows the first one's title.
        rows.getChildAt(0).findViewById(R.id.holder_checkbox).performClick();
        back(manager);
        assertTrue(until(groups, "单量").startsWith("单量 | 合计"));
        assertFalse(StartHost.texts(groups).contains("金额"));
    }

    @Test
    public void theSurveyLoadsThisWeekAndThisMonth() {
        // Dates come from the device clock, so the expected counts depend on the day the test
        // runs.
        LocalDate today = LocalDate.now();
        synchronized (sServers.store()) {
            // One order a day for the 40 days up to today, which covers any week and month. The
            // ids all start with 80000 so tearDown can find them.
            for (int i = 0; i < 40; i++) {
                JsonObject o = new com.google.gson.JsonParser().parse("{\"customer\":\"cust1\",\"venderId\":\"1001\","
                        + "\"orderStatus2\":3,\"platform\":\"mobile\",\"orderTotalPrice\":\"10.00\"}").getAsJsonObject();
                o.addProperty("orderId", String.valueOf(8000000 + i));
                // A LocalDate prints as yyyy-MM-dd, so each order reads as that day at 12:00:00.
                o.addProperty("createTime", today.minusDays(i) + " 12:00:00");
                sServers.store().array("orders").add(o);
            }
        }
        FragmentActivityMain main = mHost.signIn("waiter1", "pass1234");
        ViewGroup plugins = (ViewGroup) main.findViewById(R.id.plugins);
        until(plugins, "店铺概况");
        for (int i = 0; i < plugins.getChildCount(); i++) {
            // Only a plugin whose texts are exactly that label is clicked.
            if (StartHost.texts(plugins.getChildAt(i)).equals("店铺概况")) {
                plugins.getChildAt(i).performClick();
            }
        }
        ActivitySurveyOverview survey = opened(ActivitySurveyOverview.class);
        View shown = survey.getWindow().getDecorView();
        // today's figures (the day before: one order) first
        until(shown, "| 1 | 订单数");
        // one order a day: Monday up to today, the 1st up to today
        int[] ranges = {R.id.thisWeek, R.id.thisMonth};
        // getValue runs from 1 for Monday to 7 for Sunday and the day of month starts at 1, so on
        // Wednesday the 15th the week expects 3 orders and the month 15.
        int[] orders = {today.getDayOfWeek().getValue(), today.getDayOfMonth()};
        for (int i = 0; i < 2; i++) {
            // a tap locks the buttons until its range has loaded (on a Monday the week shows today's figures)
            survey.findViewById(ranges[i]).performClick();
            // Steps for at most 10 s of wall-clock time until the button is enabled again, that is
            // until the range has loaded. Reaching the deadline does not fail here; the text check
            // below reports it.
            for (long end = System.currentTimeMillis() + 10000; !survey.findViewById(ranges[i]).isEnabled()
                    && System.currentTimeMillis() < end; ) {
                mHost.step();
            }
            String texts = until(shown, "| " + orders[i] + " | 订单数");
            assertTrue(texts, texts.contains("| " + orders[i] + " | 订单数"));
        }
    }

    @Test
    public void theNoticesLinkOpensTheNoticesTab() {
        mHost.signIn("waiter1", "pass1234");
        // The class is set explicitly so DDSchemaActivity handles the link without intent
        // resolution.
        mHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("DDS://www.market.example/notice"))
                .setClass(RuntimeEnvironment.getApplication(), DDSchemaActivity.class));
        FragmentActivityMain main = opened(FragmentActivityMain.class);
        // The schema screen passes on to the main screen, which must land on the message-center
        // tab.
        assertEquals(FragmentActivityMain.TAB_MESSAGECENTER, main.getCurrentTab());
    }
}
