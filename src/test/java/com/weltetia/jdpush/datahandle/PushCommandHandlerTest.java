/*
 * Feeds command codes and JSON bodies to PushCommandHandler.dispatchCommand and checks two
 * results. One is the broadcasts sent to the app, read from Robolectric's list of sent broadcast
 * intents. The other is the rows written to the SDK's app-info and message stores. setUp nulls
 * both stores' singletons and ClientState's, unregisters the event handler and gives the package
 * app-id meta-data 1001 before SdkInitializer.init. So every test starts from a fresh init for app
 * 1001. lastBroadcast is read against a count taken before the dispatch, so it is null when
 * nothing new was sent.
 */
package com.weltetia.jdpush.datahandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import com.weltetia.jdpush.JDPushConstants;
import com.weltetia.jdpush.core.ClientState;
import com.weltetia.jdpush.db.AppInfoDbUtil;
import com.weltetia.jdpush.db.JDPushMsgDbUtil;
import com.weltetia.jdpush.entity.db.AppInfo;
import com.weltetia.jdpush.entity.db.JDPushMsg;
import com.weltetia.jdpush.util.CommonUtil2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = jd.dd.waiter.TestApp.class)
public class PushCommandHandlerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Nulling the cached singletons makes the next getInstance build them again for this
        // test's application, instead of reusing ones from an earlier test.
        ReflectionHelpers.setStaticField(AppInfoDbUtil.class, "mAppInfoDbUtil", null);
        ReflectionHelpers.setStaticField(JDPushMsgDbUtil.class, "mJDPushMsgDbUtil", null);
        ReflectionHelpers.setStaticField(ClientState.class, "instance", null);
        JDPushEventHandler.getInstance().unregister();
        Bundle meta = new Bundle();
        meta.putString(CommonUtil2.META_APPID, "1001");
        // The meta-data is written into the shadow package info before init, which is where the
        // app id 1001 is read from.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        SdkInitializer.init(app);
    }

    /**
     * Returns the newest broadcast only if one was sent after the given count, else null.
     */
    private Intent lastBroadcast(int sentBefore) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.size() > sentBefore ? sent.get(sent.size() - 1) : null;
    }

    private int sent() {
        return shadowOf(app).getBroadcastIntents().size();
    }

    private static int type(Intent i) {
        return i.getIntExtra(JDPushConstants.BCExtraKey.BC_APP_ACTION_TYPE, -1);
    }

    @Test
    public void tokenLoginAndResultRepliesUpdateTheAppAndTellIt() {
        int n = sent();
        // A nonzero STATUS on the token reply sends nothing to the app.
        PushCommandHandler.dispatchCommand(app, (short) 2001, "{\"STATUS\":3,\"DEVTOKEN\":\"bad\"}");
        assertNull(lastBroadcast(n));
        PushCommandHandler.dispatchCommand(app, (short) 2001, "{\"STATUS\":0,\"DEVTOKEN\":\"dt1\"}");
        Intent made = lastBroadcast(n);
        assertEquals(JDPushConstants.ActionRecMsgType.ACTION_TYPE_MAKE_DT, type(made));
        assertEquals("dt1", made.getStringExtra(JDPushConstants.BCExtraKey.BC_APP_ACTION_MSG));
        AppInfo stored = AppInfoDbUtil.getInstance(app).findAppByAppid("1001");
        assertEquals("dt1", stored.getDeviceToken());
        // Storing a new token leaves the update status at "1" until the next reply.
        assertEquals("1", stored.getUpdateStatus());

        // Code 2003 with STATUS 0 sets the update status back to "0" and writes the OS version and
        // the update time.
        PushCommandHandler.dispatchCommand(app, (short) 2003, "{\"STATUS\":0}");
        stored = AppInfoDbUtil.getInstance(app).findAppByAppid("1001");
        assertEquals("0", stored.getUpdateStatus());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), stored.getVersion_os());
        assertNotNull(stored.getUpdateTime());

        // Reply codes and the action types they must broadcast are paired by index: 2013 gives 0,
        // 2015 gives 1, 2017 gives 3 and 2021 gives 4. Each also carries model 0 and message "0".
        short[] replies = {2013, 2015, 2017, 2021};
        int[] types = {0, 1, 3, 4};
        for (int i = 0; i < replies.length; i++) {
            n = sent();
            PushCommandHandler.dispatchCommand(app, replies[i], "{\"STATUS\":0}");
            Intent result = lastBroadcast(n);
            assertEquals(types[i], type(result));
            assertEquals(0, result.getIntExtra(JDPushConstants.BCExtraKey.BC_APP_ACTION_MODLE, -1));
            assertEquals("0", result.getStringExtra(JDPushConstants.BCExtraKey.BC_APP_ACTION_MSG));
        }
        n = sent();
        // A failing STATUS on a known reply, and a code outside the set, each broadcast nothing.
        PushCommandHandler.dispatchCommand(app, (short) 2013, "{\"STATUS\":5}");
        PushCommandHandler.dispatchCommand(app, (short) 2012, "{\"STATUS\":0}");
        assertNull(lastBroadcast(n));
    }

    @Test
    public void messagesReachTheAppOnceAndOnlyForThisApp() {
        // MSG is itself a JSON string, so its quotes are escaped twice here.
        String msg = "{\"APPID\":1001,\"SETID\":7,\"MSGSEQ\":\"s1\",\"ECHO\":\"e\",\"MSGTYPE\":1,\"SERIAL_NO\":9,"
                + "\"MSG\":\"{\\\"TITLE\\\":\\\"T\\\"}\"}";
        int n = sent();
        PushCommandHandler.dispatchCommand(app, (short) 2018, msg);
        Intent arrived = lastBroadcast(n);
        assertEquals(JDPushConstants.ActionRecMsgType.ACTION_TYPE_RECEIVE_MSG, type(arrived));
        // The app gets only msgSeq and the raw msgBody string, not the other fields of the
        // command.
        assertEquals("{\"msgSeq\":\"s1\",\"msgBody\":\"{\\\"TITLE\\\":\\\"T\\\"}\"}",
                arrived.getStringExtra(JDPushConstants.BCExtraKey.BC_APP_ACTION_MSG));
        n = sent();
        // The same seq again is a repeat, and APPID 2002 is not this app: neither is broadcast,
        // and the foreign message is not stored.
        PushCommandHandler.dispatchCommand(app, (short) 2018, msg);
        PushCommandHandler.dispatchCommand(app, (short) 2018, msg.replace("1001", "2002").replace("s1", "s2"));
        assertNull(lastBroadcast(n));
        assertNull(JDPushMsgDbUtil.getInstance(app).findPushMsgByMsgSEQ("s2"));
        JDPushMsg stored = JDPushMsgDbUtil.getInstance(app).findPushMsgByMsgSEQ("s1");
        assertEquals("{\"TITLE\":\"T\"}", stored.getMsg());
        // The stored status and set id are strings, even though SETID came in as a number.
        assertEquals("0", stored.getStatus());
        assertEquals("7", stored.getSetId());
    }

    @Test
    public void messageStoreKeepsTheNewestFortyAndDropsRepeats() {
        JDPushMsgDbUtil db = JDPushMsgDbUtil.getInstance(app);
        // Stores 41 messages, m0 to m40; each is new, so checkRepeated returns false and keeps it.
        for (int i = 0; i <= 40; i++) {
            JDPushMsg m = new JDPushMsg();
            m.setMsgseq("m" + i);
            m.setMsg("body " + i);
            assertEquals(false, db.checkRepeated(m));
        }
        // Only the newest 40 stay, so the first one, m0, has been dropped.
        assertEquals(40, db.getJDPushMsgs().size());
        assertNull(db.findPushMsgByMsgSEQ("m0"));
        JDPushMsg again = new JDPushMsg();
        again.setMsgseq("m40");
        // A seq already stored is a repeat, and the stored body is left as it was.
        assertEquals(true, db.checkRepeated(again));
        assertEquals("body 40", db.findPushMsgByMsgSEQ("m40").getMsg());
    }

    @Test
    public void aStoreOfTheFirstVersionKeepsItsTokenThroughTheUpdate() {
        // the push store as the SDK's first version left it: app_info without the version columns
        app.deleteDatabase("jd_msg_push.db");
        // The old table is built by hand with user version 1, so opening the store through
        // AppInfoDbUtil takes its upgrade path.
        SQLiteDatabase v1 = app.openOrCreateDatabase("jd_msg_push.db", 0, null);
        v1.execSQL("CREATE TABLE app_info (id INTEGER PRIMARY KEY AUTOINCREMENT, app_id VARCHAR, host VARCHAR,"
                + " port VARCHAR, device_token VARCHAR, update_status VARCHAR, package_name VARCHAR,"
                + " create_time VARCHAR, update_time VARCHAR)");
        v1.execSQL("INSERT INTO app_info (app_id, device_token, update_status) VALUES ('1001', 'dt0', '1')");
        v1.setVersion(1);
        v1.close();
        // The singleton is reset again because setUp's init opened the store before this file
        // replaced it.
        ReflectionHelpers.setStaticField(AppInfoDbUtil.class, "mAppInfoDbUtil", null);
        int n = sent();
        // Init on the upgraded store must find the kept token dt0 and broadcast it to the app.
        SdkInitializer.init(app);
        Intent told = lastBroadcast(n);
        assertNotNull("the stored token is told to the app", told);
        assertEquals("dt0", told.getStringExtra(JDPushConstants.BCExtraKey.BC_APP_ACTION_MSG));
        // Code 2003 now writes the version columns the old table lacked, and the token survives
        // the upgrade.
        PushCommandHandler.dispatchCommand(app, (short) 2003, "{\"STATUS\":0}");
        AppInfo stored = AppInfoDbUtil.getInstance(app).findAppByAppid("1001");
        assertEquals("dt0", stored.getDeviceToken());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), stored.getVersion_os());
    }
}
