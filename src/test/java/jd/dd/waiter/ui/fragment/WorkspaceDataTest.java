/*
 * Drives the workspace tab of the signed-in main screen through mHost and checks three things
 * against what sServers holds: the data tiles, the data-setting screen that turns tiles on and
 * off, and the plugin grid. Each test starts from workspace(). It then clicks views, steps the
 * host until the expected text shows, and asserts on views, intents and the shared store. Writes
 * to the store are made while holding the store object's monitor, as OrderJobsTest also does.
 */
package jd.dd.waiter.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jd.dd.waiter.start.AppScreens;
import jd.dd.waiter.R;
import jd.dd.waiter.start.StartHost;
import jd.dd.waiter.ui.ActivityPluginManage;
import jd.dd.waiter.ui.ActivitySignIn;
import jd.dd.waiter.ui.ActivityWeb;
import jd.dd.waiter.ui.ActivityWorkDataSetting;
import jd.dd.waiter.ui.adapter.VHAdapter;
import jd.dd.waiter.ui.util.WiperSwitch;
import stubserver.ChatClient;

/** The workspace's data tiles and plugins, as the stand-in computes and lists them from its data. */
public class WorkspaceDataTest extends AppScreens {

    /** Signs in as waiter1 and shows the workspace tab. */
    private FragmentWorkspace workspace() {
        // The sign-in screen is opened before signIn, which returns the main screen. Tab 2 is the
        // workspace, and one step lets its fragment attach before the search below.
        mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivitySignIn.class));
        FragmentActivityMain main = mHost.signIn("waiter1", "pass1234");
        main.selectTab(2);
        mHost.step();
        // The workspace is looked up among the fragments the support fragment manager holds. If
        // none is a FragmentWorkspace, the test fails here with a clear message instead of a null
        // pointer later.
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentWorkspace) {
                return (FragmentWorkspace) f;
            }
        }
        throw new AssertionError("no workspace tab");
    }

    /** Clicks the tile that shows exactly the text under the grid. */
    private void click(ViewGroup grid, String name) {
        // Waiting for the name first means the grid has been filled. The match is on a tile's
        // whole joined text, so a tile whose text only contains the name is not clicked, and only
        // the first matching tile is clicked.
        until(grid, name);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (StartHost.texts(grid.getChildAt(i)).equals(name)) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
        // The message carries the grid's joined texts, which shows what was there in place of the
        // name.
        throw new AssertionError(name + " not in " + StartHost.texts(grid));
    }

    @Test
    public void theTilesShowTheShopsDayAndFollowANewCustomerAndOrder() throws Exception {
        FragmentWorkspace workspace = workspace();
        View tiles = workspace.getView().findViewById(R.id.pager);
        // Waiting for 0.00 means the tiles have loaded. The expected string is each tile's value
        // followed by its label, joined by " | ".
        String shown = until(tiles, "0.00");
        assertEquals("0 | 今日咨询 | 0 | 今日订单 | 0.00 | 今日成交额", shown);

        // The customer's message to waiter1 is what the consult count should pick up. Waiting for
        // the ack makes sure the server has it before the refresh. The client is closed in
        // finally, so a missing ack does not leave the connection open.
        ChatClient customer = new ChatClient(sServers.tcpPort());
        try {
            customer.auth("cust2", "cust2345", "im.customer", "chat");
            customer.sendText("waiter1", null, "is the kettle in stock?");
            customer.next("ack", 5000);
        } finally {
            customer.close();
        }
        // The new order is a deep copy of the fixture order 5000001, so that order stays
        // unchanged. The copy gets a new id and the current time so it counts as today's order,
        // and its 29.90 is what the turnover tile should show.
        JsonObject order = sServers.store().find("orders", "orderId", "5000001").deepCopy();
        order.addProperty("orderId", "7100001");
        order.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        synchronized (sServers.store()) {
            sServers.store().array("orders").add(order);
        }
        // the pull to refresh
        workspace.onRefresh();
        // After the refresh, the tiles are expected to read 1 consult, 1 order and 29.90.
        shown = until(tiles, "29.90");
        assertEquals("1 | 今日咨询 | 1 | 今日订单 | 29.90 | 今日成交额", shown);
    }

    @Test
    public void withEveryDataTileOffTheHintShowsAndOpensTheDataSetting() {
        FragmentWorkspace workspace = workspace();
        FragmentActivityMain main = (FragmentActivityMain) workspace.getActivity();
        View hint = workspace.getView().findViewById(R.id.empty);
        until(workspace.getView().findViewById(R.id.pager), "今日咨询");
        workspace.getView().findViewById(R.id.icon_setting).performClick();
        // every tile off: the hint shows instead and opens the setting; one on again: the hint goes
        for (int round = 0; round < 2; round++) {
            // In round 0 the setting screen was opened by the icon click before the loop. In round
            // 1 it was opened by the hint click at the end of round 0.
            ActivityWorkDataSetting setting = mHost.until(ActivityWorkDataSetting.class, 5000);
            ViewGroup list = (ViewGroup) setting.findViewById(R.id.list);
            until(list, "今日访客");
            for (int i = 0; i < list.getChildCount(); i++) {
                WiperSwitch on = (WiperSwitch) list.getChildAt(i).findViewById(R.id.work_data_item_ws);
                // A switch is clicked only when its state differs from the wanted one. In round 0
                // every switch is wanted off; in round 1 only i == 0 is wanted on. For example, in
                // round 1 an unchecked first switch is clicked on, and a checked second switch is
                // clicked off.
                if (on.isChecked() != (round == 1 && i == 0)) {
                    on.performClick();
                }
            }
            setting.finish();
            mHost.step();
            // the host's part: the main screen, shown again, is resumed
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
            // Round 0 expects the hint visible and round 1 expects it gone. The loop steps until
            // that state or five seconds, and the assertion reports the state reached.
            int shown = round == 0 ? View.VISIBLE : View.GONE;
            for (long end = System.currentTimeMillis() + 5000; hint.getVisibility() != shown && System.currentTimeMillis() < end; ) {
                mHost.step();
            }
            assertEquals(shown, hint.getVisibility());
            if (round == 0) {
                // Clicking the hint opens the setting screen that round 1 waits for.
                hint.performClick();
            }
        }
    }

    @Test
    public void theDataSettingGivenANewListLeavesTheListItShowedBeforeWhole() {
        FragmentWorkspace workspace = workspace();
        until(workspace.getView().findViewById(R.id.pager), "今日咨询");
        workspace.getView().findViewById(R.id.icon_setting).performClick();
        ActivityWorkDataSetting setting = mHost.until(ActivityWorkDataSetting.class, 5000);
        VHAdapter adapter = (VHAdapter) ((ListView) setting.findViewById(R.id.list)).getAdapter();
        // The list the adapter held before is kept and checked after setItems is given a copy of
        // it. Its size must not change. The count > 0 check makes that size comparison mean
        // something.
        List<Object> before = adapter.items();
        int count = before.size();
        assertTrue(count > 0);
        adapter.setItems(new ArrayList<Object>(before));
        assertEquals(count, before.size());
    }

    @Test
    public void aPluginAddedInTheManagerShowsAndTheWebAndJmPluginsOpen() {
        FragmentWorkspace workspace = workspace();
        FragmentActivityMain main = (FragmentActivityMain) workspace.getActivity();
        ViewGroup plugins = (ViewGroup) workspace.getView().findViewById(R.id.plugins);
        // The help tile should open the web screen with its page address in EXTRA_URL.
        click(plugins, "帮助中心");
        ActivityWeb web = mHost.until(ActivityWeb.class, 5000);
        assertNotNull(web);
        assertEquals("http://plug-dd.shop.example/h5/help.html", web.getIntent().getStringExtra(ActivityWeb.EXTRA_URL));
        web.finish();
        mHost.step();

        // the JM plugin is offered, not yet added
        assertTrue(!StartHost.texts(plugins).contains("JM工作台"));
        // The add button opens the plugin manager, whose plugins grid holds the plugins offered.
        // Clicking one starts its flight to the grid of added plugins.
        workspace.getView().findViewById(R.id.addPlugin).performClick();
        ActivityPluginManage manage = mHost.until(ActivityPluginManage.class, 5000);
        assertNotNull(manage);
        click((ViewGroup) manage.findViewById(R.id.plugins), "JM工作台");
        // the host's part while the plugin flies over: the screen draws its frames
        View moving = manage.findViewById(R.id.animation);
        // Frames are drawn onto a bitmap the size of the animation view, with a step between
        // draws, so the animation can run on. Bitmap.createBitmap needs the view laid out with a
        // nonzero width and height.
        Bitmap frame = Bitmap.createBitmap(moving.getWidth(), moving.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            moving.draw(new Canvas(frame));
            mHost.step();
        }
        // The added plugin is expected last in the existing grid, right after the help tile.
        String added = until(manage.findViewById(R.id.existPlugins), "JM工作台");
        assertTrue(added, added.endsWith("帮助中心 | JM工作台"));
        manage.finish();
        mHost.step();
        // the host's part: the main screen, shown again, is resumed
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);

        // no JM app on the phone: the back office opens with a token of the signed-in waiter
        click(plugins, "JM工作台");
        // The token is the text after the first '='. The store's jmTokens object maps each token
        // to the waiter it was issued for.
        web = mHost.until(ActivityWeb.class, 5000);
        assertNotNull(web);
        String url = web.getIntent().getStringExtra(ActivityWeb.EXTRA_URL);
        assertTrue(url, url.startsWith("http://jm.shop.example/mobile/home.html?token="));
        assertEquals("waiter1", sServers.store().object("jmTokens").get(url.substring(url.indexOf('=') + 1)).getAsString());
    }
}
