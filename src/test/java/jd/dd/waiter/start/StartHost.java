package jd.dd.waiter.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.jdma.JDMaInterface;
import com.weltetia.jdpush.JDPushService;
import com.weltetia.jdpush.connect.ConnectManager;
import com.weltetia.jdpush.core.ClientState;
import com.weltetia.jdpush.db.AppInfoDbUtil;
import com.weltetia.jdpush.db.JDPushMsgDbUtil;
import com.weltetia.jdpush.db.NecessaryPageDbUtil;
import com.weltetia.jdpush.util.CommonUtil2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import jd.cdyjy.jimcore.core.http.HttpType;
import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tracker.HostTracePools;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.tcp.NotificationService;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tools.CorePrefUtils;
import jd.cdyjy.jimcore.tools.GlobalUtils;
import jd.dd.compact.push.JDPushClient;
import jd.dd.compact.push.PushChannels;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.core.MessageReceiverService;
import jd.dd.waiter.lockscreen.pattern.CreateGesturePasswordActivity;
import jd.dd.waiter.lockscreen.view.LockPatternView;
import jd.dd.waiter.ui.ActivityFlashViewPager;
import jd.dd.waiter.ui.ActivitySignIn;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import stubs.pushserver.PushServer;
import stubserver.ChatServer;
import stubserver.StubServers;

/**
 * The host of the start and its tests: it starts the stand-in servers, points the app at them
 * (before Robolectric creates the manifest's App), runs the services the app starts and the
 * screens it opens, and tells what each screen shows.
 */
public class StartHost {
    /**
     * Robolectric's toast fails on a null text, which a device takes (the screens make their toast
     * with null and set the text after); this one takes it, so their messages show.
     */
    @Implements(Toast.class)
    public static class ShadowNullTextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            return ShadowToast.makeText(context, text == null ? "" : text, duration);
        }
    }

    /**
     * Robolectric's ViewAnimator shadow keeps the shown child apart from the framework's field that
     * ViewSwitcher.getNextView reads, so every second TextSwitcher.setText wrote into the child shown
     * and then showed the other; this one lets the framework's own ViewAnimator run, as on a phone.
     */
    @Implements(android.widget.ViewAnimator.class)
    public static class ShadowFrameworkViewAnimator extends org.robolectric.shadows.ShadowViewGroup {
    }

    private static StubServers sServers;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> mScreens = new ArrayList<ActivityController<? extends Activity>>();
    /** The screens started for a result: the screen that asked for it. */
    private final Map<Activity, Activity> mAskedBy = new HashMap<Activity, Activity>();
    private Activity mAny;
    private ServiceController<NotificationService> mCore;
    private ServiceController<MessageReceiverService> mReceiver;
    private ServiceController<JDPushService> mPush;
    private final PushServer mPushServer;
    private final PrintStream mOut;
    private String mLastToast;

    /**
     * Starts the stand-in servers (fresh ones for each test class, which stops them after) and points
     * HTTP at them; call from @BeforeClass, before the App is made.
     */
    public static StubServers servers() throws Exception {
        if (System.getProperty("timline.key") == null) {
            System.setProperty("timline.key", UUID.randomUUID().toString().substring(0, 16));
        }
        sServers = StubServers.start(0, 0, new File("stubs/stubserver/data.json"), null);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sServers.httpPort()));
        HttpType.HTTP_TYPE = HttpType.HTTP;
        // HttpType's own hosts keep https: through the stand-in's CONNECT proxy, trusting its certificate
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(sServers.httpsProxyPort()));
        System.setProperty("javax.net.ssl.trustStore", StubServers.tlsStore().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", StubServers.TLS_PASSWORD);
        return sServers;
    }

    /** Stops the stand-in servers; the next servers() starts them anew. */
    public static void stopServers() {
        if (sServers != null) {
            sServers.stop();
            sServers = null;
        }
    }

    public StartHost(PrintStream out) {
        mOut = out;
        TcpConstant.TCP_DEFAULT = "127.0.0.1";
        TcpConstant.PORT_DEFAULT = sServers.tcpPort();
        TcpConstant.SSL = false;
        // the tracker was asked just now: sign-in goes to the chat server the settings name
        CorePrefUtils.rememberTimeNow("request_tracker");
        // as in a new process, no tracker answer is held (an earlier test class's points at its stopped stand-in)
        ReflectionHelpers.setStaticField(HostTracePools.class, "sTcp", null);
        mCore = Robolectric.buildService(NotificationService.class).create();
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, NotificationService.class),
                mCore.get().onBind(new Intent()));
        // the phone: READ_PHONE_STATE granted (the manifest asks for it), an IMEI and wifi, which the push SDK reads
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(mApp.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // the push server at the port and for the app id of the manifest's JDPUSH_* meta-data
        System.setProperty("pushserver.port", CommonUtil2.getPort(mApp));
        try {
            mPushServer = new PushServer(CommonUtil2.getAppId(mApp));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The push server the app's JDPushService connects to. */
    public PushServer pushServer() {
        return mPushServer;
    }

    /** Opens a screen as Android does for the intent. */
    public Activity open(Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent), intent);
        mScreens.add(c);
        c.setup();
        mAny = c.get();
        print(c.get());
        return c.get();
    }

    /** The launcher's start of the app. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(mApp, "jd.dd.waiter.ui.ActivityFlash"));
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the host until a screen of the given class is on top (and returns it), or the time is
     * up (and returns null): it hands the started services their intents, runs the main looper,
     * opens the screens started and closes the finished ones.
     */
    public <T extends Activity> T until(Class<T> screen, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            Activity top = top();
            if (screen.isInstance(top)) {
                return screen.cast(top);
            }
            SystemClock.sleep(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** One round of the host's work. */
    public void step() {
        Intent started;
        while ((started = shadowOf(mApp).getNextStartedService()) != null) {
            String name = started.getComponent() == null ? "" : started.getComponent().getClassName();
            if (name.equals(NotificationService.class.getName())) {
                mCore.get().onStartCommand(started, 0, 1);
            } else if (name.equals(MessageReceiverService.class.getName())) {
                if (mReceiver == null) {
                    mReceiver = Robolectric.buildService(MessageReceiverService.class).create();
                }
                mReceiver.get().onStartCommand(started, 0, 1);
            } else if (name.equals(JDPushService.class.getName())) {
                if (mPush == null) {
                    mPush = Robolectric.buildService(JDPushService.class, started).create();
                }
                mPush.get().onStartCommand(started, 0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(mLastToast)) {
            mLastToast = toast;
            mOut.println("   [toast] " + toast);
        }
        Intent next;
        while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = mAny == null ? null : shadowOf(mAny).getNextStartedActivityForResult();
            Activity asking = top();
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(mApp.getPackageName())) {
                Activity screen = open(next);
                if (forResult != null && forResult.requestCode >= 0 && asking != null) {
                    mAskedBy.put(screen, asking);
                }
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(mScreens)) {
            if (c.get().isFinishing()) {
                mScreens.remove(c);
                c.pause().stop().destroy();
                Activity asking = mAskedBy.remove(c.get());
                if (asking != null && !asking.isFinishing()) {
                    shadowOf(asking).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(),
                            shadowOf(c.get()).getResultIntent());
                }
            }
        }
    }

    /** The screen on top, or null. */
    public Activity top() {
        return mScreens.isEmpty() ? null : mScreens.get(mScreens.size() - 1).get();
    }

    public String lastToast() {
        return mLastToast;
    }

    /**
     * Closes every screen and service and ends the process's state (sign-in, database, config);
     * the settings and the database files stay, as on a phone.
     */
    public void stop() {
        for (int i = mScreens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = mScreens.get(i);
            c.pause().stop().destroy();
        }
        mScreens.clear();
        if (mReceiver != null) {
            mReceiver.destroy();
        }
        mCore.destroy();
        stopPush();
        dropUnsentLogs();
        endProcess();
    }

    /** The process's singletons go, as when a phone ends the app. */
    public static void endProcess() {
        DbHelper.clear();
        ServiceManager.clear();
        MyInfo.mMy = null;
        MyInfo.mConfig = null;
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(GlobalUtils.class, "mPreferencesStorageModule", null);
        ReflectionHelpers.setStaticField(GlobalUtils.class, "mGlobalPreferencesStorageModule", null);
    }

    /**
     * Whether work left running by an earlier test (an answer still on its way) made the database
     * or the service manager again, on that test's app, before this test's app started.
     */
    public static boolean madeOnAnotherApp() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[] {DbHelper.class, ServiceManager.class}) {
            Object made = ReflectionHelpers.getStaticField(c, "instance");
            if (made != null && ReflectionHelpers.getField(made, "context") != app) {
                return true;
            }
        }
        return false;
    }

    /**
     * The end of the push service's process: its connection stops, the server closes and the
     * singletons that hold this run's context go.
     */
    private void stopPush() {
        if (mPush != null) {
            mPush.destroy();
        }
        ReflectionHelpers.setField(ConnectManager.getInstance(), "running", false);
        try {
            Socket socket = ConnectManager.getSocket();
            if (socket != null) {
                socket.close();
            }
            mPushServer.close();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ReflectionHelpers.setStaticField(ConnectManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ClientState.class, "instance", null);
        ReflectionHelpers.setStaticField(AppInfoDbUtil.class, "mAppInfoDbUtil", null);
        ReflectionHelpers.setStaticField(JDPushMsgDbUtil.class, "mJDPushMsgDbUtil", null);
        ReflectionHelpers.setStaticField(NecessaryPageDbUtil.class, "mNecessaryPageDbUtil", null);
        // and the app's process with it: its push channels know no token and no binding, its push client no pin
        for (PushChannels channel : PushChannels.values()) {
            channel.setToken(null);
            channel.setBind(false);
        }
        ReflectionHelpers.setField(JDPushClient.instance(), "mCrtPin", "");
    }

    /**
     * From the launcher (through the first-run pages) or on the sign-in screen shown: signs in, draws
     * the new gesture password twice and returns the main screen.
     */
    public FragmentActivityMain signIn(String pin, String password) {
        if (top() == null) {
            launch();
            ViewPager pager = (ViewPager) until(ActivityFlashViewPager.class, 5000).findViewById(R.id.view_pager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            step();
            shown(shownPage(pager), R.id.bt_bottom).performClick();
        }
        assertNotNull(until(ActivitySignIn.class, 5000));
        // The app asks for its recent chats after the sign-in, and the chat list asks again when it
        // finds none stored; a message that an answer lists is stored as received, not unread, so
        // the sign-in ends once the asks are answered (one, then none more for a second) and a
        // customer's next message comes in as new.
        final AtomicInteger sessionLogs = new AtomicInteger();
        final ChatServer.Handler sessionLog = sServers.chat().handler("chat_session_log");
        sServers.chat().handle("chat_session_log", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                sessionLog.handle(s, p);
                sessionLogs.incrementAndGet();
            }
        });
        try {
            type(R.id.etPin, pin);
            type(R.id.etPwd, password);
            click(R.id.button_login);
            CreateGesturePasswordActivity gesture = until(CreateGesturePasswordActivity.class, 15000);
            assertNotNull("no gesture screen after the sign-in: " + top() + ", core " + CoreState.currentState()
                    + ", toast " + mLastToast, gesture);
            draw(R.id.content, "03678");
            click(R.id.bt_right);
            draw(R.id.content, "03678");
            click(R.id.bt_right);
            FragmentActivityMain main = until(FragmentActivityMain.class, 10000);
            assertNotNull(main);
            long end = System.currentTimeMillis() + 5000;
            long quiet = 0;
            int answered = -1;
            while (System.currentTimeMillis() < end) {
                if (sessionLogs.get() != answered) {
                    answered = sessionLogs.get();
                    quiet = System.currentTimeMillis() + 1000;
                } else if (answered > 0 && System.currentTimeMillis() >= quiet) {
                    break;
                }
                until(AppScreens.Never.class, 20);
            }
            return main;
        } finally {
            sServers.chat().handle("chat_session_log", sessionLog);
        }
    }

    /** 退出登录 on the main screen's settings tab, shown: confirms it and returns the sign-in screen. */
    public ActivitySignIn logOut(Activity main) {
        main.findViewById(R.id.activity_setting_loginout_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivitySignIn signIn = until(ActivitySignIn.class, 15000);
        assertNotNull(signIn);
        return signIn;
    }

    /** Signs in at the chat server alone (no screen), as the sign-in screen's login does, and waits for the session. */
    public void login(String pin, String password) {
        ServiceManager.create(mApp).login(pin, password, null, 1, null);
        long end = System.currentTimeMillis() + 15000;
        while (!(CoreState.currentState() == CoreState.ServiceState.Authenticated && MyInfo.mMy != null
                && MyInfo.mMy.aid != null) && System.currentTimeMillis() < end) {
            until(Activity.class, 100);
        }
        assertTrue(CoreState.currentState() == CoreState.ServiceState.Authenticated);
    }

    /** The permission a sender needs to reach the registered receiver of the action whose class is the given one or inside it. */
    public String receiverPermission(Class<?> receiver, String action) {
        for (ShadowApplication.Wrapper w : shadowOf(mApp).getRegisteredReceivers()) {
            Class<?> c = w.broadcastReceiver.getClass();
            if ((c == receiver || c.getEnclosingClass() == receiver) && w.intentFilter.hasAction(action)) {
                return w.broadcastPermission;
            }
        }
        throw new AssertionError("no " + receiver.getSimpleName() + " receiver of " + action);
    }

    /** Types into a field of the screen on top. */
    public void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
    }

    public void click(int id) {
        top().findViewById(id).performClick();
        step();
    }

    /** Draws a pattern (cells 0-8, row by row) on the gesture grid of the screen on top. */
    public void draw(int gridId, String cells) {
        LockPatternView grid = (LockPatternView) top().findViewById(gridId);
        if (grid.getWidth() == 0) {
            grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 300, 300);
        }
        float w = grid.getWidth() / 3f;
        float h = grid.getHeight() / 3f;
        for (int i = 0; i < cells.length(); i++) {
            int cell = cells.charAt(i) - '0';
            float x = (cell % 3) * w + w / 2;
            float y = (cell / 3) * h + h / 2;
            touch(grid, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            if (i == cells.length() - 1) {
                touch(grid, MotionEvent.ACTION_UP, x, y);
            }
        }
        step();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The page a pager shows now. */
    public View shownPage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        return pager;
    }

    /** The shown view with the id under the view, or null. */
    public View shown(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = shown(g.getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Prints the screen: its name and the texts it shows. */
    public void print(Activity screen) {
        mOut.println("== " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == screen) {
            mOut.println("   [dialog] " + texts(dialog.getWindow().getDecorView()));
        }
    }

    /** The texts (or hints of empty fields) of the shown views under the view, in order. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                sb.append(sb.length() > 0 ? " | " : "").append(t instanceof EditText ? "[" + s + "]" : s);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** The analytics records the app has not sent yet live in its process, and go with it. */
    private static void dropUnsentLogs() {
        java.util.concurrent.ExecutorService sender = ReflectionHelpers.getStaticField(JDMaInterface.class, "sSender");
        try {
            sender.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        List<?> pending = ReflectionHelpers.getStaticField(JDMaInterface.class, "sPending");
        synchronized (pending) {
            pending.clear();
        }
    }
}
