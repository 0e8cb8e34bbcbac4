/*
 * Client side of an AIDL binding to NotificationService, the core. The constructor binds the
 * service, registers a receiver for the core-start broadcast and publishes itself in the static
 * mMe. On connection it registers mClientBinder with the core, so the core can push state and
 * cache updates back, and lifecycle events go to the IBinderClientEvent listener. Static proxy
 * helpers reach the core through serverPorxyer. That returns null and sends command 128 when
 * nothing is connected, and each helper's catch then logs the failure. destroy unbinds,
 * unregisters the receiver and clears mMe.
 */
package jd.dd.waiter.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.ipc_global.ServerTime;
import jd.cdyjy.jimcore.core.push.AIDLClientReceiver;
import jd.cdyjy.jimcore.core.push.AIDLServerCore;
import jd.cdyjy.jimcore.core.push.IPCWrappedData;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbBlackList;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.cdyjy.jimcore.db.dbtable.TbNoticeType;
import jd.cdyjy.jimcore.tcp.NotificationService;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tools.CollectionUtils;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.cdyjy.jimcore.tools.CoreStatusUtils;
import jd.cdyjy.jimcore.tools.GlobalUtils;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.broadcast.BCLocaLightweight;

public class BinderProxyClient {
    private static final String TAG = BinderProxyClient.class.getSimpleName();
    /**
     * Set by the constructor and cleared by destroy. The static helpers read the core interface
     * through it, so the instance built last is the one they use.
     */
    private static BinderProxyClient mMe = null;

    /**
     * 接收Core的service对象
     */
    private AIDLServerCore mCoreServer;

    /**
     * Set as soon as bindService is requested, before any connection arrives, and cleared only by
     * unbindCoreServer.
     */
    private boolean mBound;

    /**
     * 监听器，内部将重要事件通过该监听器传递到上层
     */
    IBinderClientEvent mListener;

    /**
     * Client绑定Core服务过滤器
     */
    private IntentFilter mBCRCoreOnFilter;

    /**
     * Turns the core-start broadcast into onCoreStarted on the listener.
     */
    public class BCRCoreOnStart extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("tl.action.OnCoreStart")) {
                LogUtils.i(TAG, "receive bcr->tl.action.OnCoreStart");
                mListener.onCoreStarted();
            }
        }
    }

    /**
     * Client绑定Core服务接收器
     */
    private BCRCoreOnStart mBCRCoreOnStart = new BCRCoreOnStart();

    /**
     * mListener must be assigned first because both bindCoreServer and registerBCRCoreOnStart call
     * mListener.context().
     */
    public BinderProxyClient(IBinderClientEvent listener) {

        mListener = listener;

        bindCoreServer();

        registerBCRCoreOnStart();

        mMe = this;
    }

    /**
     * Callbacks to the owner. context() supplies the Context used for binding the service and
     * registering the receiver.
     */
    public interface IBinderClientEvent {

        void onCoreStarted();

        void onCoreStopSelf();

        void onCoreConnected();

        void onCoreDisconnected();

        Context context();
    }

    /**
     * The filter is created only on the first call, so the receiver is registered at most once per
     * instance.
     */
    private void registerBCRCoreOnStart() {
        if (mBCRCoreOnFilter == null) {
            mBCRCoreOnFilter = new IntentFilter();
            mBCRCoreOnFilter.addAction("tl.action.OnCoreStart");
            mListener.context().registerReceiver(mBCRCoreOnStart, mBCRCoreOnFilter);
            LogUtils.i(TAG, "registerReceiver.action=tl.action.OnCoreStart");
        }
    }

    /**
     * Any exception from unregistering is swallowed. The receiver field is nulled only when
     * unregistering succeeds.
     */
    private void unregisterBCRCoreOnStart() {
        try {
            mListener.context().unregisterReceiver(mBCRCoreOnStart);
            mBCRCoreOnStart = null;
            LogUtils.i(TAG,
                    "NotificationCoreService.unregisterBCRCoreOnStart.action=tl.action.OnCoreStart");
        } catch (Exception e) {

        }
    }

    /**
     * Unbinds before clearing mMe. After this, serverPorxyer finds no instance and returns null.
     */
    public void destroy() {
        unbindCoreServer();

        unregisterBCRCoreOnStart();

        mMe = null;
    }

    /**
     * mCoreServer stays null until onServiceConnected, so calling this again before the connection
     * arrives issues another bindService.
     */
    public void bindCoreServer() {
        if (mCoreServer == null) {
            Intent intent = new Intent(mListener.context(), NotificationService.class);
            mListener.context().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            mBound = true;
        }
    }

    /**
     * Clearing mBound makes a second unbind a no-op. This covers the case where both
     * stopCoreServer and destroy unbind.
     */
    public void unbindCoreServer() {
        // Clearing mCoreServer here makes serverPorxyer return null until the service reconnects.
        if (mBound) {
            mListener.context().unbindService(mServiceConnection);
            mBound = false;
            mCoreServer = null;
        }
    }

    /**
     * On connect, the binder is wrapped and mClientBinder is registered before the owner is
     * notified. The upper layer therefore hears of the connection only after core callbacks have
     * been set up.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "Service connected");
            mCoreServer = AIDLServerCore.Stub.asInterface(service);
            proxyRegisterClient();
            proxyTestDataObj();
            // 通知到上层
            mListener.onCoreConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtils.d(TAG, "Service disconnected");
            // mBound stays true here, so a later unbindCoreServer or destroy still calls
            // unbindService.
            mCoreServer = null;
            // 通知到上层
            mListener.onCoreDisconnected();
        }
    };

    /**
     * 接收从Core发送过来的数据
     */
    private final AIDLClientReceiver.Stub mClientBinder = new AIDLClientReceiver.Stub() {

        // The methods of mClientBinder are called by the core. They write static globals or the
        // AppConfig caches that the UI reads.
        @Override
        public void setCoreState(int val) throws RemoteException {
            CoreState.mState = val;
        }

        @Override
        public void setPresenceStatus(String pin, String status) {

        }

        @Override
        public void setTimeDiff(long val) throws RemoteException {
            ServerTime.mTimeDiff = val;
        }

        @Override
        public void setCert(String val) throws RemoteException {
            GlobalUtils.mNetCertCode = val;
        }

        @Override
        public void stopCoreServer() throws RemoteException {
            // Unbinds before notifying, so the owner sees serverPorxyer return null from within
            // onCoreStopSelf.
            unbindCoreServer();

            // 通知到上层
            mListener.onCoreStopSelf();
        }

        @Override
        public void reLoadUserInfo() throws RemoteException {
            MyInfo.loadMyInfo();
        }

        @Override
        public boolean isSwitching() throws RemoteException {

            return false;
        }

        @Override
        public String switchMsgId() throws RemoteException {

            return "";
        }

        @Override
        public void syncLastMsg(String lastmsg_db_index) throws RemoteException {
            // Loads the row by index. If a cached entry exists for that app_pin it is updated in
            // place rather than replaced; otherwise the row is inserted. Nothing changes if the
            // database returns null.
            TbLastMessage last_message = DbHelper.getLastMsg(lastmsg_db_index, 1);

            if (last_message != null) {
                TbLastMessage last_message_cache = AppConfig.getInst().getLastMessage(
                        last_message.app_pin);
                if (last_message_cache != null) {
                    last_message_cache.updateSelf(last_message);
                } else {
                    AppConfig.getInst().putLastMessage(last_message);
                }
            }
        }

        @Override
        public void syncContactUser(String app_pin) throws RemoteException {
            TbContactUser contactUser = null;

            contactUser = DbHelper.getContactuser(app_pin);

            // The last-message cache key here is the pin combined with the client-app key for the
            // current core mode. syncCustomer and syncCustomerFlag look up by the raw app_pin
            // instead.
            String storeid = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];

            String key_lastmsg = CoreCommonUtils.formatAppPin(app_pin, storeid);
            TbLastMessage last_message = AppConfig.getInst().getLastMessage(key_lastmsg);

            // If the contact is not in the database, neither the contact cache nor the last
            // message is touched.
            if (contactUser != null) {
                AppConfig.getInst().putContactInfo(contactUser);

                if (last_message != null) {
                    // Empty avatar or nickname values from the database leave the cached last
                    // message as it was.
                    if (!TextUtils.isEmpty(contactUser.avatar) && last_message != null) {
                        last_message.avatar = contactUser.avatar;
                    }
                    if (!TextUtils.isEmpty(contactUser.nickname) && last_message != null) {
                        last_message.nickname = contactUser.nickname;
                    }

                }
            }
        }

        @Override
        public void syncCustomer(String app_pin) throws RemoteException {
            // The customer cache is merged like syncLastMsg: an existing entry is updated in
            // place, and a missing one is inserted.
            TbCustomer customer_db = DbHelper.getCustomer(app_pin);


            if (customer_db != null) {

                TbCustomer customer_cache = AppConfig.getInst().getMyCustomer(app_pin);
                if (customer_cache == null) {
                    AppConfig.getInst().putMyCustomer(customer_db);
                } else {
                    customer_cache.updateSelf(customer_db);
                }

                TbLastMessage last_message = AppConfig.getInst().getLastMessage(app_pin);
                if (last_message != null) {
                    if (!TextUtils.isEmpty(customer_db.avatar)) {
                        last_message.avatar = customer_db.avatar;
                    }
                    if (!TextUtils.isEmpty(customer_db.nickname)) {
                        last_message.nickname = customer_db.nickname;
                    }
                }
            }
        }

        @Override
        public void syncBlackList(String app_pin) throws RemoteException {
            // Looks up the block entry between the current user, taken from MyInfo.mMy, and
            // app_pin. It is added to the cache only when the database returns a row.
            TbBlackList pin_info_db = DbHelper.get_user_black_list(MyInfo.mMy.pin, app_pin, 1);
            if (pin_info_db != null) {
                AppConfig.getInst().put_all_black_list(pin_info_db);
            }
        }

        @Override
        public void syncState(int state) throws RemoteException {
            AppConfig.getInst().setStatus(state);
        }

        @Override
        public void syncCustomerFlag(String app_pin, int flag) throws RemoteException {
            // Only a cached last message is changed. With no cached entry for app_pin, the flag is
            // dropped.
            TbLastMessage last_message = AppConfig.getInst().getLastMessage(app_pin);
            if (last_message != null) {
                last_message.filter = flag;
            }
        }

        @Override
        public void syncNoticeType() throws RemoteException {
            List<TbNoticeType> notice_types = DbHelper.getNoticeTypes();
            if (notice_types != null && !notice_types.isEmpty()) {

                // Each type is stored under its type key. mCurrentNoticeTypeVer ends up as the
                // dataVersion of the last element, and an empty list leaves both unchanged.
                for (TbNoticeType tbNoticeType : notice_types) {
                    AppConfig.getInst().mCurrentNoticeTypeVer = tbNoticeType.dataVersion;
                    AppConfig.getInst().mNoticeTypes.put(tbNoticeType.type, tbNoticeType);
                }
            }
        }

        @Override
        public void updateContactUser(String pin, String avatar, String nickName, String sign) throws RemoteException {
            //update for ui
            TbContactUser contactUser = AppConfig.getInst().getContactInfo(pin);
            // On a cache miss the contact is loaded from the database and cached as stored,
            // without the avatar, nickname or sign passed in.
            if (contactUser == null) {
                contactUser = DbHelper.getContactuser(pin);
                AppConfig.getInst().putContactInfo(contactUser);
            } else {
                // On a cache hit only non-empty values overwrite, so passing an empty sign keeps
                // the old signature.
                if (!TextUtils.isEmpty(avatar)) {
                    contactUser.avatar = avatar;
                }
                if (!TextUtils.isEmpty(nickName)) {
                    contactUser.nickname = nickName;
                }
                if (!TextUtils.isEmpty(sign)) {
                    contactUser.signature = sign;
                }
            }

            // The last message is found with the same pin plus client-app key as syncContactUser,
            // and gets the same non-empty avatar and nickname.
            String appid = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
            String key_lastmsg = CoreCommonUtils.formatAppPin(pin, appid);
            TbLastMessage last_message = AppConfig.getInst().getLastMessage(key_lastmsg);
            if (last_message != null) {
                if (!TextUtils.isEmpty(avatar)) {
                    last_message.avatar = avatar;
                }
                if (!TextUtils.isEmpty(nickName)) {
                    last_message.nickname = nickName;
                }
            }
        }

        @Override
        public void syncOrg(long org_id) throws RemoteException {
            // Passes the organization id on as a local broadcast and keeps no state of its own.
            BCLocaLightweight.notifyOrganizationUpdate(App.getAppContext(), org_id);
        }

        @Override
        public void syncPresence(List<IPCWrappedData> statusPkt) throws RemoteException {
            // Payloads that are not LocalStatus are skipped. A count of zero sends nothing, but if
            // every entry is skipped an empty list is still broadcast. For example, 3 packets with
            // 1 LocalStatus broadcast a list of 1.
            final int count = CollectionUtils.size(statusPkt);
            if (count > 0) {
                List<CoreStatusUtils.LocalStatus> statuses = new ArrayList<>();
                for (int i = 0; i < count; ++i) {
                    final IPCWrappedData pkt = statusPkt.get(i);
                    final Object data = pkt.getData();
                    if (data instanceof CoreStatusUtils.LocalStatus) {
                        final CoreStatusUtils.LocalStatus status = (CoreStatusUtils.LocalStatus) data;
                        statuses.add(status);
                    }
                }
                BCLocaLightweight.notifyPresenceChanged(App.getAppContext(), statuses);
            }
        }
    };

    /**
     * Synchronized on the class. When no instance exists or the core is not connected, it sends
     * command 128 (logged as the relogin command) and returns null. The callers then throw on the
     * null and log the failure from their catch.
     */
    public static synchronized AIDLServerCore serverPorxyer() {
        if (mMe != null && mMe.mCoreServer != null) {
            return mMe.mCoreServer;
        }
        LogUtils.d(TAG, "serverPorxyer.sendCommand(TcpConstant.SERVICE_COMMAND_RELOGIN)");
        ServiceManager.getInstance().sendCommand(128);
        return null;
    }

    /**
     * A RemoteException is only logged. The core then has no client binder, and none of the
     * callbacks above arrive until registration is called again.
     */
    public void proxyRegisterClient() {
        LogUtils.d(TAG, "registerClient");
        if (mCoreServer != null) {
            try {
                mCoreServer.registerReceiverClient(mClientBinder);
                LogUtils.d(TAG, "registerClient.success");
            } catch (RemoteException e1) {
                e1.printStackTrace();
                LogUtils.d(TAG, "registerClient.exception->" + e1.toString());
            }
        }
    }

    public void proxyTestDataObj() {
        LogUtils.d(TAG, "testDataObj");
    }

    /**
     * Any failure, including a null proxy, leaves ServerTime.mTimeDiff at its previous value.
     */
    public static void proxyUpdateTimeDiff() {
        try {
            ServerTime.mTimeDiff = serverPorxyer().syncTimeDiff();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxyUpdateTimeDiff.exception->" + e.toString());
        }
    }

    public static void proxyUpdateCert() {
        try {
            GlobalUtils.mNetCertCode = serverPorxyer().getCert();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxyUpdateCert.exception->" + e.toString());
        }
    }

    /**
     * 更新连接状态
     */
    public static int proxyUpdateCoreState() {
        // The core state is cached in CoreState.mState and returned. On failure the cache is left
        // unchanged and 4 is returned.
        try {
            CoreState.mState = serverPorxyer().getCoreState();
            return CoreState.mState;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxyUpdateCoreState.exception->" + e.toString());
        }
        return 4;
    }

    public static void proxyUpdateMySetting(TbMySetting my_setting) {
        LogUtils.d(TAG, "updateMySetting");
        try {
            // The setting is wrapped in IPCWrappedData so it can cross the binder. Failures are
            // logged and not reported to the caller.
            final IPCWrappedData obj = new IPCWrappedData();
            obj.putData(my_setting);
            serverPorxyer().updateMySetting(obj);
            LogUtils.d(TAG, "proxyUpdateMySetting.success");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxyUpdateMySetting.exception->" + e.toString());
        }
    }

    public static void proxyGetErpDetailInfo(
            String pin,
            boolean apply,
            String fromType,
            boolean forceUpdate,
            boolean skipDbCache) {
        try {
            // All arguments are passed to the core unchanged. Any result arrives later through the
            // core, not as a return value.
            serverPorxyer().getErpDetailInfo(pin, apply, fromType, forceUpdate, skipDbCache);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxyGetErpDetailInfo.exception->" + e.toString());
        }
    }

    public static void proxyGetErpDetailInfo2(
            List<String> pin,
            boolean apply,
            String fromType,
            boolean forceUpdate,
            boolean skipDbCache) {
        try {
            // Same as proxyGetErpDetailInfo, but with a list of pins in one call.
            serverPorxyer().getErpDetailInfo2(pin, apply, fromType, forceUpdate, skipDbCache);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxyGetErpDetailInfo2.exception->" + e.toString());
        }
    }

    public static void proxyCancelNotification(int which) {
        try {
            serverPorxyer().cancelNotification(which);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxyCancelNotification.exception->" + e.toString());
        }
    }

    public static void proxyShowMainUI(boolean show) {
        try {
            serverPorxyer().showMainUI(show);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxyShowMainUI.exception->" + e.toString());
        }
    }

    public static void proxyOpenSessionDlg(String key_lastmsg, String lv) {
        try {
            serverPorxyer().openSessionDlg(key_lastmsg, lv);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxyOpenSessionDlg.exception->" + e.toString());
        }
    }

    public static void clearOpenSessionKey() {
        try {
            // Checks the connection first, so unlike the other helpers it does not trigger command
            // 128 when the core is unbound. Null arguments clear the open session.
            if (mMe != null && mMe.mCoreServer != null) {
                serverPorxyer().openSessionDlg(null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "clearOpenSessionKey.exception->" + e.toString());
        }
    }

    public static void proxyCopyDatabase() {
        try {
            serverPorxyer().copyDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxyCopyDatabase.exception->" + e.toString());
        }
    }

    public static void proxySyncDbCacheContactInfo(String appPin) {
        try {
            serverPorxyer().syncDbCacheContactInfo(appPin);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxySyncDbCacheContactInfo.exception->" + e.toString());
        }
    }

    public static void proxySyncDbCacheGroups(String keyGroupId) {
        try {
            serverPorxyer().syncDbCacheGroups(keyGroupId);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxySyncDbCacheGroups.exception->" + e.toString());
        }
    }

    public static void proxySyncDbCacheTempGroups(String keyGroupId) {
        try {
            serverPorxyer().syncDbCacheTempGroups(keyGroupId);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxySyncDbCacheTempGroups.exception->" + e.toString());
        }
    }

    public static void proxySyncDbCacheRecentContacts(String appPin) {
        try {
            serverPorxyer().syncDbCacheRecentContacts(appPin);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxySyncDbCacheRecentContacts.exception->" + e.toString());
        }
    }

    public static void proxyUpdateContactOpt(String pin, boolean black, int pop) {
        try {
            // Passes the contact options to the core unchanged. Failures are logged and the call
            // is not retried.
            serverPorxyer().updateContactOpt(pin, black, pop);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxySyncDbCacheRecentContacts.exception->" + e.toString());
        }
    }

    public static int proxyConnectErrorTime() {
        try {
            // Returns 0 on any failure, which cannot be told apart from a real count of zero.
            return serverPorxyer().getConnectErrorTime();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxyConnectErrorTime.exception->" + e.toString());
        }
        return 0;
    }

    public static void proxyCopyTestData(int maxContacts, int maxMsgPerContacts) {
        try {
            // The two limits go to the core as given, and nothing is checked here.
            serverPorxyer().copyTestData(maxContacts, maxMsgPerContacts);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "proxySyncDbCacheRecentContacts.exception->" + e.toString());
        }
    }
}
