/*
 * Routes incoming commands and packets to registered protocol managers. A lazily created singleton
 * builds two indexes at construction from each manager's declared types: one from int command
 * types to managers and one from message type strings to managers, plus a set of known message
 * types. The static entry points post each dispatch, and each listener add or remove, through
 * App.runDelay with zero delay, so the work runs later rather than on the caller's stack. Managers
 * are also looked up by service name; the user status manager is the only one registered.
 */
package jd.dd.waiter.protocoldelivery;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.dd.waiter.App;
import jd.dd.waiter.protocoldelivery.user.DDUserStatusManager;
import jd.dd.waiter.util.CollectionUtils;

public class ProtocolDeliveryManager {

    /**
     * Service key under which the DDUserStatusManager instance is stored.
     */
    public static final String MANAGER_USER_STATUS = "userStatus";

    private static final String TAG = "myTag";
    /**
     * When true, each inner dispatch logs the matched manager count and the type.
     */
    private static boolean DEBUG = false;
    private static ProtocolDeliveryManager ourInstance;

    /**
     * Maps a service name to its manager and is read by getProtocolManager.
     */
    private Map<String, IProtocolManager> mManagerMap = new HashMap<>();
    /**
     * Maps a command type to the managers that listed it in getProtocolTypes.
     */
    private SparseArray<List<IProtocolManager>> mProtocolManagerMapList = new SparseArray<>();
    /**
     * Maps a message type to the managers that listed it in getMessageTypes.
     */
    private Map<String, List<IProtocolManager>> mProtocolManagerMapList2 = new HashMap<>();
    /**
     * Holds every message type that has at least one manager; string dispatches for any other type
     * are dropped before posting.
     */
    private Set<String> mProtocolPacketSet = new HashSet<>();

    /**
     * The null check runs both before and inside the class lock, so concurrent first callers still
     * end up with a single instance.
     */
    public static ProtocolDeliveryManager instance() {
        if (ourInstance == null) {
            synchronized(ProtocolDeliveryManager.class) {
                if (ourInstance == null)
                    ourInstance = new ProtocolDeliveryManager();
            }
        }
        return ourInstance;
    }

    /**
     * Returns null for an unknown service name, so callers must check the result.
     */
    public static IProtocolManager getProtocolManager(String service) {
        return ProtocolDeliveryManager.instance().getCacheProtocolManager(service);
    }

    /**
     * Listeners can only be attached to managers that extend BaseProtocolManager; any other
     * IProtocolManager is ignored without error.
     */
    public static void addProtocolListener(IProtocolManager manager, IProtocolListener l) {
        if (manager instanceof BaseProtocolManager) {
            BaseProtocolManager baseManager = (BaseProtocolManager) manager;
            ProtocolDeliveryManager.instance().addProtocolListenerSync(baseManager, l);
        }
    }

    public static void removeProtocolListener(IProtocolManager manager, IProtocolListener l) {
        if (manager instanceof BaseProtocolManager) {
            BaseProtocolManager baseManager = (BaseProtocolManager)manager;
            ProtocolDeliveryManager.instance().removeProtocolListenerSync(baseManager, l);
        }
    }

    public static void dispatchProtocol(final String messageType, final BaseMessage msg, final Intent intent) {
        ProtocolDeliveryManager.instance().dispatchProtocolSync(messageType, msg, intent);
    }

    public static void dispatchProtocol(final int cmdType, final Object extra1, final Object extra2, final Intent intent) {
        ProtocolDeliveryManager.instance().dispatchProtocolSync(cmdType, extra1, extra2, intent);
    }

    /**
     * Managers are registered only here, so the set of managers is fixed once the singleton
     * exists.
     */
    private ProtocolDeliveryManager() {
        DDUserStatusManager userStatusManager = new DDUserStatusManager();
        fillProtocolManagerToListenerMap(userStatusManager);
        mManagerMap.put(MANAGER_USER_STATUS, userStatusManager);
    }

    private void fillProtocolManagerToListenerMap(IProtocolManager manager) {
        if (manager != null) {
            {
                // For example, DDUserStatusManager lists NOTIFY_STATUS_LOGIN_SUCCESS and
                // NOTIFY_FAILURE_88, so each of those keys gets a list holding that manager. The
                // contains check keeps a manager from appearing twice under a key if it repeats a
                // type.
                int[] keys = manager.getProtocolTypes();
                if (keys != null && keys.length > 0) {
                    for (int key : keys) {
                        List<IProtocolManager> valList = mProtocolManagerMapList.get(key);
                        if (valList == null) {
                            valList = new ArrayList<>();
                            mProtocolManagerMapList.put(key, valList);
                        }
                        if (!valList.contains(manager))
                            valList.add(manager);
                    }
                }
            }
            {
                // A null or empty array, such as the base class's null, registers nothing here.
                String[] types = manager.getMessageTypes();
                if (types != null && types.length > 0) {
                    for (String messageType : types) {
                        mProtocolPacketSet.add(messageType);

                        List<IProtocolManager> valList = mProtocolManagerMapList2.get(messageType);
                        if (valList == null) {
                            valList = new ArrayList<>();
                            mProtocolManagerMapList2.put(messageType, valList);
                        }
                        if (!valList.contains(manager))
                            valList.add(manager);
                    }
                }
            }
        }
    }

    private void dispatchProtocolSync(final String messageType, final BaseMessage msg, final Intent intent) {
        // Unknown message types are filtered out here, before posting, unlike the int path, which
        // always posts.
        if (mProtocolPacketSet.contains(messageType)) {
            App.runDelay(new Runnable() {
                @Override
                public void run() {
                    dispatchProtocolInner(messageType, msg, intent);
                }
            }, 0);
        }
    }

    /**
     * Always posts, even when no manager handles cmdType; in that case the inner method finds
     * none.
     */
    private void dispatchProtocolSync(final int cmdType, final Object extra1, final Object extra2, final Intent intent) {
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                dispatchProtocolInner(cmdType, extra1, extra2, intent);
            }
        }, 0);
    }

    private void dispatchProtocolInner(final String messageType, final BaseMessage msg, final Intent intent) {
        List<IProtocolManager> valList = mProtocolManagerMapList2.get(messageType);
        int size = CollectionUtils.size(valList);
        if (DEBUG) {
            Log.d(TAG,String.format("dispatchProtocolInner2: size=%d,type=%s", size, messageType));
        }
        // Managers are called in reverse order of registration, last added first.
        for (int i = size - 1; i >= 0; i--){
            IProtocolManager manager = valList.get(i);
            manager.dispatchMessage(messageType, msg, intent);
        }
    }

    private void dispatchProtocolInner(final int cmdType, final Object extra1, final Object extra2, final Intent intent) {
        // SparseArray.get returns null for a key that was never registered.
        List<IProtocolManager> valList = mProtocolManagerMapList.get(cmdType);
        int size = CollectionUtils.size(valList);
        if (DEBUG) {
            Log.e(TAG,String.format("dispatchProtocolInner: size=%d,type=%d", size, cmdType));
        }
        for (int i = size - 1; i >= 0; i--){
            IProtocolManager manager = valList.get(i);
            manager.dispatchProtocol(cmdType, extra1, extra2, intent);
        }
    }

    /**
     * The first containsKey runs without the lock, and on a miss the lookup is repeated under the
     * class lock. Nothing is created on a miss, so the result stays null.
     */
    private IProtocolManager getCacheProtocolManager(String service) {
        IProtocolManager ret = null;
        if (mManagerMap != null) {
            if (mManagerMap.containsKey(service)) {
                ret = mManagerMap.get(service);
            } else {
                synchronized(ProtocolDeliveryManager.class) {
                    if (mManagerMap.containsKey(service)) {
                        ret = mManagerMap.get(service);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * The listener is added when the posted task runs, not when this method returns.
     */
    private void addProtocolListenerSync(final BaseProtocolManager manager, final IProtocolListener l) {
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                manager.addProtocolListener(l);
            }
        }, 0);
    }

    /**
     * Removal is deferred the same way, so the listener can still be called until the posted task
     * runs.
     */
    private void removeProtocolListenerSync(final BaseProtocolManager manager, final IProtocolListener l) {
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                manager.removeProtocolListener(l);
            }
        }, 0);
    }

}
