/*
 * Runs as a started, sticky Android service that keeps this process in step with a separate core
 * through a BinderProxyClient, which receives this service as its event listener. onCreate builds
 * the proxy, a connectivity receiver and a single-thread executor, then registers three receivers:
 * an in-process LocalBroadcastManager receiver, a permission-guarded receiver for TCP
 * notifications, and a network-change receiver. onDestroy undoes these in order, then destroys the
 * proxy and shuts the executor down. Presence lists arriving on either notify receiver are merged
 * by app_pin into the AppConfig presence cache. A core connection or a login-success broadcast
 * reloads MyInfo and asks the proxy to refresh the time difference, certificate and core state.
 */
package jd.dd.waiter.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.push.AIDLDummyStub;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbNotice;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tools.CoreStatusUtils;
import jd.cdyjy.jimcore.tools.StringUtils;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.broadcast.BCLocaLightweight;

public class MessageReceiverService extends Service 
                    implements BinderProxyClient.IBinderClientEvent{
	public static final boolean DEBUG=true;
    /** The server proxy. */
    private BinderProxyClient mClientProxy;
	private final static String TAG = MessageReceiverService.class.getSimpleName();
    /** The single thread executor. */
    private ExecutorService mSingleThreadExecutor;
    /**
     * Returned from every onBind, so binding clients get a live binder even though its single
     * method does nothing.
     */
    private final AIDLDummyStub.Stub mDummyStub = new AIDLDummyStub.Stub() {
        @Override
        public void basicTypes(int anInt) {
        }
    };
    /** The broadcast receiver of network connectivity changes. */
    private BroadcastReceiver mConnectivityReceiver;
    /**
     * Non-null means the connectivity receiver is registered: registerConnectivityReceiver
     * registers only while this is null, and unregisterConnectivityReceiver resets it to null.
     */
    IntentFilter mConnectivityReceiverFilter;
    
    /** 启动该服务*/
    public static void startMsgService(Context context){
    	LogUtils.i(TAG,"ClientCoreService.startMsgService->");
    	Intent i = new Intent();
    	// The service is named by a class-name string, which makes the intent explicit; repeated
    	// starts reach onStartCommand again on the existing instance rather than creating a second
    	// one.
    	ComponentName c = new ComponentName(context, "jd.dd.waiter.core.MessageReceiverService");
    	i.setComponent(c);
    	context.startService(i);
    }
    /** 停止该服务*/
    public static void stopMsgService(Context context){
    	LogUtils.i(TAG,"ClientCoreService.stopMsgService->");
    	Intent i = new Intent();
    	ComponentName c = new ComponentName(context, "jd.dd.waiter.core.MessageReceiverService");
    	i.setComponent(c);
    	context.stopService(i);
    }
	public MessageReceiverService() {
		super();
		LogUtils.i(TAG,"ClientCoreService.constructor->thread id->"+Thread.currentThread().getId());
	}

	@Override
	public void onCreate() {
		LogUtils.i(TAG,"ClientCoreService.onCreate->thread id->"+Thread.currentThread().getId());
		// The proxy and receivers are created before the register calls below, because
		// registerConnectivityReceiver passes mConnectivityReceiver directly.
		mClientProxy=new BinderProxyClient(this);		
		mConnectivityReceiver=new ConnectivityReceiver();
        mSingleThreadExecutor = Executors.newSingleThreadExecutor();
        // Network parameters are set once here and then again on each connectivity broadcast
        // handled by ConnectivityReceiver.
        NetworkConstantEvn.adjustNetworkEvnParameter(this);
        registerLocalNotifyReceiver();
        registServiceNotifyBroadcast();
        registerConnectivityReceiver();
	}
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if(null!=intent){
			LogUtils.i(TAG,"ClientCoreService.onStartCommand->" );
			// 获取确认的指令类型来判定要执行的命令
			int command = intent.getIntExtra("command.key", -1);
			if (command > -1) {
				performCommand(intent, command);
			}
	    }
		// START_STICKY lets the system recreate the service after it is killed and call this
		// method with a null intent, which is why the intent is null-checked above.
		return START_STICKY;
	}

	/**
	 * Work is queued through executeServiceTasker, so commands run one at a time, off the main
	 * thread, in arrival order.
	 */
	private void performCommand(Intent intent, int command) {
         executeServiceTasker(new Runnable() {
             @Override
             public void run() {                
             }
         });
     }
	@Override
	public void onDestroy() {
		LogUtils.i(TAG,"ClientCoreService.onDestroy->");
		unregisterLocalNotifyReceiver();
        unregistServiceNotifyBroadcast();
        unregisterConnectivityReceiver();
        // Receivers are removed before the proxy is destroyed; shutdown stops new tasks while
        // already-queued ones still run.
        mClientProxy.destroy();
        mSingleThreadExecutor.shutdown();
	}
	@Override
    public IBinder onBind(Intent intent) {
		LogUtils.i(TAG,"ClientCoreService.onBind->thread id->"+Thread.currentThread().getId());
        return mDummyStub;
    }
	
    @Override
    public void onRebind(Intent intent) {
    	LogUtils.i(TAG,"ClientCoreService.onRebind->");
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.i(TAG,"ClientCoreService.onUnbind->");
        // Returning true makes the system call onRebind, rather than onBind, when clients bind
        // again after all have unbound.
        return true;
    }
    
	@Override
	public void onCoreDisconnected() {
		// 提示服务断开连接了
		BCLocaLightweight.notifyDisconnectCoreService(this);
	}
	
	
	@Override
	public void onCoreConnected() {
		// 执行连接成功后数据的更新
		MyInfo.loadMyInfo();
		// After reloading MyInfo, the main-UI visibility and the current chatting session are
		// pushed to the core, and only then is the connection announced.
		BinderProxyClient.proxyUpdateTimeDiff();
		BinderProxyClient.proxyUpdateCert();
		BinderProxyClient.proxyUpdateCoreState();
		BinderProxyClient.proxyShowMainUI(MyInfo.mMainUiShowing);
		BinderProxyClient.proxyOpenSessionDlg(MyInfo.getChattingSessionKey(), MyInfo.getChattingSessionType());
		// 提示服务连接上了
		BCLocaLightweight.notifyConnectedCoreService(this);
	}
	@Override
	public void onCoreStarted() {
		// The proxy binds to the core only once it reports the core as started.
		mClientProxy.bindCoreServer();
	}
	@Override
	public void onCoreStopSelf() {
	}
	@Override
	public Context context() {
		return this;
	}
	public void registerLocalNotifyReceiver(){
		// Unregistering first keeps repeated calls from registering the same receiver twice; the
		// receiver object itself is reused across calls.
		unregisterLocalNotifyReceiver();
		try {
			if(null == mLocalBroadcastManagerReceiver){
				mLocalBroadcastManagerReceiver = new BCServiceLocalNotify();
			}
			IntentFilter filter = new IntentFilter();
	        filter.addAction("local.notify");
	        // Only in-process broadcasts with action "local.notify" arrive here; their "key" extra
	        // selects the handling in BCServiceLocalNotify.
	        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(App.getAppContext());
			lbm.registerReceiver(mLocalBroadcastManagerReceiver, filter);
		} catch (Exception e) {}
	}
	public void unregisterLocalNotifyReceiver() {
		try {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(App.getAppContext());
    		// Any exception, such as when nothing is registered yet, is swallowed.
    		lbm.unregisterReceiver(mLocalBroadcastManagerReceiver);
        } catch (Exception ignored) {
        }
	}
	
	private BCServiceNotify mServiceNotifyBroadcast;
    private BCServiceLocalNotify mLocalBroadcastManagerReceiver;
    
    public void registServiceNotifyBroadcast(){
		// Unlike the local receiver, unregistServiceNotifyBroadcast clears the field, so each
		// registration creates a fresh BCServiceNotify.
		unregistServiceNotifyBroadcast();
        try {
        	if (mServiceNotifyBroadcast == null) {
        		mServiceNotifyBroadcast = new BCServiceNotify();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(TcpConstant.BROADCAST_SERVICE_COMMAND);
            filter.addAction(TcpConstant.BROADCAST_PACKET_RECEIVED);
            filter.addAction(TcpConstant.BROADCAST_PACKET_SEND);
            // Only senders holding TcpConstant.BROADCAST_PERMISSION are delivered, and the null
            // handler runs onReceive on the main thread.
            this.registerReceiver(mServiceNotifyBroadcast, filter, TcpConstant.BROADCAST_PERMISSION, null);
        } catch (Exception e) {
        	LogUtils.d(TAG, "registServiceNotifyBroadcast:Exception:="+e.toString());
        }
    }
    
    public void unregistServiceNotifyBroadcast(){
		try {
			// The field is cleared only after a successful unregister, so if unregisterReceiver
			// throws, the old reference is kept.
			if (null != mServiceNotifyBroadcast) {
				this.unregisterReceiver(mServiceNotifyBroadcast);
				mServiceNotifyBroadcast = null;
			}
		} catch (Exception e) {
			LogUtils.d(TAG, "unregistServiceNotifyBroadcast:Exception:="+e.toString());
		}
    }
    
    /**
     * 执行任务
     * 
     * @param runnable
     *            任务
     */
    private void executeServiceTasker(Runnable runnable) {
        // Null tasks and tasks submitted after shutdown are dropped silently. If the executor
        // still rejects a task, it runs on a new thread instead.
        if (!mSingleThreadExecutor.isShutdown() && null != runnable) {
            try {
                mSingleThreadExecutor.execute(runnable);
            } catch (RejectedExecutionException e) {
                Thread thread = new Thread(runnable);
                thread.start();
            }
        }
    }
    /** 自定义广播，带对象*/
    private void sendExBroadcastCommand(int what, Object msg, Object arg1) {
		// Uses the same "what", "obj1" and "obj2" extras that BCServiceNotify reads. Non-null msg
		// and arg1 must be Serializable, or the casts throw ClassCastException.
		Intent it = new Intent(TcpConstant.BROADCAST_SERVICE_COMMAND);
		it.putExtra("what", what);
		if (msg != null) {
			it.putExtra(
					"obj1",
					(java.io.Serializable) msg);
		}
		if (arg1 != null) {
			it.putExtra(
					"obj2",
					(Serializable) arg1);
		}
		AppConfig.getInst().sendExBroadcast(it);
	}
    
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only CONNECTIVITY_ACTION triggers a readjustment; any other action is ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            	NetworkConstantEvn.adjustNetworkEvnParameter(MessageReceiverService.this);
            }
        }
    }
    /**
     * 监听网络变化
     */
    private void registerConnectivityReceiver() {
        if (mConnectivityReceiverFilter == null) {
        	mConnectivityReceiverFilter = new IntentFilter();
        	mConnectivityReceiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mConnectivityReceiver, mConnectivityReceiverFilter);
        }
    }
    
    private void unregisterConnectivityReceiver() {
        try {
        	// The filter is cleared before unregistering, so a later registerConnectivityReceiver
        	// call registers again even if unregisterReceiver throws.
        	mConnectivityReceiverFilter = null;
            unregisterReceiver(mConnectivityReceiver);
        } catch (Exception ignored) {
        }
    }
    
    private class BCServiceNotify extends BroadcastReceiver{
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.e("TK", "--------------- MessagereceiverService   onReceive = "+action);
			// Intents without an action are ignored.
			if(TextUtils.isEmpty(action)){
				return;
			}
			if (action.equals( TcpConstant.BROADCAST_PACKET_RECEIVED)) {
				BaseMessage packet = (BaseMessage)intent.getSerializableExtra("obj1"); //收到的消息 类型
			}else if(action.equals( TcpConstant.BROADCAST_PACKET_SEND)){
				BaseMessage packet = (BaseMessage)intent.getSerializableExtra("obj1"); //发送的消息 类型
			}else if(action.equals( TcpConstant.BROADCAST_SERVICE_COMMAND)){
				int what = intent.getIntExtra("what", -1);
				LogUtils.e("TK", "--------------- MessagereceiverService   onReceive = "+action + "   what = "+what);
				if(TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS==what){
					MyInfo.loadMyInfo();
					// Unlike onCoreConnected, login success clears the presence cache first and
					// does not push UI or session state to the core.
					AppConfig.getInst().clearPresenceInfo();
					BinderProxyClient.proxyUpdateTimeDiff();
					BinderProxyClient.proxyUpdateCert();
					BinderProxyClient.proxyUpdateCoreState();
				}else if(TcpConstant.NOTIFY_UPDATE_PRESENCE_STATE == what){
					// Merge example: if the cache holds pin A with status 1 and the list brings A
					// with status 2, the cached object keeps its identity but takes the new ct and
					// status. A pin not yet cached is stored as the incoming object itself.
					ArrayList<CoreStatusUtils.LocalStatus> presenceList = (ArrayList<CoreStatusUtils.LocalStatus>)intent.getSerializableExtra("obj1");
					if(null==presenceList||presenceList.isEmpty()){
						return;
					}
					for (CoreStatusUtils.LocalStatus presence:presenceList) {
						CoreStatusUtils.LocalStatus status_cache = AppConfig.getInst().getPresenceInfo(presence.app_pin);
						if(null!=status_cache){
							status_cache.ct = presence.ct;
							status_cache.status = presence.status;
						}else{
							AppConfig.getInst().putPresenceInfo(presence.app_pin, presence);
						}
						
					}
				}else if(TcpConstant.NOTIFY_SELLER_NOTIFY_MSG == what){
					// The cast selects the showNotification overload for a chat message; the next
					// branch selects the one for a notice.
					AppConfig.getInst().showNotification((TbChatMessages)intent.getSerializableExtra("obj1"));
				}else if(TcpConstant.NOTIFY_SELLER_NOTIFY_NOTICE == what){
					AppConfig.getInst().showNotification((TbNotice)intent.getSerializableExtra("obj1"));
				}
			}
		}
    }
    
    private class BCServiceLocalNotify extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent){
			String action;
			if(null!=intent){
				// The "key" extra is compared ignoring case, so "Presence_Changed" also matches.
				action=intent.getStringExtra("key");
				if(TextUtils.isEmpty(action)){
					return;
				}
				if(StringUtils.isStringEqualsIgnoreCase(action, "presence_changed")){
					// The list travels in the "value" extra and is merged into the cache exactly
					// as in BCServiceNotify; an empty or missing list returns early.
					ArrayList<CoreStatusUtils.LocalStatus> presenceList = (ArrayList<CoreStatusUtils.LocalStatus>) intent.getSerializableExtra("value");
                    if(null==presenceList||presenceList.isEmpty()){
                    	return;
                    }
                    for (CoreStatusUtils.LocalStatus presence:presenceList) {
                    	CoreStatusUtils.LocalStatus status_cache = AppConfig.getInst().getPresenceInfo(presence.app_pin);
                    	if(null!=status_cache){
                    		status_cache.ct = presence.ct;
                    		status_cache.status = presence.status;
                    	}else{
                    		AppConfig.getInst().putPresenceInfo(presence.app_pin, presence);
                    	}
                    	
                    }
				}
			}
		}
    }
}
