/*
 * Exercises the workspace's jobs end to end against the servers behind sServers: order management
 * and its detail, batch shipping and the sender settings, goods recommendation, staff and customer
 * screens, figures and the dashboard, presence, and the plugin manager. Tests seed the shared
 * store, sign in through workspace(), open a screen with tile(), then step mHost until views show
 * the expected text, and assert on both views and store records. Helpers such as textView,
 * clickable, orderIds and kpis read the view tree or adapter data. tearDown removes what
 * todaysOrders, the message senders and the service seeding leave in the store, so tests do not
 * see each other's data.
 */
package jd.dd.waiter.ui.ordermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.support.v4.widget.DrawerLayout;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import jd.dd.waiter.start.AppScreens;
import jd.dd.waiter.ui.zxing.DDCapureActivity;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.recycler.DDBaseRecyclerViewAdapter;
import jd.dd.waiter.util.DDVHOFactory;
import jd.dd.waiter.util.ViewUtils;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TPOPDataDepot;
import jd.dd.waiter.http.protocol.TPOPDataService;
import jd.dd.waiter.start.StartHost;
import jd.dd.waiter.ui.ActivityCustomerManage;
import jd.dd.waiter.ui.ActivityOrderDetail;
import jd.dd.waiter.ui.ActivityPluginManage;
import jd.dd.waiter.ui.ActivitySurveyOverview;
import jd.dd.waiter.ui.ActivityWaiterOverview;
import jd.dd.waiter.ui.ActivityWeb;
import jd.dd.waiter.ui.ddbase.DDBaseGroupData;
import jd.dd.waiter.ui.goods.ActivityRecommend2;
import jd.dd.waiter.ui.popdata.DDPOPDataSnapShotFragment;
import jd.dd.waiter.ui.popdata.entity.VHOPOPDataChildKeys;
import jd.dd.waiter.ui.popdata.widget.DDCircleViewProgressItem;
import jd.dd.waiter.ui.goods.GoodsJDFragment;
import jd.dd.waiter.ui.goods.GoodsPOPFragment;
import jd.dd.waiter.ui.goods.GoodsPOPRmdFragment;
import jd.cdyjy.jimcore.http.entities.Product;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;
import jd.cdyjy.jimcore.http.entities.IepWaiter;
import jd.dd.waiter.ui.ActivityWaiterManage;
import jd.dd.waiter.ui.ActivitySignIn;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import stubserver.ChatClient;

/** Jobs of the workspace against the stand-in servers: orders, an order sent to its buyer, shipping and its sender, goods, staff, customers, figures, status, plugins, back office. */
public class OrderJobsTest extends AppScreens {

    /**
     * Orders whose id starts with 70000 (those todaysOrders makes, 7000000 and up) are removed
     * back to front, so a removal never shifts an index still to be visited. Messages and services
     * are emptied. All of this runs under the store's lock.
     */
    @After
    public void tearDown() {
        synchronized (sServers.store()) {
            JsonArray orders = sServers.store().array("orders");
            for (int i = orders.size() - 1; i >= 0; i--) {
                if (orders.get(i).getAsJsonObject().get("orderId").getAsString().startsWith("70000")) {
                    orders.remove(i);
                }
            }
            JsonArray messages = sServers.store().array("messages");
            while (messages.size() > 0) {
                messages.remove(0);
            }
            JsonArray services = sServers.store().array("services");
            while (services.size() > 0) {
                services.remove(0);
            }
        }
    }

    /** Today's orders of the shop at the stand-in: n, ids 7000000+i, the odd ones paid on delivery. */
    static void todaysOrders(int n) {
        // Every order is parsed from the same template, then given its id, pay type and the
        // current time. Even i gets the first pay type and odd i the second. So n = 4 gives
        // 7000000 and 7000002 paid online, and 7000001 and 7000003 paid on delivery, the split the
        // batch shipping test expects in its two tabs.
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonArray orders = sServers.store().array("orders");
        synchronized (sServers.store()) {
            for (int i = 0; i < n; i++) {
                JsonObject o = new com.google.gson.JsonParser().parse("{\"customer\":\"cust1\",\"venderId\":\"1001\","
                        + "\"orderState\":\"WAIT_SELLER_STOCK_OUT\",\"orderStateName\":\"等待出库\",\"orderStatus2\":1,"
                        + "\"orderTypeName\":\"SOP\",\"platform\":\"mobile\",\"orderTotalPrice\":\"29.90\",\"remark\":\"\","
                        + "\"products\":[{\"id\":100001,\"name\":\"Blue mug\",\"num\":1,\"price\":\"29.90\"}]}").getAsJsonObject();
                o.addProperty("orderId", String.valueOf(7000000 + i));
                o.addProperty("payType", i % 2 == 0 ? "在线支付" : "货到付款");
                o.addProperty("createTime", today);
                orders.add(o);
            }
        }
    }

    /** Signs in as waiter1 and shows the workspace tab. */
    private FragmentActivityMain workspace() {
        mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivitySignIn.class));
        FragmentActivityMain main = mHost.signIn("waiter1", "pass1234");
        main.selectTab(2);
        mHost.step();
        return main;
    }

    /** Clicks the workspace tile with the name and waits for the screen it opens. */
    private <T extends Activity> T tile(FragmentActivityMain main, String name, Class<T> screen) {
        // The loop waits up to five seconds for the name in the grid's joined text, then clicks
        // every child whose whole text equals it. If the name never shows, nothing is clicked and
        // the until for the screen leaves shown null, which fails assertNotNull.
        ViewGroup plugins = (ViewGroup) main.findViewById(R.id.plugins);
        long end = System.currentTimeMillis() + 5000;
        while (!StartHost.texts(plugins).contains(name) && System.currentTimeMillis() < end) {
            mHost.step();
        }
        for (int i = 0; i < plugins.getChildCount(); i++) {
            if (StartHost.texts(plugins.getChildAt(i)).equals(name)) {
                plugins.getChildAt(i).performClick();
            }
        }
        T shown = mHost.until(screen, 5000);
        assertNotNull(shown);
        return shown;
    }

    /** Today's n orders listed in order management, then its batch shipping screen. */
    private DDOrderDepotActivity batchShipping(int n) {
        // The orders are added before sign-in, so the list's first load has them. Waiting for the
        // last id, 7000000 + n - 1 (7000003 for n = 4), means the list is loaded. The ten steps
        // after the depot opens let its pages load.
        todaysOrders(n);
        DDOrdermanageActivity orders = tile(workspace(), "订单管理", DDOrdermanageActivity.class);
        until(orders.findViewById(R.id.recycler_view), String.valueOf(7000000 + n - 1));
        orders.findViewById(R.id.ordermanage_depot_batch).performClick();
        DDOrderDepotActivity depot = mHost.until(DDOrderDepotActivity.class, 5000);
        assertNotNull(depot);
        for (int i = 0; i < 10; i++) {
            mHost.step();
        }
        return depot;
    }

    /** The clickable view that shows the text under the root (the text's own view or a parent). */
    static View clickable(View root, String text) {
        // The climb starts at the visible view whose whole text matches and goes up parents until
        // one is clickable. The result is null when no visible view shows the text.
        View v = textView(root, text);
        while (v != null && !v.isClickable()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The ids of the orders a list holds, in order. */
    static String orderIds(RecyclerView list) {
        // This reads the adapter's data, not the rows on screen, so orders scrolled out of view
        // count too. Ids are joined by single spaces, and an empty list gives an empty string,
        // which the filter test compares against.
        StringBuilder sb = new StringBuilder();
        for (DDBaseData d : ((DDBaseRecyclerViewAdapter) list.getAdapter()).getData()) {
            sb.append(sb.length() > 0 ? " " : "").append(DDVHOFactory.getOrderFromVHO(d).id);
        }
        return sb.toString();
    }

    /**
     * A depth-first search with children in index order, where the first match wins. A view that
     * is not VISIBLE cuts off its whole subtree, so text inside a hidden or gone parent is never
     * found. The text must match in full.
     */
    static View textView(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = textView(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Test
    public void orderManagementPagesItsListAndTheDetailKeepsTheMemo() {
        // Twelve orders with a page of ten: the first load lists ten, a pull at the bottom adds
        // the last two, and a second pull adds none.
        todaysOrders(12);
        FragmentActivityMain main = workspace();
        DDOrdermanageActivity orders = tile(main, "订单管理", DDOrdermanageActivity.class);
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recycler_view);
        // until returns the list's text once 7000009 shows. It must also hold 7000000, so the
        // first page holds both ends of 7000000 to 7000009.
        assertTrue(until(list, "7000009").contains("7000000"));
        assertEquals(10, list.getAdapter().getItemCount());
        // pulled up at the end: the next page, then nothing more (the list stays)
        orders.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        until(list, "7000011");
        assertEquals(12, list.getAdapter().getItemCount());
        orders.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // Ten steps give the second pull time to answer before the count is checked to still be
        // 12.
        for (int i = 0; i < 10; i++) {
            mHost.step();
        }
        assertEquals(12, list.getAdapter().getItemCount());
        // searches in a row, each finds its order
        for (String id : new String[]{"7000011", "7000005", "7000000"}) {
            search(orders.getWindow().getDecorView(), id);
            // The wait ends when the list holds exactly the searched id and nothing else, or after
            // five seconds.
            for (long end = System.currentTimeMillis() + 5000; !id.equals(orderIds(list)) && System.currentTimeMillis() < end; ) {
                mHost.step();
            }
            assertEquals(id, orderIds(list));
        }

        // After the last search the list holds only 7000000. Scrolling to 0 makes sure child 0 is
        // that row.
        list.scrollToPosition(0);
        mHost.step();
        list.getChildAt(0).findViewById(R.id.holder_main).performClick();
        ActivityOrderDetail detail = mHost.until(ActivityOrderDetail.class, 5000);
        assertNotNull(detail);
        until(detail.getWindow().getDecorView(), "7000000");
        detail.findViewById(R.id.remarkVender).performClick();
        // The memo editor is a dialog, taken as the latest one Robolectric's ShadowDialog has
        // seen.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.layout_identifying_code_dialog_edit)).setText("Ship with the gift card");
        edit.findViewById(R.id.layout_identifying_code_dialog_ok_btn).performClick();
        until(detail.findViewById(R.id.remarkVender), "Ship with the gift card");
        // The memo must reach the order record in the store, not only the screen.
        assertEquals("Ship with the gift card", sServers.store().find("orders", "orderId", "7000000").get("venderRemark").getAsString());
        detail.finish();
        mHost.step();
        // Opening the detail again from the same row must give a new screen, which reads the memo
        // back.
        list.getChildAt(0).findViewById(R.id.holder_main).performClick();
        ActivityOrderDetail again = mHost.until(ActivityOrderDetail.class, 5000);
        assertTrue(again != detail);
        until(again.getWindow().getDecorView(), "7000000");
        assertEquals("Ship with the gift card", ((TextView) again.findViewById(R.id.remarkVender)).getText().toString());
    }

    @Test
    public void clearingTheOrderSearchBringsBackTheWholeList() {
        // Three orders are listed, a search narrows the list to one, and clearing the search must
        // bring back all three after a single step.
        todaysOrders(3);
        DDOrdermanageActivity orders = tile(workspace(), "订单管理", DDOrdermanageActivity.class);
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recycler_view);
        until(list, "7000002");
        search(orders.getWindow().getDecorView(), "7000001");
        for (long end = System.currentTimeMillis() + 5000; !"7000001".equals(orderIds(list)) && System.currentTimeMillis() < end; ) {
            mHost.step();
        }
        assertEquals("7000001", orderIds(list));
        orders.findViewById(R.id.clear).performClick();
        mHost.step();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void clearingTheOrderSearchOnADayWithoutOrdersLeavesTheListEmpty() {
        todaysOrders(3);
        DDOrdermanageActivity orders = tile(workspace(), "订单管理", DDOrdermanageActivity.class);
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recycler_view);
        until(list, "7000002");
        // A range of a single past day holds none of today's orders. The fixture order 5000001 is
        // then found by search, and clearing must fall back to that day's empty list, not to
        // today's orders.
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.JANUARY, 3);
        orders.onDateSet(day, day);
        // The false form of until is used here to wait for 7000002 to leave the list.
        until(list, "7000002", false);
        search(orders.getWindow().getDecorView(), "5000001");
        until(list, "5000001");
        assertEquals("5000001", orderIds(list));
        orders.findViewById(R.id.clear).performClick();
        mHost.step();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void theListsMemoButtonRefusesAnEmptyMemoAndSavesAGivenOneWithTheAppsToast() {
        todaysOrders(1);
        FragmentActivityMain main = workspace();
        DDOrdermanageActivity orders = tile(main, "订单管理", DDOrdermanageActivity.class);
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recycler_view);
        until(list, "7000000");
        // The two rounds pair, by index, an empty memo with the refusal text and icon, then a
        // non-empty memo with the success text and icon.
        String[] memos = {"", "Gift wrap"};
        String[] toasts = {"备注不能为空", "操作成功"};
        int[] icons = {R.drawable.icon_toast_no, R.drawable.icon_toast_yes};
        for (int i = 0; i < 2; i++) {
            // the row's own memo button (its goods rows have a tv_b1 too)
            ViewGroup row = (ViewGroup) list.getChildAt(0);
            // Only direct children of the row are checked, so the tv_b1 views of the goods rows
            // deeper down are not clicked.
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c).getId() == R.id.tv_b1) {
                    row.getChildAt(c).performClick();
                }
            }
            Dialog edit = ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.layout_identifying_code_dialog_edit)).setText(memos[i]);
            edit.findViewById(R.id.layout_identifying_code_dialog_ok_btn).performClick();
            // the app's own toast: its view holds the text and the icon
            View toast = ShadowToast.getLatestToast().getView();
            until(toast, toasts[i]);
            assertEquals(toasts[i], ((TextView) toast.findViewById(R.id.toast_prompt)).getText().toString());
            // The icon is identified by the resource id its drawable was created from, as
            // Robolectric records it.
            assertEquals(icons[i], shadowOf(((android.widget.ImageView) toast.findViewById(R.id.toast_icon)).getDrawable()).getCreatedFromResId());
        }
        assertEquals("Gift wrap", sServers.store().find("orders", "orderId", "7000000").get("venderRemark").getAsString());
    }

    @Test
    public void aBatchOfPaidOrdersIsShippedWithAThirdPartyCarrier() {
        // With four orders, 7000000 and 7000002 are paid online (even ids) and 7000001 and 7000003
        // are paid on delivery.
        DDOrderDepotActivity depot = batchShipping(4);
        // tab 1: paid orders, tab 2: paid on delivery
        ViewGroup pager = (ViewGroup) depot.findViewById(R.id.pager);
        View paidPage = pager.getChildAt(0);
        until(paidPage, "7000000");
        RecyclerView rows = (RecyclerView) paidPage.findViewById(R.id.recycler_view);
        RecyclerView codRows = (RecyclerView) pager.getChildAt(1).findViewById(R.id.recycler_view);
        assertEquals("7000000 7000002", orderIds(rows));
        assertEquals("7000001 7000003", orderIds(codRows));

        // The carrier is picked before the waybills are scanned, and the shipment below is checked
        // for that carrier.
        pickEms(depot);

        String[] waybills = {"EM1000000001", "EM1000000002"};
        for (int i = 0; i < 2; i++) {
            // The row is scrolled into view and laid out before its view holder is fetched, since
            // findViewHolderForAdapterPosition gives null for rows not laid out.
            rows.scrollToPosition(i);
            mHost.step();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            row.findViewById(R.id.holder_transition).performClick();
            DDCapureActivity scanner = mHost.until(DDCapureActivity.class, 5000);
            assertNotNull(scanner);
            // the host's part: the scanner was started for a result, and its result goes back
            shadowOf(scanner).setCallingActivity(depot.getComponentName());
            scanner.onScanResult(waybills[i]);
            // receiveResult hands the scanner's result code and intent back to the depot, as the
            // result for the scanner's intent. That is how waybill i reaches row i.
            shadowOf(depot).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
            mHost.step();
            ((CompoundButton) row.findViewById(R.id.holder_checkbox)).setChecked(true);
        }
        // Both paid rows now carry a waybill and are checked, and the bottom button ships them
        // together.
        paidPage.findViewById(R.id.bt_bottom).performClick();
        long end = System.currentTimeMillis() + 5000;
        while (!"发货成功".equals(mHost.lastToast()) && System.currentTimeMillis() < end) {
            mHost.step();
        }
        assertEquals("发货成功", mHost.lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(depot).getResultCode());
        // Even i (paid online) must end with orderStatus2 2, the carrier, and waybill i / 2, so i
        // = 2 gets the second waybill. Orders paid on delivery stay at 1.
        for (int i = 0; i < 4; i++) {
            JsonObject o = sServers.store().find("orders", "orderId", String.valueOf(7000000 + i));
            assertEquals(i % 2 == 0 ? 2 : 1, o.get("orderStatus2").getAsInt());
            if (i % 2 == 0) {
                assertEquals(waybills[i / 2], o.get("waybill").getAsString());
                assertEquals("EMS", o.get("carrier").getAsString());
            }
        }
    }

    @Test
    public void staffManagementListsTheShopsWaitersByGroup() {
        FragmentActivityMain main = workspace();
        ActivityWaiterManage staff = tile(main, "接待管理", ActivityWaiterManage.class);
        String shown = until(staff.findViewById(R.id.listview), "Bob");
        // The list must show the group and two of its waiters, and not a name the shop's groups do
        // not list.
        assertTrue(shown, shown.contains("Pre-sales") && shown.contains("Alice") && !shown.contains("Carol"));
    }

    /** cust2 writes to waiter1 through the chat server (the stand-in keeps the message). */
    static void customerWrites() throws Exception {
        // The non-null result of nextOf for the sent message is asserted, so the test stops if the
        // server gives nothing within five seconds. try-with-resources closes the client.
        try (ChatClient cust = new ChatClient(sServers.tcpPort())) {
            cust.auth("cust2", "cust2345", "im.customer", "chat");
            assertNotNull(cust.nextOf(cust.sendText("waiter1", "android", "is the mug blue?"), 5000));
        }
    }

    /** The view of the goods screen's page of the class. */
    static View page(ActivityRecommend2 goods, Class<?> page) {
        // Returns the view of the first fragment of the class in the goods screen's fragment
        // manager. It returns null when that page is not added.
        for (android.support.v4.app.Fragment f : goods.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void goodsAreRecommendedFromTheSearchAndByTheirHeart() {
        FragmentActivityMain main = workspace();
        ActivityRecommend2 goods = tile(main, "推荐商品", ActivityRecommend2.class);
        // rb_right shows the page of site goods, GoodsJDFragment, where the search runs.
        goods.findViewById(R.id.rb_right).performClick();
        mHost.step();
        View site = page(goods, GoodsJDFragment.class);
        EditText search = (EditText) site.findViewById(R.id.search);
        search.setText("teapot");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView rows = (ListView) site.findViewById(R.id.list);
        until(rows, "Green teapot");
        // the site search hides its heart: the product is recommended through the call the heart makes
        goods.addRecommendProduct((Product) rows.getAdapter().getItem(0));
        long end = System.currentTimeMillis() + 5000;
        // The wait ends once shop 1001's recommended list holds two ids. The last toast is the
        // assertion message, so a failure shows what the screen said.
        while (sServers.store().object("recommended").getAsJsonArray("1001").size() < 2 && System.currentTimeMillis() < end) {
            mHost.step();
        }
        assertEquals(mHost.lastToast(), "[100001,100003]", sServers.store().object("recommended").get("1001").toString());
        goods.finish();
        mHost.step();
        // A fresh goods screen loads the recommended page from the server, so the new good shows
        // there.
        goods = tile(main, "推荐商品", ActivityRecommend2.class);
        View recommended = page(goods, GoodsPOPRmdFragment.class);
        String shown = until(recommended, "Green teapot");
        assertTrue(shown, shown.contains("Blue mug") && !shown.contains("Red kettle"));
        // a search of the recommended goods finds those whose name matches, or none
        search(recommended, "teapot");
        // Searching "teapot" must drop the mug from the recommended page and keep the teapot.
        shown = until(recommended, "Blue mug", false);
        assertTrue(shown, shown.contains("Green teapot") && !shown.contains("Blue mug"));
        search(recommended, "kettle");
        until(recommended, "Green teapot", false);
        // A search that matches none of the recommended goods shows goods_empty.
        assertEquals(View.VISIBLE, recommended.findViewById(R.id.goods_empty).getVisibility());
        ((EditText) recommended.findViewById(R.id.search)).setText("");
        // a heart on a shop good recommends it, on the recommended page it stops recommending it
        goods.findViewById(R.id.rb_middle).performClick();
        // rb_middle shows the shop page. A heart there appends 100002 to the end of the list.
        until(page(goods, GoodsPOPFragment.class), "Red kettle");
        heart(page(goods, GoodsPOPFragment.class), "Red kettle");
        assertTrue(until(recommended, "Red kettle").contains("Red kettle"));
        assertEquals("[100001,100003,100002]", sServers.store().object("recommended").get("1001").toString());
        // A heart on the recommended page removes the good from that page and from the store's
        // list, back to two ids.
        heart(recommended, "Red kettle");
        end = System.currentTimeMillis() + 5000;
        while (StartHost.texts(recommended).contains("Red kettle") && System.currentTimeMillis() < end) {
            mHost.step();
        }
        assertEquals("[100001,100003]", sServers.store().object("recommended").get("1001").toString());
        assertTrue(!StartHost.texts(recommended).contains("Red kettle"));
        // a good recommended before the screen opened has a full heart in the shop's list and its search
        View shop = page(goods, GoodsPOPFragment.class);
        // The teapot was recommended before this screen opened, so its heart is filled in the
        // shop's list and again in that list's search results. Tapping it removes the teapot,
        // leaving only 100001.
        assertEquals(R.drawable.icon_heart_fill, heartOf(shop, "Green teapot"));
        search(shop, "teapot");
        until(shop, "Blue mug", false);
        assertEquals(R.drawable.icon_heart_fill, heartOf(shop, "Green teapot"));
        heart(shop, "Green teapot");
        shown = until(recommended, "Green teapot", false);
        assertTrue(shown, !shown.contains("Green teapot"));
        assertEquals(R.drawable.icon_heart_stroke, heartOf(shop, "Green teapot"));
        assertEquals("[100001]", sServers.store().object("recommended").get("1001").toString());
    }

    @Test
    public void aTapOnTheEmptyRecommendedPageLoadsItAgain() {
        ActivityRecommend2 goods = tile(workspace(), "推荐商品", ActivityRecommend2.class);
        View recommended = page(goods, GoodsPOPRmdFragment.class);
        until(recommended, "Blue mug");
        search(recommended, "kettle");
        until(recommended, "Blue mug", false);
        View empty = recommended.findViewById(R.id.goods_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // meanwhile the kettle is recommended at the stand-in (as from the waiter's PC)
        JsonArray shop = sServers.store().object("recommended").getAsJsonArray("1001");
        // The id is added under the store's lock and removed in finally, so later tests see the
        // list as it was. JsonArray.remove with a JsonPrimitive removes the first element equal to
        // it.
        synchronized (sServers.store()) {
            shop.add(100002);
        }
        try {
            // Clicking the empty view must load the page again and pick up 100002, added after the
            // first load.
            empty.performClick();
            assertTrue(until(recommended, "Red kettle").contains("Red kettle"));
        } finally {
            synchronized (sServers.store()) {
                shop.remove(new com.google.gson.JsonPrimitive(100002));
            }
        }
    }

    /** Searches the page for the words. */
    private static void search(View page, String words) {
        // The text is set, then the field's IME search action is fired, as the search key of the
        // keyboard would.
        EditText search = (EditText) page.findViewById(R.id.search);
        search.setText(words);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The heart of the good's row on the page. */
    private static ImageView heartView(View page, String name) {
        // The climb starts at the good's name and goes up to the nearest ancestor holding an
        // icon_setting view. That view is the heart of the row.
        View row = textView(page, name);
        while (row.findViewById(R.id.icon_setting) == null) {
            row = (View) row.getParent();
        }
        return (ImageView) row.findViewById(R.id.icon_setting);
    }

    /** Taps the heart of the good's row on the page. */
    private static void heart(View page, String name) {
        heartView(page, name).performClick();
    }

    /** The drawable the heart of the good's row shows. */
    private static int heartOf(View page, String name) {
        // The drawable is matched by the resource id it was created from, so filled and empty
        // hearts can be told apart.
        return shadowOf(heartView(page, name).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aWaitersMostServedIsSavedAndReadBack() {
        FragmentActivityMain main = workspace();
        ActivityWaiterManage staff = tile(main, "接待管理", ActivityWaiterManage.class);
        until(staff.findViewById(R.id.listview), "Alice");
        // The climb from the waiter's name reaches the row that holds its add button.
        View alice = textView(staff.findViewById(R.id.listview), "Alice");
        while (alice.findViewById(R.id.add) == null) {
            alice = (View) alice.getParent();
        }
        alice.findViewById(R.id.add).performClick();
        staff.findViewById(R.id.save).performClick();
        long end = System.currentTimeMillis() + 5000;
        // maxServe starts at 5. One add and a save must make it 6 in the store, and the wait ends
        // when it leaves 5.
        while (sServers.store().staff("waiter1").get("maxServe").getAsInt() == 5 && System.currentTimeMillis() < end) {
            mHost.step();
        }
        assertEquals(6, sServers.store().staff("waiter1").get("maxServe").getAsInt());
        staff.finish();
        mHost.step();
        staff = tile(main, "接待管理", ActivityWaiterManage.class);
        String shown = until(staff.findViewById(R.id.listview), "[6]");
        // The shares agree with 6 and 5 out of their total of 11: 6/11 is 54.55% and 5/11 is
        // 45.45%.
        assertTrue(shown, shown.contains("Pre-sales | Alice | 54.55% | [6] | Bob | 45.45% | [5]"));
        // Puts maxServe back to 5 for later tests. An assertion failing above skips this line.
        sServers.store().staff("waiter1").addProperty("maxServe", 5);
    }

    @Test
    public void customerManagementListsWhoWroteToTheShopToday() throws Exception {
        customerWrites();
        FragmentActivityMain main = workspace();
        ActivityCustomerManage customers = tile(main, "顾客管理", ActivityCustomerManage.class);
        assertTrue(until(customers.findViewById(R.id.list), "cust2").contains("waiter1"));
    }

    /** The day that many days back, at 10:00, as the stand-in keeps times. */
    static String daysBack(int days) {
        // days * 86400000L is computed as a long, so large day counts do not overflow an int. The
        // time of day is fixed text in the pattern, so every result is at 10:00. For example, days
        // = 2 gives the date two days before now.
        return new SimpleDateFormat("yyyy-MM-dd 10:00:00").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /**
     * The extra shadow from StartHost applies to this test only.
     */
    @Test
    @Config(shadows = StartHost.ShadowFrameworkViewAnimator.class)
    public void staffPerformanceAndTheShopSurveyShowTheStandInsFigures() throws Exception {
        // two days back cust1 and cust2 write and waiter1 answers cust2; yesterday cust1 writes and is answered
        try (ChatClient w = new ChatClient(sServers.tcpPort()); ChatClient c1 = new ChatClient(sServers.tcpPort());
             ChatClient c2 = new ChatClient(sServers.tcpPort())) {
            // Messages 0 to 2 are dated two days back and 3 and 4 one day back. Each is re-dated
            // by setting datetime on the stored message found through its mid.
            w.auth("waiter1", "pass1234", "android", "chat");
            c1.auth("cust1", "cust1234", "im.customer", "chat");
            c2.auth("cust2", "cust2345", "im.customer", "chat");
            ChatClient[] from = {c1, c2, w, c1, w};
            String[] to = {"waiter1", "waiter1", "cust2", "waiter1", "cust1"};
            for (int i = 0; i < 5; i++) {
                // The reply to each sent message carries the mid under which the store keeps it.
                String mid = from[i].nextOf(from[i].sendText(to[i], null, "hello"), 5000).getAsJsonObject("body").get("mid").getAsString();
                sServers.store().find("messages", "mid", mid).addProperty("datetime", daysBack(i < 3 ? 2 : 1));
            }
        }
        // customerWrites adds today's only consult, and it has no answer.
        customerWrites();
        todaysOrders(2);
        // Both orders are re-dated to yesterday, so today has none.
        for (int i = 0; i < 2; i++) {
            sServers.store().find("orders", "orderId", String.valueOf(7000000 + i)).addProperty("createTime", daysBack(1));
        }
        FragmentActivityMain main = workspace();
        ActivityWaiterOverview staff = tile(main, "客服绩效", ActivityWaiterOverview.class);
        // the day's consults, served, orders, response, order and satisfied rates: today, then two steps back
        String[] figures = {"1 | 0 | 0 | 0% | 0% | --", "1 | 1 | 2 | 100% | 100% | --", "2 | 1 | 0 | 50% | 0% | --"};
        for (int i = 0; i < 3; i++) {
            // From the second round on, prevDay steps back one day, matching daysBack(i).
            if (i > 0) {
                staff.findViewById(R.id.prevDay).performClick();
            }
            String day = "前一天 | " + daysBack(i).substring(0, 10) + " | 全部客服 | " + figures[i] + " | ";
            String shown = until(staff.getWindow().getDecorView(), day);
            assertTrue(shown, shown.contains(day));
        }
        staff.finish();
        mHost.step();
        // today shows the day before: two orders of cust1 at 29.90
        ActivitySurveyOverview survey = tile(main, "店铺概况", ActivitySurveyOverview.class);
        // 59.8 is yesterday's two orders of 29.90 each.
        String shown = until(survey.getWindow().getDecorView(), "59.8");
        assertTrue(shown, shown.contains("59.8 | 成交金额 | 2 | 订单数 | 1 | 下单人数"));
    }

    @Test
    public void staffFiguresListEachGroupWithItsOwnWaiters() {
        // A second group holding only waiter2 is added under the store's lock and removed in
        // finally.
        JsonObject night = new JsonObject();
        night.addProperty("id", 13);
        night.addProperty("name", "Night");
        night.addProperty("venderId", "1001");
        JsonArray members = new JsonArray();
        members.add("waiter2");
        night.add("members", members);
        synchronized (sServers.store()) {
            sServers.store().array("groups").add(night);
        }
        try {
            ActivityWaiterOverview staff = tile(workspace(), "客服绩效", ActivityWaiterOverview.class);
            SpinnerAdapter groups = ((Spinner) staff.findViewById(R.id.group)).getAdapter();
            long end = System.currentTimeMillis() + 5000;
            while (groups.getCount() < 2 && System.currentTimeMillis() < end) {
                mHost.step();
            }
            StringBuilder rows = new StringBuilder();
            // Item 0 is skipped. From index 1 each item's pin is appended, and the expected string
            // shows every group's entry followed by its members, with waiter2 under both groups.
            for (int i = 1; i < groups.getCount(); i++) {
                rows.append(((IepWaiter) groups.getItem(i)).pin).append(' ');
            }
            assertEquals("Pre-sales waiter1 waiter2 Night waiter2 ", rows.toString());
        } finally {
            synchronized (sServers.store()) {
                sServers.store().array("groups").remove(night);
            }
        }
    }

    @Test
    public void theStatusMenuSwitchesThePresenceAtTheChatServer() {
        FragmentActivityMain main = workspace();
        // Menu item i, label i and presence value i go together. Each round checks both the chat
        // server's presence and the label.
        int[] items = {R.id.layout_main_action_overflow_item_leave, R.id.layout_main_action_overflow_item_hangup,
                R.id.layout_main_action_overflow_item_online};
        String[] labels = {"离开", "挂起", "在线"};
        int[] presence = {6, 3, 1};
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.onlineState).performClick();
            // The status menu is a popup window, taken as the latest one Robolectric's application
            // shadow has seen.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(items[i]).performClick();
            long end = System.currentTimeMillis() + 5000;
            while (sServers.chat().presenceOf("waiter1") != presence[i] && System.currentTimeMillis() < end) {
                mHost.step();
            }
            assertEquals(presence[i], sServers.chat().presenceOf("waiter1"));
            assertEquals(labels[i], ((TextView) main.findViewById(R.id.onlineState)).getText().toString());
        }
    }

    @Test
    public void theWorkspaceLoadedShowsThePresenceTheChatServerHolds() throws Exception {
        FragmentActivityMain main = workspace();
        String[] presence = {"dnd", "away"};
        String[] labels = {"挂起", "离开"};
        for (int i = 0; i < 2; i++) {
            // the waiter's PC client (it leaves the phone signed in) comes in with another presence
            try (ChatClient pc = new ChatClient(sServers.tcpPort())) {
                // A second login of waiter1 from another client sets the presence to dnd, then to
                // away. The client stays open while the recreated screen is checked.
                pc.auth("waiter1", "pass1234", "android", presence[i], "stub_pc");
                // the host's part: the main screen is made again (as on a turn of the phone), its workspace loads
                main.recreate();
                mHost.step();
                // recreate makes a new activity, so main is taken again from the top of the host.
                main = (FragmentActivityMain) mHost.top();
                assertEquals(labels[i], until(main.findViewById(R.id.onlineState), labels[i]));
            }
        }
    }

    /** The shop-data dashboard: the signed-in main screen's tab 1. */
    private DDPOPDataSnapShotFragment dashboard() {
        // Selects TAB_POPDATA and returns the first DDPOPDataSnapShotFragment found, or null if
        // none is attached.
        FragmentActivityMain main = workspace();
        main.selectTab(FragmentActivityMain.TAB_POPDATA);
        mHost.step();
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DDPOPDataSnapShotFragment) {
                return (DDPOPDataSnapShotFragment) f;
            }
        }
        return null;
    }

    /** Each KPI of the dashboard as group/child: label=value ... */
    static String kpis(RecyclerView groups) {
        // Each line starts with a newline, so a line is ended by the next one's "\n". The contains
        // checks rely on that to match a whole line.
        StringBuilder sb = new StringBuilder();
        for (DDBaseData g : ((DDBaseRecyclerViewAdapter) groups.getAdapter()).getData()) {
            for (DDBaseData c : ((DDBaseGroupData) g).children) {
                sb.append("\n").append(g.title).append('/').append(c.title).append(':');
                for (DDCircleViewProgressItem k : ((VHOPOPDataChildKeys) c).progressItemList) {
                    sb.append(' ').append(k.title).append('=').append(k.desc);
                }
            }
        }
        return sb.toString();
    }

    @Test
    public void theShopDataDashboardShowsTheStandInsFigures() {
        // Two orders of 29.90 from the same customer should give 59.80, 2 orders and 1 buyer for
        // today.
        todaysOrders(2);
        DDPOPDataSnapShotFragment dash = dashboard();
        RecyclerView groups = (RecyclerView) dash.getView().findViewById(R.id.recycler_view);
        long end = System.currentTimeMillis() + 5000;
        while (!kpis(groups).contains("59.80") && System.currentTimeMillis() < end) {
            mHost.step();
        }
        String shown = kpis(groups);
        assertTrue(shown, shown.contains("金额/合计: 昨日=0.00 今日=59.80\n") && shown.contains("单量/移动端: 昨日=0 今日=2\n")
                && shown.contains("客单价/移动端下单人数: 昨日=0 今日=1"));
        // the counters: orders waiting to ship, refunds waiting
        assertTrue(until(dash.getView(), "2").startsWith("待处理订单 | 2 | 退款售后 | 1 | 商家后台"));
    }

    @Test
    public void theDepotCountAsksForTheOrdersWaitingToShip() {
        todaysOrders(2);
        workspace();
        // The request is run directly on the test thread after sign-in, and its answer is read
        // from mBaseData once run returns.
        TPOPDataDepot depot = new TPOPDataDepot();
        depot.run();
        // the stand-in's answer as the dashboard's counters read it: {"code":1,"result":"2"}
        String answer = String.valueOf(depot.mBaseData.body);
        // The body's string form must hold result=2, one for each order of todaysOrders, both in
        // WAIT_SELLER_STOCK_OUT.
        assertTrue(answer, answer.contains("result=2"));
    }

    @Test
    public void theServiceCountAsksForTheAfterSalesRequestsWaitingForAudit() {
        // Two WAIT requests of shop 1001 are added. tearDown empties services afterwards.
        synchronized (sServers.store()) {
            for (int i = 0; i < 2; i++) {
                sServers.store().array("services").add(new com.google.gson.JsonParser().parse("{\"venderId\":\"1001\",\"state\":\"WAIT\"}"));
            }
        }
        workspace();
        TPOPDataService service = new TPOPDataService();
        service.run();
        String answer = String.valueOf(service.mBaseData.body);
        assertTrue(answer, answer.contains("result=2"));
    }

    @Test
    public void theBackOfficeOpensWithATokenOfTheSignedInWaiter() {
        DDPOPDataSnapShotFragment dash = dashboard();
        mHost.step();
        // The third header opens the web screen with a token whose waiter the store records.
        dash.getView().findViewById(R.id.popdata_header_3).performClick();
        ActivityWeb web = mHost.until(ActivityWeb.class, 5000);
        assertNotNull(web);
        String url = web.getIntent().getStringExtra(ActivityWeb.EXTRA_URL);
        assertTrue(url, url.startsWith("http://jm.shop.example/mobile/home.html?token="));
        assertEquals("waiter1", sServers.store().object("jmTokens").get(url.substring(url.indexOf('=') + 1)).getAsString());
    }

    @Test
    public void theOrderOfPluginsSavedInTheManagerOutlivesTheNextListFromTheStandIn() {
        FragmentActivityMain main = workspace();
        until(main.findViewById(R.id.plugins), "店铺概况");
        main.findViewById(R.id.addPlugin).performClick();
        ActivityPluginManage manage = mHost.until(ActivityPluginManage.class, 5000);
        ViewGroup loaded = (ViewGroup) manage.findViewById(R.id.existPlugins);
        until(loaded, "店铺概况");
        manage.findViewById(R.id.edit).performClick();
        // the drag's outcome: the last plugin dropped in front
        View last = textView(loaded, "店铺概况");
        // The climb goes up to the direct child of the grid, so the whole tile moves to the front,
        // not only its label.
        while (last.getParent() != loaded) {
            last = (View) last.getParent();
        }
        loaded.removeView(last);
        loaded.addView(last, 0);
        manage.findViewById(R.id.save).performClick();
        // Five steps give the save time to finish before the manager is closed.
        for (int i = 0; i < 5; i++) {
            mHost.step();
        }
        String order = "店铺概况 | 订单管理 | 推荐商品 | 顾客管理 | 接待管理 | 客服绩效";
        // Each round closes the manager, resumes the main screen, and checks that its grid starts
        // with the saved order. It then reopens the manager, whose list fetched again from the
        // server must still start with that order.
        for (int round = 0; round < 2; round++) {
            manage.finish();
            mHost.step();
            // the host's part: the main screen, shown again, is resumed
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
            String shown = until(main.findViewById(R.id.plugins), order);
            assertTrue(shown, shown.startsWith(order));
            // the manager fetches the stand-in's list (in its own order) again
            main.findViewById(R.id.addPlugin).performClick();
            manage = mHost.until(ActivityPluginManage.class, 5000);
            for (int i = 0; i < 10; i++) {
                mHost.step();
            }
            shown = StartHost.texts(manage.findViewById(R.id.existPlugins));
            assertTrue(shown, shown.startsWith(order));
        }
    }

    @Test
    public void theOrderFilterKeepsTheRangeAndTheStatusesTicked() {
        todaysOrders(2);
        FragmentActivityMain main = workspace();
        DDOrdermanageActivity orders = tile(main, "订单管理", DDOrdermanageActivity.class);
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recycler_view);
        until(list, "7000001");
        // Each pick lists a range view's id name, then status id names, all resolved through
        // getIdentifier.
        String[][] picks = {
                // the last 30 days, waiting to ship: today's two, not the old one of 2024
                {"thisMonth", "status_waiting_depot"},
                // the last 30 days, complete: none (the complete one is of 2024)
                {"thisMonth", "status_complete"},
                // today, waiting to ship or complete
                {"thisDay", "status_waiting_depot", "status_complete"}};
        String[] shown = {"7000000 7000001", "", "7000000 7000001"};
        for (int i = 0; i < picks.length; i++) {
            orders.findViewById(R.id.filter).performClick();
            View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            pop.findViewById(R.id.tv_left).performClick();
            pop.findViewById(orders.getResources().getIdentifier(picks[i][0], "id", orders.getPackageName())).performClick();
            ((CompoundButton) pop.findViewById(R.id.status_waiting_depot)).setChecked(false);
            for (int j = 1; j < picks[i].length; j++) {
                ((CompoundButton) pop.findViewById(orders.getResources().getIdentifier(picks[i][j], "id", orders.getPackageName()))).setChecked(true);
            }
            pop.findViewById(R.id.tv_right).performClick();
            // the pick's answer closes the request dialog (the list may show the same orders before it)
            for (long end = System.currentTimeMillis() + 5000; (ShadowDialog.getLatestDialog().isShowing()
                    || !shown[i].equals(orderIds(list))) && System.currentTimeMillis() < end; ) {
                mHost.step();
            }
            // The message names the range and first status of the pick that failed.
            assertEquals(picks[i][0] + " " + picks[i][1], shown[i], orderIds(list));
        }
    }

    /** The tile of a plugin grid that shows the name. */
    static View tileIn(ViewGroup grid, String name) {
        // The climb goes from the visible view with the name up to the grid's direct child, which
        // is the whole tile.
        View v = textView(grid, name);
        while (v.getParent() != grid) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The host draws the view's frames for a second (Robolectric draws none), so its animation runs to the end. */
    private void frames(View v) {
        // Ten rounds of stepping and drawing onto one bitmap the size of the view. The view needs
        // a nonzero size for createBitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            mHost.step();
            v.draw(canvas);
        }
    }

    @Test
    public void aPluginRemovedInTheManagerMovesToItsOtherGridAndLeavesTheWorkspace() {
        FragmentActivityMain main = workspace();
        until(main.findViewById(R.id.plugins), "接待管理");
        main.findViewById(R.id.addPlugin).performClick();
        ActivityPluginManage manage = mHost.until(ActivityPluginManage.class, 5000);
        ViewGroup loaded = (ViewGroup) manage.findViewById(R.id.existPlugins);
        ViewGroup others = (ViewGroup) manage.findViewById(R.id.plugins);
        until(loaded, "接待管理");
        manage.findViewById(R.id.edit).performClick();
        // it flies from one grid to the other
        tileIn(loaded, "接待管理").findViewById(R.id.close).performClick();
        frames(manage.findViewById(R.id.animation));
        // The other grid now holds the plugin it offered before, followed by the removed one.
        assertEquals("JM工作台 | 接待管理", StartHost.texts(others));
        manage.findViewById(R.id.save).performClick();
        for (int i = 0; i < 5; i++) {
            mHost.step();
        }
        manage.finish();
        mHost.step();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        until(main.findViewById(R.id.plugins), "顾客管理 | 客服绩效");
        // The removed tile is gone, the others keep their order, and the add tile stays last.
        assertEquals("订单管理 | 推荐商品 | 顾客管理 | 客服绩效 | 店铺概况 | 帮助中心 | 添加", StartHost.texts(main.findViewById(R.id.plugins)));
    }

    @Test
    public void theOrderSentToTheBuyerFromItsDetailReachesThem() throws Exception {
        todaysOrders(1);
        // Name, phone and address are set on the stored order, so the detail shows them and sends
        // them.
        JsonObject order = sServers.store().find("orders", "orderId", "7000000");
        order.addProperty("nickname", "Li Si");
        order.addProperty("phone", "13900000001");
        order.addProperty("address", "Beijing, Road 1");
        FragmentActivityMain main = workspace();
        try (ChatClient buyer = new ChatClient(sServers.tcpPort())) {
            buyer.auth("cust1", "cust1234", "im.customer", "chat");
            ActivityOrderDetail detail = firstOrderDetail(main);
            detail.findViewById(R.id.sendCustomer).performClick();
            // the order's screens close; the chat with the buyer holds the order's details to send
            assertEquals(main, mHost.until(FragmentActivityMain.class, 5000));
            View chat = main.findViewById(R.id.div_fragment);
            assertEquals("cust1 | [Li Si 13900000001 Beijing, Road 1 在线支付]", StartHost.texts(chat));
            chat.findViewById(R.id.chatting_bar_send_ib).performClick();
            // The text the buyer receives must equal the order's details prefilled in the chat.
            assertEquals("Li Si 13900000001 Beijing, Road 1 在线支付", gets(buyer, "chat_message").getAsJsonObject("body").get("content").getAsString());
        }
    }

    @Test
    public void twoGoodsPickedInTheDetailReachTheBuyerByName() throws Exception {
        todaysOrders(1);
        // A second product is appended, so the order has two goods to pick.
        sServers.store().find("orders", "orderId", "7000000").getAsJsonArray("products")
                .add(new com.google.gson.JsonParser().parse("{\"id\":100002,\"name\":\"Red plate\",\"num\":1,\"price\":\"9.90\"}"));
        FragmentActivityMain main = workspace();
        try (ChatClient buyer = new ChatClient(sServers.tcpPort())) {
            buyer.auth("cust1", "cust1234", "im.customer", "chat");
            ActivityOrderDetail detail = firstOrderDetail(main);
            View page = detail.getWindow().getDecorView();
            until(page, "Red plate");
            // 标记拣货: the first good starts picked, the second is picked by its row, then 保存 opens the chat
            clickable(page, "标记拣货").performClick();
            ListView goods = (ListView) detail.findViewById(R.id.list);
            View row = textView(goods, "Red plate");
            while (row.getParent() != goods) {
                row = (View) row.getParent();
            }
            // performItemClick is given the row and its position, as a tap on the row would be.
            goods.performItemClick(row, goods.getPositionForView(row), 0);
            clickable(page, "保存").performClick();
            assertEquals(main, mHost.until(FragmentActivityMain.class, 5000));
            main.findViewById(R.id.div_fragment).findViewById(R.id.chatting_bar_send_ib).performClick();
            // The message is a heading line, then the names of the picked goods separated by a
            // blank line.
            assertEquals("请确认您所购买的商品信息是否正确：\nBlue mug\n\nRed plate", gets(buyer, "chat_message").getAsJsonObject("body").get("content").getAsString());
        }
    }

    /** The detail of order 7000000, opened from its row in 订单管理 of the workspace. */
    private ActivityOrderDetail firstOrderDetail(FragmentActivityMain main) {
        // Expects 7000000 as the first row, which holds when todaysOrders(1) made the only order
        // of today.
        DDOrdermanageActivity orders = tile(main, "订单管理", DDOrdermanageActivity.class);
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recycler_view);
        until(list, "7000000");
        list.getChildAt(0).findViewById(R.id.holder_main).performClick();
        ActivityOrderDetail detail = mHost.until(ActivityOrderDetail.class, 5000);
        until(detail.getWindow().getDecorView(), "7000000");
        return detail;
    }

    @Test
    public void theSenderPanelOfJdShippingShowsAndEditsTheSender() {
        DDOrderDepotActivity depot = batchShipping(1);
        depot.findViewById(R.id.div_top).performClick();
        ((DrawerLayout) depot.findViewById(R.id.div_drawer)).openDrawer(Gravity.RIGHT, false);
        View drawer = depot.findViewById(R.id.div_fragment);
        until(drawer, "京东快递");
        // With no sender saved, picking this carrier opens the logistics settings filled with the
        // shop's default address.
        clickable(drawer, "京东快递").performClick();
        // no sender yet: the settings open with the shop's default address, saved as it is
        DDLogisticsSettingActivity settings = mHost.until(DDLogisticsSettingActivity.class, 5000);
        until(settings.findViewById(R.id.div_center), "Alice");
        settings.findViewById(R.id.bt_bottom).performClick();
        assertEquals(depot, mHost.until(DDOrderDepotActivity.class, 5000));
        // Saving unchanged brings back the depot, whose sender line shows the default name, phone
        // and address.
        assertEquals("Alice | 13800000001 | Beijing, Warehouse Road 8", StartHost.texts(depot.findViewById(R.id.div_center)));

        depot.findViewById(R.id.div_center).performClick();
        settings = mHost.until(DDLogisticsSettingActivity.class, 5000);
        assertNotNull(settings);
        List<EditText> inputs = ViewUtils.getViewGoupAtId(settings.findViewById(R.id.div_center), R.id.input);
        // An empty first input is refused with a toast, and the settings stay on top.
        inputs.get(0).setText("");
        settings.findViewById(R.id.bt_bottom).performClick();
        mHost.step();
        assertEquals("请填写发货人", mHost.lastToast());
        assertEquals(settings, mHost.top());
        // A name given in the first input is saved, and the sender line shows it while the phone
        // and address stay as they were.
        inputs.get(0).setText("Wang Wu");
        settings.findViewById(R.id.bt_bottom).performClick();
        assertEquals(depot, mHost.until(DDOrderDepotActivity.class, 5000));
        assertEquals("Wang Wu | 13800000001 | Beijing, Warehouse Road 8", StartHost.texts(depot.findViewById(R.id.div_center)));
    }

    @Test
    public void theCarrierDrawerOfBatchShippingWorksAfterTheScreenIsMadeAgain() {
        DDOrderDepotActivity depot = batchShipping(1);
        depot.findViewById(R.id.div_top).performClick();
        DrawerLayout drawers = (DrawerLayout) depot.findViewById(R.id.div_drawer);
        drawers.openDrawer(Gravity.RIGHT, false);
        until(depot.findViewById(R.id.div_fragment), "EMS");
        drawers.closeDrawer(Gravity.RIGHT, false);
        // the host's part: the screen is made again (as on a turn of the phone), with its carrier list
        depot.recreate();
        mHost.step();
        pickEms((DDOrderDepotActivity) mHost.top());
    }

    /** Opens the batch shipping's carrier drawer and picks EMS, which the carrier line then shows. */
    private void pickEms(DDOrderDepotActivity depot) {
        // div_top opens the carrier choice. The drawer is opened without animation, the carrier's
        // clickable view is clicked, and div_top then shows the carrier's name.
        depot.findViewById(R.id.div_top).performClick();
        // Robolectric draws no frames: the drawer's slide is ended at once
        ((DrawerLayout) depot.findViewById(R.id.div_drawer)).openDrawer(Gravity.RIGHT, false);
        View drawer = depot.findViewById(R.id.div_fragment);
        until(drawer, "EMS");
        clickable(drawer, "EMS").performClick();
        mHost.step();
        assertEquals("EMS", ((TextView) depot.findViewById(R.id.div_top)).getText().toString());
    }
}
