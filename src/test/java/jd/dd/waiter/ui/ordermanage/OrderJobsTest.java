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
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.lockscreen.pattern.CreateGesturePasswordActivity;
import jd.dd.waiter.start.StartHost;
import jd.dd.waiter.ui.ActivityOrderDetail;
import jd.dd.waiter.ui.ActivitySignIn;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import stubserver.StubServers;

/** The order jobs from the workspace against the stand-in servers: list, detail memo, shipping. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = StartHost.ShadowNullTextToast.class)
public class OrderJobsTest {
    private static StubServers sServers;
    private StartHost mHost;

    @BeforeClass
    public static void servers() throws Exception {
        sServers = StartHost.servers();
    }

    @AfterClass
    public static void stopServers() {
        sServers.stop();
    }

    @Before
    public void setUp() {
        mHost = new StartHost(System.out);
    }

    @After
    public void tearDown() {
        mHost.stop();
        DbHelper.clear();
        ServiceManager.clear();
        MyInfo.mMy = null;
        MyInfo.mConfig = null;
    }

    /** Today's orders of the shop at the stand-in: n, ids 7000000+i, the odd ones paid on delivery. */
    static void todaysOrders(int n) {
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
        mHost.type(R.id.etPin, "waiter1");
        mHost.type(R.id.etPwd, "pass1234");
        mHost.click(R.id.button_login);
        assertNotNull(mHost.until(CreateGesturePasswordActivity.class, 15000));
        mHost.draw(R.id.content, "03678");
        mHost.click(R.id.bt_right);
        mHost.draw(R.id.content, "03678");
        mHost.click(R.id.bt_right);
        FragmentActivityMain main = mHost.until(FragmentActivityMain.class, 10000);
        assertNotNull(main);
        main.selectTab(2);
        mHost.step();
        return main;
    }

    /** Clicks the workspace tile with the name and waits for the screen it opens. */
    private <T extends Activity> T tile(FragmentActivityMain main, String name, Class<T> screen) {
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

    /** Steps the host until the text shows under the view (or the time is up); the texts shown. */
    private String until(View root, String text) {
        long end = System.currentTimeMillis() + 5000;
        while (!StartHost.texts(root).contains(text) && System.currentTimeMillis() < end) {
            mHost.step();
        }
        return StartHost.texts(root);
    }

    @Test
    public void orderManagementPagesItsListAndTheDetailKeepsTheMemo() {
        todaysOrders(12);
        FragmentActivityMain main = workspace();
        DDOrdermanageActivity orders = tile(main, "订单管理", DDOrdermanageActivity.class);
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recycler_view);
        assertTrue(until(list, "7000009").contains("7000000"));
        assertEquals(10, list.getAdapter().getItemCount());
        // pulled up at the end: the next page, then nothing more (the list stays)
        orders.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        until(list, "7000011");
        assertEquals(12, list.getAdapter().getItemCount());
        orders.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        for (int i = 0; i < 10; i++) {
            mHost.step();
        }
        assertEquals(12, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        mHost.step();
        list.getChildAt(0).findViewById(R.id.holder_main).performClick();
        ActivityOrderDetail detail = mHost.until(ActivityOrderDetail.class, 5000);
        assertNotNull(detail);
        until(detail.getWindow().getDecorView(), "7000000");
        detail.findViewById(R.id.remarkVender).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.layout_identifying_code_dialog_edit)).setText("Ship with the gift card");
        edit.findViewById(R.id.layout_identifying_code_dialog_ok_btn).performClick();
        until(detail.findViewById(R.id.remarkVender), "Ship with the gift card");
        assertEquals("Ship with the gift card", sServers.store().find("orders", "orderId", "7000000").get("venderRemark").getAsString());
        detail.finish();
        mHost.step();
        list.getChildAt(0).findViewById(R.id.holder_main).performClick();
        ActivityOrderDetail again = mHost.until(ActivityOrderDetail.class, 5000);
        assertTrue(again != detail);
        assertEquals("Ship with the gift card", ((TextView) again.findViewById(R.id.remarkVender)).getText().toString());
    }
}
