/*
 * Holds process-wide seller-app state behind a lazily created singleton: the signed-in user read
 * from preferences, settings loaded from the database, caches for chat groups, contacts,
 * customers, blacklist entries and chat files, the list of running activities, and notification
 * sound and vibration. Lookups check the in-memory map or LRU cache first and fall back to
 * DbHelper; only chat groups found in the database are put back into their cache. Server time is
 * kept as an offset from the device clock, so formatted timestamps follow the server. clear()
 * drops the singleton, so the next getInst() rebuilds the state from preferences and the database.
 */
package jd.dd.seller;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import com.jd.jss.sdk.service.JCSService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbAccountInfo;
import jd.dd.seller.db.dbtable.TbBlackList;
import jd.dd.seller.db.dbtable.TbChatGroups;
import jd.dd.seller.db.dbtable.TbChatMessages;
import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.db.dbtable.TbCustomer;
import jd.dd.seller.db.dbtable.TbMySetting;
import jd.dd.seller.db.dbtable.TbTracker;
import jd.dd.seller.http.entities.IepContactList;
import jd.dd.seller.tcp.TcpConstant;
import jd.dd.seller.tcp.UserInfo;
import jd.dd.seller.ui.fragment.FragmentActivityMain;
import jd.dd.seller.util.DateUtils;
import jd.dd.seller.util.LogUtils;
import jd.dd.seller.util.ManifestUtils;
import jd.dd.seller.util.cache.ListBitmapUtils;
import jd.dd.seller.util.cache.LruObjectCache;
import jd.dd.seller.util.jss.JSSConfigUtils;
import jd.dd.seller.util.jss.quickreply.FastReplyGroup;

public class AppConfig {
	
	public static final String TAG = AppConfig.class.getSimpleName();
	
	/**
	 * Singleton slot, filled by getInst() and set back to null by clear().
	 */
	private static AppConfig instance;
	
	public static boolean Multiprocessing = false;
	
    public boolean mIsGestureShow = false;

    /**
     * Filled by trackerHost() from the first non-null tracker loaded in loadAPNs(); a tracker with
     * an empty host leaves the previous mConnectHost in place.
     */
    public int mTcpPort;
    public String mConnectHost;
    public TbAccountInfo mAccountInfo;
    public String mAutoReplyLocalFilePath;
    
    public IepContactList mContactList;
    
    public List<Object>  mSmilyRecentList = new ArrayList<Object>();
    public List<FastReplyGroup> mQuickReplylist = new ArrayList<FastReplyGroup>();
    
    
    /**
     * A plain ArrayList with no locking, kept in registration order; hasMainActivity and
     * finishActivitysExceptCacheUI walk it from the newest entry back.
     */
    private List<Activity> mRuningActivitys = new ArrayList<Activity>();
    
	public  String    mPhotoPath; 
	
    public String mPendingChater;
	public String mPendingGroupId;
	public String mPendingChaterFromThirdApp;
	public String mPendingUserFromThirdApp;
	public String mPendingGroupIdFromThirdApp;
	public boolean mPendingIsWorkmateFromThirdApp;
	public int mPendingTypeFromThirdApp;
	
	public boolean mSendPhoto = false;

	public boolean isShowingMainUi = false;
    
    public UserInfo mMy;

    public Context mAppContext;
    
    private MediaPlayer mMediaPlayer;
    private Vibrator mVibrator;
    
    public boolean isFromLoginAction = false;    
    public String networkType = "ACCESS_TYPE_OTHER";    
    /**
     * Filled by loadAPNs; CopyOnWriteArrayList lets trackerHost iterate while another thread
     * clears or refills the list.
     */
    public CopyOnWriteArrayList<TbTracker> mAPNs = new CopyOnWriteArrayList<TbTracker>();    
    
    public TbChatMessages     mMessageContent;
    public List<TbChatMessages> mMessages;    
    public Activity mActivityChatRecord;
    
    /**
     * Vibrator pattern in milliseconds: wait 100, then vibrate 400; vibrate() passes repeat index
     * -1, so it plays once.
     */
    static long[] VIBRATOR_PATTERN = {100, 400};
    
    public String mAutoReplyFileName;
    public String mAutoReplyBucketName = "bucket.example";
    public Map<String, Object> mAutoReplyEntitys;
    
    public String quickReplyOutLink;
    public String netCertService;
    public JCSService service;
    public JSSConfigUtils jssConfig;
    /**
     * Milliseconds the device clock runs ahead of the server, set by synchrosizedServerTime; while
     * it is 0, synchronized time equals device time.
     */
    public long timeDiff = 0;
    
    /**
     * Each created with a size of 10 in the constructor: chat groups keyed by gid, chat file
     * strings by key, and chat image bitmaps by key.
     */
    private LruObjectCache mChatGroups;
    private LruObjectCache mChatFileCache;
    private LruObjectCache mChatImageFileCache;
	
	private Handler        mChattingHandler;
	/**
	 * Views keyed by the caller's id; createChatItemView hands back the same View instance for the
	 * same id.
	 */
	private HashMap<Integer, View> mViewPools;
	
	/**
	 * Contacts keyed by uid; unlike the customer and blacklist HashMaps, this ConcurrentHashMap
	 * accepts concurrent puts and reads.
	 */
	public ConcurrentHashMap<String, TbContact> mMyContacts;
	private HashMap<String, TbCustomer> mMyCustomers;
	
	public HashMap<String, TbBlackList> black_list;
	
	/**
	 * Substrings tested by isHasPrompt; while empty, no content matches.
	 */
	public ArrayList<String> mFilts = new ArrayList<String>() ;
	
	public String mChatingUID;
	public String mChatingGID;
	
	/**
	 * 10 * 60 * 1000 = 600000 ms, ten minutes.
	 */
	public static final int LOCK_TIME = 10*60*1000;
	
	public static final String NEW_MSG_COUNT_MORE_99 = "···";
	
	public ListBitmapUtils mListBitmapUtils;
	public ArrayList<TbContact> org_list;
	

	/**
	 * mMy must be read before loadMySetting, which needs mMy.pin to load the settings row. If
	 * creating or configuring the MediaPlayer throws, a player built from the bundled R.raw.msg
	 * resource is used instead.
	 */
	public AppConfig() {
		mAppContext = App.getInst();
		mMy = AppMyAccount.get(mAppContext);
		mChatGroups = new LruObjectCache(10);
		mChatFileCache = new LruObjectCache(10);
		mChatImageFileCache = new LruObjectCache(10);
		mViewPools = new HashMap<Integer, View>();
		mMyContacts = new ConcurrentHashMap<String, TbContact>();
		black_list =  new HashMap<String, TbBlackList>();
		mMyCustomers = new HashMap<String, TbCustomer>();
		
		try{
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
		}catch(Exception e){
			mMediaPlayer = null;
			mMediaPlayer = MediaPlayer.create(App.getInst(), R.raw.msg);
		}
		
		mVibrator = (Vibrator)App.getInst().getSystemService(App.VIBRATOR_SERVICE);
		
		mListBitmapUtils = new ListBitmapUtils(mAppContext);
		
		loadMySetting();
	    initApp();		
	}
	
	/**
	 * Synchronized so two threads cannot build two instances; the first call runs the constructor,
	 * with its database and preference reads, on the calling thread.
	 */
	public synchronized static AppConfig getInst() {
		if (null == instance) {
			instance = new AppConfig();
		}
		
		return instance;
	}
	
	public void init() {
	}
	
	public void initApp(){}
	
	/**
	 * Nulls the singleton first, so later getInst() calls build a fresh instance, while this
	 * object still releases its player, cancels vibration and empties its activity list and bitmap
	 * utilities. Contact, customer and file caches are left as they are.
	 */
	public void clear() {
		instance = null;
		mChatGroups.clear();
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mVibrator.cancel();
		mRuningActivitys.clear();
		
		mListBitmapUtils.clear();
	}
	
	/**
	 * Uses the system default notification sound when mMySetting.isDefaultRingtone is set,
	 * otherwise the bundled R.raw.msg URI. reset() lets one player be reused for each message, and
	 * any error is only printed, so a failed sound does not reach the caller.
	 */
	public void playSound() {
		try {
			if(mMediaPlayer != null){
				Uri uri = mMySetting.isDefaultRingtone ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : 
					Uri.parse("android.resource://" + mAppContext.getPackageName() + "/" + R.raw.msg);
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(mAppContext, uri);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void vibrate(){
		mVibrator.vibrate(VIBRATOR_PATTERN, -1);
	}

	public TbMySetting mMySetting;
	/**
	 * When no account is stored, mMySetting keeps its earlier value (null on first load);
	 * jssConfig is created once and kept across reloads.
	 */
	public void loadMySetting(){
		if(mMy!=null){
			mMySetting =  DbHelper.getMySetting(mMy.pin);

			
		}
		if(jssConfig == null){
			jssConfig = new JSSConfigUtils();
		}
	}
	
	public void saveMySetting(){
		DbHelper.saveMySetting(mMySetting);
	}

	/**
	 * Returns true if any registered activity is a FragmentActivityMain, scanning from the newest
	 * entry.
	 */
	public boolean hasMainActivity(){
	        int size = mRuningActivitys.size();
	        if (size > 0) {
	            for (int i = size -1; i >= 0; i--) {
	                Activity activity = mRuningActivitys.get(i);
                    if (activity instanceof FragmentActivityMain) {
                        return true;
                    }
	            }
	        }
	        
	        return false;
	    }
	
	/**
	 * Matches the system-reported top activity name by suffix against each activity's local class
	 * name; returns the first registered match, or null if none matches.
	 */
	public Activity findTopActivity(){
		String topActivityName = ManifestUtils.getTopActivityName(App.getInst());
		Activity retAct = null;
		for(Activity activity : mRuningActivitys){			
			if(topActivityName.endsWith(activity.getLocalClassName())){	
				retAct = activity;
				break;
			}
		}
		
		return retAct;
	}
	
	/**
	 * Finishes each registered activity, then empties the list so none of them stays registered.
	 */
	public void finishActivitys() {
        for (Activity activity : mRuningActivitys) {
            activity.finish();
        }

        mRuningActivitys.clear();
    }

    public void finishActivitysExceptCacheUI() {
	        int size = mRuningActivitys.size();
	        if (size > 0) {
	            // Walks backwards so remove(i) does not shift the indexes still to be visited;
	            // FragmentActivityMain instances stay running and registered.
	            for (int i = size -1; i >= 0; i--) {
	                Activity activity = mRuningActivitys.get(i);
                    if (!(activity instanceof FragmentActivityMain)) {
                    	activity.finish();
						mRuningActivitys.remove(i);
                    }
	            }
	        }
    }
	
	public void addActivity(Activity activity) {
        mRuningActivitys.add(activity);
    }

    public void removeActivity(Activity activity) {
        mRuningActivitys.remove(activity);
    }    
	
    public boolean isNotifiyReceivedMessage(TbChatMessages message){
    	// True unless the sender (from2) is the user whose chat is open; with no chat open
    	// (mChatingUID null), every message notifies.
    	return mChatingUID == null || !mChatingUID.equals(message.from2);
    }
    
    /**
     * Parses the server string as yyyy-MM-dd HH:mm:ss in the device time zone; if parsing fails,
     * device time is used and the offset becomes about 0. Example: device 10:00:05, server
     * 10:00:00 gives timeDiff 5000, which getSynchronizedTime then subtracts.
     */
    public void synchrosizedServerTime(String serverTime){
    	Date nowDate = null;		
		try	{
			SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			nowDate = simpleDF.parse(serverTime);
		} catch (ParseException pe) {
			nowDate = new Date();
		}
		
		DateUtils.getFullDateTimeEN();
		timeDiff = System.currentTimeMillis() - nowDate.getTime();
    }
    
    /**
     * Device time minus timeDiff, formatted in the same pattern used to parse the server time, so
     * the result reads as server time.
     */
    public String getSynchronizedTime(){
    	Date nowDate = new Date(System.currentTimeMillis() - timeDiff);
		
		SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
		String now = simpleDF.format(nowDate);

		return now;
    }
    
    public String getSynchronizedTimeMoreDay(){
    	// Same as getSynchronizedTime but 86400000 ms (24 hours) later.
    	Date nowDate = new Date(System.currentTimeMillis() - timeDiff + 86400000L);
		
		SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
		String now = simpleDF.format(nowDate);

		return now;
    }
    
    public void putChatGroup(TbChatGroups chatGroup) {
        if (null != chatGroup) {
            mChatGroups.put(chatGroup.gid, chatGroup);
        }
    }
    
	private TbChatGroups getChatGroupFromCache(String gid) {
		if (TextUtils.isEmpty(gid)) {
			return null;
		}
		return (TbChatGroups)mChatGroups.get(gid);
	}
	
	private void deleteChatGroupFromCache(String gid) {
		if (TextUtils.isEmpty(gid)) {
			return;
		}
		mChatGroups.remove(gid);
	}
	
	private TbChatGroups getChatGroupFromDB(String gid) {
		if (TextUtils.isEmpty(gid) || null == mMy || TextUtils.isEmpty(mMy.pin)) {
			return null;
		}
		return DbHelper.getGroups(mMy.pin, gid);
	}
	
	/**
	 * Cache first, then the database for the signed-in pin; a database hit is cached so the next
	 * lookup skips the database. Returns null for an empty gid or when neither source has the
	 * group.
	 */
	public TbChatGroups getChatGroupInfo(String gid) {
		if (TextUtils.isEmpty(gid)) {
			return null;
		}
		
		TbChatGroups ret = getChatGroupFromCache(gid);
		if (ret == null) {
			ret = getChatGroupFromDB(gid);
			if (ret != null)
				putChatGroup(ret);
		}
		
		return ret;
	}
	
	/**
	 * Removes from both cache and database, so getChatGroupInfo cannot reload the group from
	 * either.
	 */
	public void deleteChatGroupInfo(String gid) {
		deleteChatGroupFromCache(gid);
		DbHelper.deleteGroups(mMy.pin, gid);
	}
	
	/**
	 * Requires a signed-in pin even for a cache hit, and checks the cache before querying the
	 * database.
	 */
	public boolean hasChatGroupInfo(String gid){
		if (TextUtils.isEmpty(gid) || null == mMy || TextUtils.isEmpty(mMy.pin)) {
			return false;
		}
		return mChatGroups.containsKey(gid) || DbHelper.hasGroupInfo(mMy.pin, gid);
	}
	
	/**
	 * Stores the current time, as formatted by DateUtils.getFullDateTimeCN, under the
	 * get.group.time preference.
	 */
	public void recordGetGroupRequest() {
		AppPreference.putString(mAppContext, "get.group.time", DateUtils.getFullDateTimeCN());
	}
	
	public boolean isExpireForGetGroup() {
		String lastRequestTime = AppPreference.getString(mAppContext, "get.group.time", null);
		if (TextUtils.isEmpty(lastRequestTime)) {
			
		} else {
			
		}
		
		return false;
	}
	
	/**
	 * Null keys and values are ignored, so no null is stored, and a null from getChatFileCache
	 * means the key is not cached.
	 */
	public void putChatFileCache(String key, String value) {
        if (null != key  && null != value) {
        	mChatFileCache.put(key, value);
        }
    }
	
	public String getChatFileCache(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		return (String)mChatFileCache.get(key);
	}
	
	public Bitmap getChatImageFileCache(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		return (Bitmap)mChatImageFileCache.get(key);
	}
	
	public void putChatImageFileCache(String key, Bitmap bm) {
        if (null != key  && null != bm) {
        	mChatImageFileCache.put(key, bm);
        }
    }
	
	/**
	 * Falls back to the gid itself when the group is unknown or has an empty name; may read the
	 * database through getChatGroupInfo.
	 */
	public String getGroupName(String gid) {
		String name = gid; 
		TbChatGroups group = getChatGroupInfo(gid);
		if (group != null && !TextUtils.isEmpty(group.name)) {
			name = group.name;
		}
		
		return name;
	}
	
	/**
	 * Replaces the tracker list with the database rows, then picks host and port from them; a null
	 * result leaves the list empty and the host and port unchanged.
	 */
	public void loadAPNs() {
		mAPNs.clear();
		List<TbTracker> trackers = DbHelper.getTrackerInfo();
		if (trackers != null) {
			for (TbTracker tracker:trackers) {
			    mAPNs.add(tracker);
			}
		}
		
		trackerHost();
	}
	
	// Only the first non-null tracker is used.
	private void trackerHost() {
		if (!mAPNs.isEmpty()) {
			for (TbTracker tracker:mAPNs) {
				if (tracker == null) {
					continue;
				}
				
				String[] ip_port = TbTracker.decomposeIpPort(tracker.ip_adderss, String.valueOf(TcpConstant.TCP_SERVER_PORT_DEFAULT));
				if (ip_port != null && 2 == ip_port.length) {
					LogUtils.d(TAG, "AppConfig.trackerHost is->" + ip_port[0] + ":" + ip_port[1]);
					try	{
						if (!TextUtils.isEmpty(ip_port[0])) {
							mConnectHost = ip_port[0];
						}
						// If the port part is not a number, Integer.valueOf throws and mTcpPort
						// keeps its old value, although mConnectHost may already have been
						// updated.
						mTcpPort = Integer.valueOf(ip_port[1]);
					} catch(Exception e) {
						e.toString();
					}
				}
				// Returns after the first non-null tracker, whether or not its address split into
				// two parts.
				return;
			}
		}
	}
	
	public boolean isAction() {
		ActivityManager am = (ActivityManager)App.getInst().getSystemService(Context.ACTIVITY_SERVICE);
        // True when this app's main process is in the foreground (since Android 5 the running
        // tasks are only the app's own).
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && App.getInst().getPackageName().equals(process.processName)) {
                    return true;
                }
            }
        }
        
        return false;
	}
	
	public void setChatHandler(Handler handler){
		mChattingHandler = handler;
	}
	
	public Handler getChatHandler(){
		return mChattingHandler;
	}
	
	public void releaseChatHandler(){
		mChattingHandler = null;
	}
	
	/**
	 * Inflates R.layout.chatting_msg_item once per id and returns the pooled View afterwards;
	 * inflation errors are swallowed and give null.
	 */
	public View createChatItemView(int id){
		View view = null;
		try {
			Integer key = id;
			view = mViewPools.get(key);
			if(view == null){
				view = View.inflate(mAppContext, R.layout.chatting_msg_item, null);
				mViewPools.put(key, view);
			}
		} catch(Exception e){
			
		}
		
		return view;
	}
	
	public void putMyContacts(List<TbContact> contacts) {
        if (null != contacts) {
        	for (TbContact contact:contacts) {
        		mMyContacts.put(contact.uid, contact);
        	}
        }
    }
	
	public void putMyContact(TbContact contact) {
        if (null != contact) {
        	if (contact.uid.equals("sample_account_07") && TextUtils.isEmpty(contact.avatar)) {
        		LogUtils.d("--", "---------------------------onLoadFinished - avatar = null");
        	}
        	mMyContacts.put(contact.uid, contact);
        }
    }
	
	/**
	 * Falls back to the database for the signed-in pin, but the result is not put into
	 * mMyContacts, so each repeated miss queries the database again.
	 */
	public TbContact getMyContact(String contactId) {
		TbContact ret = mMyContacts.get(contactId);
		if (ret == null) {
			ret = DbHelper.getContacts(mMy.pin, contactId, 1);
		}
        return ret;
    }
	
	/**
	 * A new list built from the map's values, so callers can change it without touching the map;
	 * order follows the map's iteration.
	 */
	public ArrayList<TbContact> getMyContacts() {
		ArrayList<TbContact> ret = new ArrayList<TbContact>(mMyContacts.values());
        return ret;
    }
	
	public void removeMyContact(String contactId) {
		mMyContacts.remove(contactId);
    }
	
	public void clearMyContacts() {
        if (null != mMyContacts) {
        	mMyContacts.clear();
        }
    }
	
	/**
	 * Clears the pending chat targets; mPendingIsWorkmateFromThirdApp and mPendingTypeFromThirdApp
	 * keep their values.
	 */
	public void clearPendingInfo() {
		mPendingChater = null;
        mPendingGroupId = null;
        mPendingChaterFromThirdApp = null;
        mPendingUserFromThirdApp = null;
        mPendingGroupIdFromThirdApp = null;
    }
	
	/**
	 * Customers are keyed by pin; a later customer with the same pin replaces the earlier one.
	 */
	public void putMyCustomers(List<TbCustomer> list) {
        if (null != list) {
        	for (TbCustomer contact:list) {
        		mMyCustomers.put(contact.pin, contact);
        	}
        }
    }
	
	public void putMyCustomer(TbCustomer contact) {
        if (null != contact) {
        	mMyCustomers.put(contact.pin, contact);
        }
    }
	
	/**
	 * The database fallback looks up by id alone, without the signed-in pin, and the result is not
	 * cached.
	 */
	public TbCustomer getMyCustomer(String contactId) {
		TbCustomer ret = mMyCustomers.get(contactId);
		if (ret == null) {
			ret = DbHelper.getCustomer(contactId);
		}
        return ret;
    }
	
	public void removeMyCustomers(String contactId) {
		mMyCustomers.remove(contactId);
    }
	
	public void clearMyCustomers() {
        if (null != mMyCustomers) {
        	mMyCustomers.clear();
        }
    }
	
	public void put_all_black_list(TbBlackList contact) {
        if (null != contact) {
        	black_list.put(contact.uid, contact);
        }
    }
	
	public ArrayList<TbBlackList> get_all_black_list() {
		ArrayList<TbBlackList> ret = new ArrayList<TbBlackList>(black_list.values());
        return ret;
    }
	
	/**
	 * Looks up by uid, then in the database for the signed-in pin; database hits are not added to
	 * black_list.
	 */
	public TbBlackList get_user_black_list(String contactId) {
		TbBlackList ret = black_list.get(contactId);
		if (ret == null) {
			ret = DbHelper.get_user_black_list(mMy.pin, contactId, 1);
		}
        return ret;
    }
	
    /**
     * True as soon as any filter string occurs in content; an empty filter string matches any
     * content.
     */
    public boolean isHasPrompt(String content){
    	boolean hasPrompt = false;
    	for(String filt : mFilts){
    		if(content.contains(filt)){
    			hasPrompt = true;
    			break;
    		}
    	}
    	return hasPrompt;
    }

}
