/*
 * Bridges the core side and a client over Binder. The client registers its receiver through the
 * AIDLServerCore stub that binder() returns; the receiver is kept in mClientBinder, watched for
 * death and used by the static proxy methods to push core state, server time, certificate,
 * presence and sync events out. The stub in turn answers the client's calls by reading or writing
 * shared globals such as CoreState, ServerTime, MyInfo and GlobalUtils. The static methods reach
 * the instance through mMe, set by the constructor and cleared by destory, so they have no client
 * before construction or after teardown.
 */
package jd.cdyjy.jimcore.tools;

import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.ipc_global.ServerTime;
import jd.cdyjy.jimcore.core.push.AIDLClientReceiver;
import jd.cdyjy.jimcore.core.push.AIDLServerCore;
import jd.cdyjy.jimcore.core.push.IBinderServiceEvent;
import jd.cdyjy.jimcore.core.push.IPCWrappedData;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.cdyjy.jimcore.tcp.NotifyUtils;

import net.sqlcipher.database.SQLiteDatabase;

public class BinderProxyService {
    public static final String TAG = BinderProxyService.class.getSimpleName();
    /**
     * Null until a client registers, and again after it unregisters or its process dies; every
     * static proxy call goes through it.
     */
    private AIDLClientReceiver mClientBinder;
    private LinkerDiedListener mLinkerDiedListener = new LinkerDiedListener();
    /**
     * The last constructed instance, which lets the static proxy methods reach the client
     * receiver.
     */
    private static BinderProxyService mMe;

    private final class LinkerDiedListener implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            LogUtils.d(TAG, "DeathRecipient.call.binderDied->thread id->" + Thread.currentThread().getId());

            // Cleared before the listener runs, so any proxy call made from onClientDied or later
            // finds no client.
            mClientBinder = null;

            // binderDied is called on a binder thread, not the main thread.
            mListener.onClientDied();
        }
    }

    private final AIDLServerCore.Stub mCoreServer = new AIDLServerCore.Stub() {

        @Override
        public void registerReceiverClient(IBinder binder) throws RemoteException {
            // asInterface gives null for a null binder, in which case no death watch is set up.
            mClientBinder = AIDLClientReceiver.Stub.asInterface(binder);

            LogUtils.d(TAG, "mCoreServer.call.registerReceiverClient->thread id->" + Thread.currentThread().getId());

            LogUtils.d(TAG, "mCoreServer mClientBinder=" + mClientBinder);

            if (null != mClientBinder) {
                // Watches the client's process so its death calls binderDied; linkToDeath throws
                // RemoteException when that process is already gone.
                binder.linkToDeath(mLinkerDiedListener, 0);
            }

        }

        @Override
        public void unregisterReceiverClient(IBinder binder) {
            // Stops the death watch and drops the receiver, so the proxy methods stop reaching the
            // client.
            binder.unlinkToDeath(mLinkerDiedListener, 0);
            mClientBinder = null;
        }

        @Override
        public void testObj(IPCWrappedData obj) {
            LogUtils.d(TAG, "mCoreServer ojb.val=" + obj.toString());

            // The wrapped data must be a TbChatMessages, or the cast throws ClassCastException.
            TbChatMessages msg = (TbChatMessages) obj.getData();
            LogUtils.d(TAG, "mCoreServer msg.val=" + msg.toString());
        }

        @Override
        public int getCoreState() {
            // The client polls the core's connection state here, while proxySetCoreState pushes it
            // the other way.
            return CoreState.currentState();
        }

        @Override
        public long syncTimeDiff() {
            // The same offset the core pushes out through proxySyncServerTime.
            return ServerTime.mTimeDiff;
        }

        @Override
        public String getCert() throws RemoteException {
            return GlobalUtils.mNetCertCode;
        }

        @Override
        public void updateMySetting(IPCWrappedData ipcData) {
            // The client sends its own TbMySetting, which replaces the core's in-use settings
            // object; a null value throws instead, so mConfig is never cleared here.
            TbMySetting mySetting = (TbMySetting) ipcData.getData();
            if (mySetting == null)
                throw new NullPointerException("the setting value is null.");

            MyInfo.mConfig = mySetting;
        }

        @Override
        public void showMainUI(boolean show) {
            MyInfo.mMainUiShowing = show;

        }

        @Override
        public void getErpDetailInfo(String pin, boolean isGroup, String source, boolean update, boolean max) {
            ErpInfoGet.iep_erp_get(pin, isGroup, source, update, max);
        }

        @Override
        public void getErpDetailInfo2(List<String> pins, boolean isGroup, String source, boolean update, boolean max) {
            // A null or empty list is dropped without a call.
            if (null != pins && !pins.isEmpty())
                ErpInfoGet.iep_erp_get(pins, isGroup, source, update, max);
        }

        @Override
        public void openSessionDlg(String pin, String type) {
            MyInfo.setChattingSession(pin, type);
        }

        @Override
        public void setAppBackground(boolean isbg) {
        }

        @Override
        public void cancelNotification(int nType) {
            // Cancels the notification whose id is nType.
            NotifyUtils.getInst().cancelForID(nType);
        }

        @Override
        public void copyDatabase() {
            try {
                // Exports the database to a file at the root of external storage, with the outcome
                // shown in a toast.
                String path = Environment.getExternalStorageDirectory() + "/timline.db";

                File fpath = new File(path);
                // Deleting any earlier export lets ATTACH create a new file.
                if (null != path && fpath.exists())
                    fpath.delete();

                SQLiteDatabase sqlDatabase = DbHelper.db().getDatabase();
                // The steps run in order: set the key on this connection, attach the target,
                // export every table into it with sqlcipher_export, then detach so the file is
                // released.
                sqlDatabase.execSQL("PRAGMA key = '" + CoreCommonUtils.getKey() + "'");
                sqlDatabase.execSQL("ATTACH DATABASE '" + path + "' AS timline KEY ''");
                sqlDatabase.rawExecSQL("SELECT sqlcipher_export('timline')");
                sqlDatabase.execSQL("DETACH DATABASE timline");

                Toast.makeText(App.getAppContext(), "数据库拷贝成功：\n" + path, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.toString();
                Toast.makeText(App.getAppContext(), e.toString(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void syncDbCacheContactInfo(String pin) throws RemoteException {

        }

        @Override
        public void syncDbCacheGroups(String gid) throws RemoteException {

        }

        @Override
        public void syncDbCacheTempGroups(String pin) throws RemoteException {
        }

        @Override
        public void syncDbCacheRecentContacts(String pin) throws RemoteException {
        }

        @Override
        public void updateContactOpt(String pin, boolean isTop, int notNotify) throws RemoteException {
        }

        @Override
        public void updateGroupKind(String gid, String kind) throws RemoteException {
        }

        @Override
        public void updateGroupName(String gid, String newName) throws RemoteException {
        }

        @Override
        public void copyTestData(int userCount, int msgCount) throws RemoteException {
        }

        @Override
        public int getConnectErrorTime() throws RemoteException {
            return CoreState.mConnectErrorTime;
        }
    };

    /**
     * Receives client-death notices; set by the constructor.
     */
    IBinderServiceEvent mListener;

    public BinderProxyService(IBinderServiceEvent listener) {
        this.mListener = listener;
        // Each new instance replaces the one the static methods use.
        mMe = this;
    }

    public void destory() {
        // After this clientPorxyer returns null, so every proxy call fails into its catch.
        mMe = null;
    }

    public IBinder binder() {
        return mCoreServer;
    }

    // 返回clientporxyer
    private static synchronized AIDLClientReceiver clientPorxyer() {
        // Synchronized on the class; returns null when there is no instance or no registered
        // client.
        if (null != mMe && null != mMe.mClientBinder) {
            return mMe.mClientBinder;
        }

        return null;
    }

    public static void proxySetCoreState() {
        try {
            // With no client, clientPorxyer returns null and the call throws NullPointerException;
            // that and RemoteException from a dead client are caught and logged, so the push is
            // lost rather than retried.
            clientPorxyer().setCoreState(CoreState.mState);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxySetCoreState.exception->" + e.toString());
        }
    }

    public static void proxySyncServerTime() {
        try {
            clientPorxyer().setTimeDiff(ServerTime.mTimeDiff);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxySyncServerTime.exception->" + e.toString());
        }
    }

    public static void proxySetCert() {
        try {
            clientPorxyer().setCert(GlobalUtils.mNetCertCode);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxySetCert.exception->" + e.toString());
        }
    }

    public static void proxySetPresenceStatus(String pin, String status) {
        try {
            clientPorxyer().setPresenceStatus(pin, status);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxySetPresenceStatus.exception->" + e.toString());
        }
    }

    public static void proxySyncPresence(List<CoreStatusUtils.LocalStatus> list) {
        try {
            // Checks for a client first, so no wrapping is done when no one would receive it.
            AIDLClientReceiver binder = clientPorxyer();
            if (binder != null) {
                int size = CollectionUtils.size(list);
                List<IPCWrappedData> dlist = new ArrayList<IPCWrappedData>();

                // Null entries are skipped: [a, null, b] becomes two wrapped items, and an
                // all-null list sends nothing.
                for (int i = 0; i < size; i++) {
                    CoreStatusUtils.LocalStatus org = list.get(i);
                    if (null == org)
                        continue;

                    IPCWrappedData dt = new IPCWrappedData();
                    dt.putData(org);
                    dlist.add(dt);
                }

                if (null != binder && CollectionUtils.isListNotEmpty(dlist)) {
                    binder.syncPresence(dlist);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxySetPresenceStatus.exception->" + e.toString());
        }
    }

    public static void proxyStopCoreServer() {
        try {
            clientPorxyer().stopCoreServer();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxyStopCoreServer.exception->" + e.toString());
        }
    }

    public static void proxyReLoadUserInfo() {
        try {
            clientPorxyer().reLoadUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxyReLoadUserInfo.exception->" + e.toString());
        }
    }

    public static boolean proxyIsSwitching() {
        // Stays false when there is no client or the remote call fails.
        boolean val = false;

        try {
            val = clientPorxyer().isSwitching();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxyReLoadUserInfo.exception->" + e.toString());
        }
        return val;
    }

    public static String proxySwitchMsgId() {
        // Stays null when there is no client or the remote call fails.
        String msgid = null;
        try {
            msgid = clientPorxyer().switchMsgId();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxyReLoadUserInfo.exception->" + e.toString());
        }
        return msgid;
    }

    public static void proxySyncLastMsg(String pin) {
        try {
            // From here on failures, including a missing client, are swallowed without logging.
            clientPorxyer().syncLastMsg(pin);
        } catch (Exception e) {
        }
    }

    public static void proxySyncCustomer(String pin) {
        try {
            LogUtils.e("TK","----------------------proxySyncCustomer----apppin = " + pin);
            clientPorxyer().syncCustomer(pin);
        } catch (Exception e) {
        }
    }

    public static void proxySyncBlackList(String pin) {
        try {
            clientPorxyer().syncBlackList(pin);
        } catch (Exception e) {
        }
    }

    public static void proxySyncState(int state) {
        try {
            clientPorxyer().syncState(state);
        } catch (Exception e) {
        }
    }

    public static void proxySyncCustomerFlag(String pin, int flag) {
        try {
            clientPorxyer().syncCustomerFlag(pin, flag);
        } catch (Exception e) {
        }
    }

    public static void proxySyncNoticeType() {
        try {
            clientPorxyer().syncNoticeType();
        } catch (Exception e) {
        }
    }

    public static void proxyUpdateContactUser(String pin, String nik, String head, String sign) {
        try {
            clientPorxyer().updateContactUser(pin, nik, head, sign);
        } catch (Exception e) {
        }
    }

    public static void proxySyncContactUser(String userPin) {
        try {
            clientPorxyer().syncContactUser(userPin);
        } catch (Exception e) {
        }
    }

    public static void proxySyncOrg(long lastTimeline) {
        try {
            // Passes the timestamp as given; like the methods above, nothing happens when no
            // client is registered.
            clientPorxyer().syncOrg(lastTimeline);
        } catch (Exception e) {
        }
    }
}
