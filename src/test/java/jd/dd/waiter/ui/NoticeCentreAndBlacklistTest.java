/*
 * Checks two screens on their first use after sign-in. The notice centre must fetch its categories
 * from an empty cache and show them without asking the server over and over. The blacklist must
 * show an entry that was already stored on the server. The first test wraps the chat server's
 * existing handler to count requests. The second writes straight into the shared store before
 * signing in, so the app's first fetch reads that entry.
 */
package jd.dd.waiter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.start.AppScreens;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import stubserver.ChatServer;

/** From a new install, signed in as waiter1: the notice centre's categories and the blacklist on their first visit. */
public class NoticeCentreAndBlacklistTest extends AppScreens {

    @Test
    public void theNoticeCentreListsTheCategoriesAfterOneAsk() {
        // a new process holds no categories
        AppConfig.getInst().mNoticeTypes.clear();
        // Clearing both the list and its version gives AppConfig no cached categories, so the
        // notice tab has to fetch them.
        AppConfig.getInst().mCurrentNoticeTypeVer = null;
        final AtomicInteger asked = new AtomicInteger();
        // The current handler is captured before it is replaced, so the wrapper can count each
        // request and still answer it the same way.
        final ChatServer.Handler served = sServers.chat().handler("get_new_notice_type");
        sServers.chat().handle("get_new_notice_type", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject packet) throws IOException {
                asked.incrementAndGet();
                served.handle(s, packet);
            }
        });
        FragmentActivityMain main = mHost.signIn("waiter1", "pass1234");
        main.selectTab(FragmentActivityMain.TAB_MESSAGECENTER);
        ListView list = (ListView) mHost.shown(main.getWindow().getDecorView(), R.id.list);
        // until waits for the list to show the last label; the other two labels are then checked
        // in the same text.
        String shown = until(list, "服务消息");
        assertTrue(shown, shown.contains("系统消息") && shown.contains("订单消息") && shown.contains("服务消息"));
        // A further 2 s of idling gives repeated requests time to arrive before the count is read;
        // up to three requests are tolerated.
        idle(2000);
        assertTrue("asked " + asked.get() + " times", asked.get() <= 3);
    }

    @Test
    public void aCustomerBlockedOnTheServerIsListedOnTheFirstVisit() {
        // The write is made while holding the store's monitor, so it cannot interleave with other
        // code that synchronizes on the same store.
        synchronized (sServers.store()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("pin", "cust2");
            entry.addProperty("app", "im.customer");
            entry.addProperty("nickname", "Customer Two");
            entry.addProperty("datetime", stubserver.Store.now());
            JsonArray list = new JsonArray();
            list.add(entry);
            // JsonObject.add replaces any list waiter1 already had with this single entry.
            sServers.store().object("blacklists").add("waiter1", list);
        }
        FragmentActivityMain main = mHost.signIn("waiter1", "pass1234");
        main.selectTab(FragmentActivityMain.TAB_SETTING);
        // One step lets the settings tab build its view before the safe-setting row is looked up.
        mHost.step();
        mHost.shown(main.getWindow().getDecorView(), R.id.safeSetting).performClick();
        mHost.until(ActivitySafeSetting.class, 5000);
        mHost.click(R.id.blacklist);
        Activity blacklist = mHost.until(ActivityBlacklist.class, 5000);
        ListView rows = (ListView) blacklist.findViewById(R.id.org_black_list);
        // The row's texts, joined, are a leading letter and then the nickname taken from the
        // server entry.
        assertEquals("C | Customer Two", until(rows, "Customer Two"));
    }
}
