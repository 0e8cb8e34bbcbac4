/*
 * Holds the process-wide session state of the chat client in one lazily created singleton. This
 * state covers the signed-in identity (read through MyInfo.mMy), image sizes derived from the
 * screen, caches of contacts, customers, last messages, presence and black-list entries, the list
 * of live activities, and notification settings. initApp must run before most other calls, because
 * it sets the context, media player, vibrator, bitmap helpers and notify config that later methods
 * use without null checks. Activities register through addActivity and removeActivity, and the
 * has, find and finish methods scan that list. Logout goes through quitSelf, then
 * quitSelfClearCache, then finishActivitys. Incoming messages are either broadcast to an open chat
 * screen (notifyForegroundChatUI) or turned into sound, vibration and system notifications
 * (showNotification).
 */
package jd.dd.waiter;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jd.jss.sdk.service.JCSService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.tracker.TbTracker;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbAccountInfo;
import jd.cdyjy.jimcore.db.dbtable.TbBlackList;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;
import jd.cdyjy.jimcore.db.dbtable.TbLoginer;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.cdyjy.jimcore.db.dbtable.TbNotice;
import jd.cdyjy.jimcore.db.dbtable.TbNoticeType;
import jd.cdyjy.jimcore.http.entities.IeqAllPhases;
import jd.cdyjy.jimcore.tcp.NotifyUtils;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.cdyjy.jimcore.tools.CoreStatusUtils;
import jd.cdyjy.jimcore.tools.StringUtils;
import jd.dd.compact.push.PushCompact;
import jd.dd.waiter.core.MessageReceiverService;
import jd.dd.waiter.lockscreen.pattern.CreateGesturePasswordActivity;
import jd.dd.waiter.lockscreen.pattern.UnlockGesturePasswordActivity;
import jd.dd.waiter.ui.ActivitySignIn;
import jd.dd.waiter.ui.call.DDCallPermissionManager;
import jd.dd.waiter.ui.call.IDDCallPermissionListener;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import jd.dd.waiter.ui.notification.DDNotificationPendingIntent;
import jd.dd.waiter.ui.notification.DDNotifyConfig;
import jd.dd.waiter.ui.notification.DDNotifyPage;
import jd.dd.waiter.ui.notification.DDPOPDataNotification;
import jd.dd.waiter.ui.ordermanage.DDWaiterLogistics;
import jd.dd.waiter.ui.util.BitmapUtils;
import jd.dd.waiter.ui.util.SmilyParser;
import jd.dd.waiter.util.DataUtils;
import jd.dd.waiter.util.DateUtils;
import jd.dd.waiter.util.JSONUtils;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.ManifestUtils;
import jd.dd.waiter.util.cache.ListBitmapUtils;
import jd.dd.waiter.util.cache.LruObjectCache;
import jd.dd.waiter.util.jss.JSSConfigUtils;
import jd.dd.waiter.util.jss.autoreply.AutoReplyEntities;

public class AppConfig {

	/**
	 * 1000 * 60 * 10 = 600,000 ms, which is ten minutes.
	 */
	public static final int LOCK_TIME = 1000 * 60 * 10;
	public static final String NEW_MSG_COUNT_MORE_99 = "99+";
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms.
	 */
	public static final long TRACKER_TIME = 1000 * 60 * 30;//30min
	private static AppConfig instance;
	public static final String TAG = AppConfig.class.getSimpleName();
		
	/**
	 * These sizes are only starting values; initDisplayData overwrites the thumbnail and minimum
	 * sizes from the real screen, and lowers the send size on small screens.
	 */
	public static int THUMBNAIL_WIDTH  = 540;
	public static int THUMBNAIL_HEIGHT = 960;
	public static int SEND_IMAGE_WIDTH  = 540;
	public static int SEND_IMAGE_HEIGHT = 960;	
	public static int MIN_IMAGE_WIDTH  = 100;
	public static int MIN_IMAGE_HEIGHT = 100;
	/**
	 * Uses the Android vibrator pattern format: the first entry is the delay before vibrating (100
	 * ms), the second is the time the vibrator stays on (400 ms).
	 */
	static long[] VIBRATOR_PATTERN = new long[] { 100, 400 };

	/**
	 * One capacity shared by the customer cache and the last-message cache; getMyCustomer and
	 * getLastMessage compare cache sizes against it to decide when to read the database.
	 */
	private static final int LRU_CACHE_RECENT_CONTACT_SIZE = 500;

	
    public JCSService service;
    public TbAccountInfo mAccountInfo;
    public String mPhotoPath;
    public Activity mActivityChatRecord;
    public String mCurrentNoticeTypeVer;
    public String mConnectHost;
    public int mTcpPort;
    
	/**
	 * notifyForegroundChatUI routes on these two fields; a non-null mChatingUID wins over
	 * mChatingGID, and resetConfigState nulls both.
	 */
	public String mChatingUID;
	public String mChatingGID;
	public String mChattingGroupKind; 
	/**
	 * clearPendingInfo nulls the five String pending fields; the workmate flag, the type and the
	 * type extra keep their values.
	 */
	public String mPendingChater;
	public String mPendingGroupId;
	public String mPendingUserFromThirdApp;
	public String mPendingChaterFromThirdApp;
	public String mPendingGroupIdFromThirdApp;
	public boolean mPendingIsWorkmateFromThirdApp ;
	public int mPendingTypeFromThirdApp;
	public String mPendingTypeFromThirdAppExtra;
    public TbChatMessages mMessageContent;
    public List<TbChatMessages> mMessages;
	
	public JSSConfigUtils jssConfig;
	public BitmapUtils mBitmapUtils;
	public boolean mIsGestureShow=false;
    
    //发送消息前是否拦截消息开关
    public boolean interceptProtocolCallResult = false;
    
    //自动回复数据
    public AutoReplyEntities mAutoReplyEntitys;
    public List<Object> mSmilyRecentList = new ArrayList<Object>();
    public List<IeqAllPhases.Group> mQuickReplylist = new ArrayList<IeqAllPhases.Group>();
 
    //auto reply bucketname
    public String mAutoReplyBucketName = "storage.example";
    //file name 
    public String mAutoReplyFileName;
    
    public String mAutoReplyLocalFilePath;

    
    public boolean mMsg5SOnceFlag = false;
    public boolean mMsg5SInformed = false;
    
    /**
     * Synchronized so two threads cannot create two instances. clear() sets the instance back to
     * null, so the next call returns a new object that needs initApp again.
     */
    public static synchronized  AppConfig getInst() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
    
	/**
	 * Returns an empty string, not null, when no user is signed in; the two methods below follow
	 * the same rule.
	 */
	public String getUid() {		
		return  MyInfo.mMy != null ? MyInfo.mMy.pin : "";
	}
	
	public String getUidOriginally() {		
		return  MyInfo.mMy != null ? MyInfo.mMy.pinOrigailly : "";
	}
	
	public String getAid() {		
		return  MyInfo.mMy != null ? MyInfo.mMy.aid : "";
	}
	
	
	public boolean isOnlyPop(){
		return CoreCommonUtils.isOnlyPOP();
	}
	
	/**
	 * mallId is turned into text whatever its value; only a missing account gives an empty string.
	 */
	public  String getVenderId() {		
		return  mAccountInfo != null ? String.valueOf(mAccountInfo.mallId) : "";
	}
	
	public String networkType = "ACCESS_TYPE_OTHER";
	/**
	 * Maps the stored access-type constant to a short label; any value not listed, including the
	 * default "ACCESS_TYPE_OTHER", gives "internet". Example: "ACCESS_TYPE_3G" returns "3G".
	 */
	public String getCacheNetworkType() {
		String netType = "internet";
		if (networkType.equals("ACCESS_TYPE_WIFI")) {
			netType = "wifi";
		} else if (networkType.equals("ACCESS_TYPE_2G")) {
			netType = "2G";
		} else if (networkType.equals("ACCESS_TYPE_3G")) {
			netType = "3G";
		} else if (networkType.equals("ACCESS_TYPE_4G")) {
			netType = "4G";
		}

		return netType;
	}
	public DDWaiterLogistics mLogistics;
	
    //Shipping information
	public DDWaiterLogistics getLogistics(){
		
		DDWaiterLogistics ret;
		if(mLogistics==null){
			ret = new DDWaiterLogistics();
			mLogistics = ret;
		}else{
			ret = mLogistics;
		}
		return ret;
	}
	
	/**
	 * A null argument is refused, returns false and keeps the current object.
	 */
	public boolean setLogistics(DDWaiterLogistics logistics){
		boolean ret = false;
		if(logistics!=null){
			mLogistics = logistics;
			ret = true;
		}
		return ret;
	}

	/**
	 * 0 stands for the status when no user is signed in.
	 */
	public int getStatus() {		
		return (MyInfo.mMy == null) ? 0 : MyInfo.mMy.status;
	}
		
	/**
	 * Kept only in memory; getPassword reads the stored password from the database instead.
	 */
	private String mTmpPwd;
	public void setTmpPwd(String pwd){
		mTmpPwd = pwd;
	}
	public String getTmpPwd(){		
		return mTmpPwd; 
	}
	/**
	 * Dereferences MyInfo.mMy.pin without a check, so a user must be signed in; returns null when
	 * the database has no login row for that pin.
	 */
	public String getPassword() {
		TbLoginer tbLoginer = DbHelper.getLoginer( MyInfo.mMy.pin);
		return (tbLoginer == null)?null:tbLoginer.pwd;
	}
	
	
	/**
	 * Silently does nothing when no user is signed in.
	 */
	public void setStatus(int status) {
		if (MyInfo.mMy != null)
		MyInfo.mMy.status =status;
	}
	
	/**
	 * Prefers supplierName; when it is empty, falls back to mallId if it is zero or more,
	 * otherwise returns "". Example: empty supplierName and mallId 0 give "0".
	 */
	public String getMallId() {		
		String result = "";				
		if (mAccountInfo != null) {
			if (!TextUtils.isEmpty(mAccountInfo.supplierName))
				result = mAccountInfo.supplierName;
			else if (mAccountInfo.mallId >= 0)
				result = String.valueOf(mAccountInfo.mallId);
		}
		return result;
	}
	
	public Context mAppContext;
    /**
     * Width and height are stored portrait-first; initDisplayData swaps them when the device
     * reports landscape.
     */
    private int mScreenWidth ;
    private int mScreenHeight;
    private float mDensity;
	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrator;
	/**
	 * Minimum gap between new-message sounds, in ms, used by isNeedToPlay.
	 */
	private final int NEW_MSG_COME_PLAY_INTERVAL = 3000;
	public  long mLastPlaySoundTime = 0;
	public ListBitmapUtils mListBitmapUtils;
	
	private Handler mChattingHandler;
	
	/**
	 * Kept in the order activities were added. getTopActivityContext treats the last entry as the
	 * top one, and the finish methods call finish() on the entries.
	 */
	private List<Activity> mRuningActivitys = new ArrayList<Activity>();
	public int mFromChannel=-1;
	
	//一次操作相关的全局数据
	//是否是拍照操作，如果不是，那么就是相册
	public boolean mSendPhoto=false;
		
	public boolean isShowingMainUi = false;
	public boolean isFromLoginAction = false;
	
	/**
	 * Copy-on-write list, so it can be iterated while other threads add or remove entries.
	 */
	public CopyOnWriteArrayList<TbTracker> mAPNs = new CopyOnWriteArrayList<TbTracker>();
	private DDPOPDataNotification mPopDataNotify;
	public AppConfig() {
	}
			
	/**
	 * Local clock minus server clock, in ms; set by synchrosizedServerTime and subtracted by the
	 * getSynchronizedTime methods.
	 */
	public long timeDiff = 0;
	/**
	 * Keys are lowercased user ids, so lookups through getContactInfo ignore case.
	 */
	private ConcurrentHashMap<String,TbContactUser> mContactInfo= new ConcurrentHashMap<String, TbContactUser>();
	private LruObjectCache<String,TbCustomer> mMyCustomers=new LruObjectCache<String,TbCustomer>(LRU_CACHE_RECENT_CONTACT_SIZE);
	// black list
	public HashMap<String,TbBlackList> black_list=new HashMap<String,TbBlackList>();
	public ArrayList<String> mFilts = new ArrayList<String>();
	
	/**
	 * Keys are stored exactly as given, with no lowercasing, unlike the contact and customer
	 * caches.
	 */
	private HashMap<String, CoreStatusUtils.LocalStatus> mPresencesInfo = new HashMap<String,CoreStatusUtils.LocalStatus>();
	
	public boolean isFragmentChattingVisible = false;
	
	private LruObjectCache<String , TbLastMessage> mLastMessages = new LruObjectCache<String, TbLastMessage>(LRU_CACHE_RECENT_CONTACT_SIZE);
	
	/**
	 * Keyed by the notice type number carried in TbNotice.type; showNotification(TbNotice) skips
	 * notices whose type is missing here.
	 */
	public HashMap<Integer,TbNoticeType> mNoticeTypes = new HashMap<Integer,TbNoticeType>();
	
	/**
	 * The context must be set first, because initDisplayData reads mAppContext. The saved account
	 * is restored into MyInfo before loadMySetting reads MyInfo.mConfig.
	 */
	public void initApp() {
		mAppContext= App.getAppContext();
		initDisplayData();
		
		UserInfo myInfo =MyAccountInfo.get();
		if(myInfo!=null){
			MyInfo.mMy = myInfo;
			MyInfo.loadMySetting();
		}
		// If creating a player on the notification stream throws, the player is instead built from
		// the bundled raw sound resource.
		try
		{
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

		}catch(Exception ex){
			mMediaPlayer = MediaPlayer.create(App.getAppContext(), R.raw.msg);
		}		

		mVibrator = (Vibrator) App.getAppContext().getSystemService(
				Context.VIBRATOR_SERVICE);
			
		mListBitmapUtils = new ListBitmapUtils(mAppContext);
		mBitmapUtils = new BitmapUtils(mAppContext);
		
		loadMySetting();
	}
	
	/**
	 * Normalises the screen to portrait, then derives the emoticon size and image sizes. Example:
	 * 1080x1920 at density 3 gives emoticons of 60 px, a minimum image of 67x73 (1080/16,
	 * 1920/26), thumbnails of 180x320, and a send size left at 540x960.
	 */
	public void initDisplayData() {
		try{
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager  = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;//px
		mScreenHeight = dm.heightPixels;
		// Swapping here makes every ratio below assume portrait, whatever the orientation at
		// start-up.
		if(mScreenWidth>mScreenHeight){
			mScreenWidth = dm.heightPixels;
			mScreenHeight = dm.widthPixels;
		}
		mDensity = dm.density;
		
		SmilyParser.SMILY_WIDTH = (int)(20 * mDensity);
		
		// A scaled size under 20 px, for example 15 at density 0.75, is replaced by a fixed 50.
		SmilyParser.SMILY_WIDTH = (SmilyParser.SMILY_WIDTH<20)? 50:SmilyParser.SMILY_WIDTH;
		
		SmilyParser.SMILY_HEIGHT = SmilyParser.SMILY_WIDTH;
		
		MIN_IMAGE_WIDTH= mScreenWidth/16;
		MIN_IMAGE_HEIGHT=mScreenHeight/26;
		
		THUMBNAIL_WIDTH= this.mScreenWidth/6;
		THUMBNAIL_HEIGHT=this.mScreenHeight/6;
		
			// The send size shrinks to the screen size only when the screen is smaller than
			// 540x960 in both dimensions.
			if (mScreenWidth < SEND_IMAGE_WIDTH
					&& mScreenHeight < SEND_IMAGE_HEIGHT) {
				SEND_IMAGE_WIDTH = getInst().getScreenWidth();
				SEND_IMAGE_HEIGHT = getInst().getScreenHeight();
			}

			System.out.println(String.format(
							"AppConfig#ScreenWidth=%d,ScreenHeight=%d,Density=%f,smilySize=%d," +
							"minWidth=%d,minHeight=%d,"+
							"thumbnailWidth=%d,thumbnailHeight=%d," +
							"sendWidth=%d,sendHeight=%d",
							mScreenWidth, mScreenHeight, mDensity,
							SmilyParser.SMILY_WIDTH,
							MIN_IMAGE_WIDTH, MIN_IMAGE_HEIGHT,
							THUMBNAIL_WIDTH,THUMBNAIL_HEIGHT,
							SEND_IMAGE_WIDTH, SEND_IMAGE_HEIGHT));
			
		}catch(Exception e){
			System.out.println("AppConfig.initDisplayData.Exception:"+e.toString());
		}
	}
	
	/**
	 * Dereferences mVibrator and mListBitmapUtils without checks, so initApp must have run.
	 * Nulling instance first means getInst() afterwards returns a new object.
	 */
	public void clear(){
		instance = null;
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			
		}
		mVibrator.cancel();
		mRuningActivitys.clear();
		
		mListBitmapUtils.clear();
		
	}
	
	public  float getDensity(){
		return this.mDensity;
	}
	
	public int getScreenWidth() {
		return mScreenWidth;
	}
	
	public int getScreenHeight() {
		return mScreenHeight;
	}
	
	/**
	 * True once more than 3000 ms have passed since mLastPlaySoundTime; this class never updates
	 * that field, which is public for callers to set.
	 */
	public boolean isNeedToPlay() {
		return (SystemClock.elapsedRealtime() - mLastPlaySoundTime > NEW_MSG_COME_PLAY_INTERVAL);
	}
	
	private DDCallPermissionManager mCallPermissionManager = new DDCallPermissionManager();

	private DDNotifyConfig mNotifyConfig;
	/**
	 * 加载客户的个人设置信息
	 * */
	public void loadMySetting(){
		TbMySetting setting  = MyInfo.mConfig;
		String extra ="";
		if(setting!=null){
			extra=setting.reserve1;
		}
		if(!TextUtils.isEmpty(extra)){			
			mNotifyConfig = (DDNotifyConfig) JSONUtils.getObjectFromString(extra,DDNotifyConfig.class);
		}else{
			mNotifyConfig = new DDNotifyConfig();
		}
		
		//jssconfig
		if(jssConfig==null){
			jssConfig = new JSSConfigUtils();
		}
		
	}
	
	/**
	 * Creates a default config when loadMySetting has not yet set one.
	 */
	public DDNotifyConfig getNotifyConfig(){
		if(mNotifyConfig == null){
			mNotifyConfig = new DDNotifyConfig();
		}
		
		return mNotifyConfig;
	}
	
	/**
	 * add the listener of permission
	 * @param l
	 */
	public void addCallPermissionListener(IDDCallPermissionListener l){
		mCallPermissionManager.addDDPermissionListener(l);
	}
	
	/**
	 * remove the listener of permission
	 * */
	public void removeCallPermissionListener(IDDCallPermissionListener l){
		mCallPermissionManager.removeDDPermissionListener(l);
	}
	
	
	/**
	 * Passes the new identity on to push registration and to the call permission manager.
	 */
	public void onUserChanged(String pin,String aid){
		PushCompact.setUserPin(pin);
		mCallPermissionManager.onUserPinChanged(pin, aid);
	}
	
	/**
	 * 判断当前生命周期内是否有 FragmentActivityMain
	 **/
	public boolean hasMainActivity(){
		// Scans from the newest entry back and stops at the first FragmentActivityMain; an empty
		// list returns false.
		boolean ret=false;
		int count = mRuningActivitys.size();
		if (count > 0) {
			for (int i = count - 1; i >= 0; i--) {
				Activity activity = mRuningActivitys.get(i);
				if (activity instanceof FragmentActivityMain) {
					ret=true;
					break;
				}
		   }
		}
		
		return ret;
	}
	/**
	 * 判断当前生命周期内是否有手势密码界面
	 **/
	public boolean hasGestureActivity(){
		boolean ret=false;
		int count = mRuningActivitys.size();
		if (count > 0) {
			for (int i = count - 1; i >= 0; i--) {
				Activity activity = mRuningActivitys.get(i);
				if (activity instanceof CreateGesturePasswordActivity || activity instanceof UnlockGesturePasswordActivity){
					ret=true;
					break;
				}
		   }
		}
		
		return ret;
	}
	
	/**
	 * 获取当前在最上层的activity
	 * */
	public Activity findTopActivity(){
		// Compares the system's top activity name with each registered activity's local class name
		// by suffix. The loop resets activity to null after each miss, so no match returns null.
		Activity activity=null;
		String topActivityName = ManifestUtils.getTopActivityName(App.getAppContext());
		Iterator<Activity> iterator =  mRuningActivitys.iterator();		
		while(iterator.hasNext()){
			activity  = iterator.next();			
			if(topActivityName.endsWith(activity.getLocalClassName())){
				break;
			}
			activity=null;
			
		}		
		return activity;
	}
	
	/**
	 *  结束当前生命周期内的所有activity
	 **/
	public void finishActivitys() {		
		// Every registered activity is asked to finish, then the list is emptied at once, without
		// waiting for each activity to remove itself.
		for (Activity activity : mRuningActivitys) {
			activity.finish();
		}
		mRuningActivitys.clear();
	}
	/**
	 * 结束某个activity
	 * */
	public void finishActivity(String name){
		// Matches on the simple class name and finishes every match, but leaves the entries in the
		// list; they leave only when removeActivity is called for them.
		for (Activity activity : mRuningActivitys) {
			if(activity.getClass().getSimpleName().equals(name)){
				activity.finish();
			}
		}
	}
	
	
	/**
	 * 判断某个界面是否活着
	 * */
	public boolean hasActivity(String name){
		boolean ret =false;
		for (Activity activity : mRuningActivitys) {
			if(activity.getClass().getSimpleName().equals(name)){
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public boolean hasLoginActivty(){
		boolean ret =false;
		for (Activity activity : mRuningActivitys) {
			if(activity instanceof ActivitySignIn){
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * 获取某个activity
	 * */
	public Activity getActivity(String name){
		Activity activity=null;
		Iterator<Activity> iterator =  mRuningActivitys.iterator();
		while(iterator.hasNext()){
			activity  = iterator.next();		
			if(activity.getClass().getSimpleName().equals(name)){
				break;
			}
			activity=null;
		}
		return activity;
	}
	
	/**
	 * 结束当前生命周期内的非缓存页面activity
	 * */
	public void finishActivitysExceptCacheUI() { 
		// Walks backwards so that remove(i) only shifts entries already visited; every activity
		// except FragmentActivityMain is finished and removed.
		int count = mRuningActivitys.size();
		if (count > 0) {
			for (int i = count - 1; i >= 0; i--) {
				Activity activity = mRuningActivitys.get(i);
				if(!(activity instanceof FragmentActivityMain)){
						activity.finish();
						mRuningActivitys.remove(i);
				}
		   }
		}
	}

	/**
	 * 结束当前生命周期内的非主界面的所有activity
	 */
	public void finishActivitysExceptMainAndChat() {
		// Applies the same rule as finishActivitysExceptCacheUI: only FragmentActivityMain
		// instances stay.
		int count = mRuningActivitys.size();
		if (count > 0) {
			for (int i = count - 1; i >= 0; i--) {
				Activity activity = mRuningActivitys.get(i);
				if (!(activity instanceof FragmentActivityMain)) {  
					activity.finish();
					mRuningActivitys.remove(i);
				}			
			}
		}
	}

	
	/**
	 * 添加一个Activity
	 * */
	public void addActivity(Activity activity) {
		mRuningActivitys.add(activity);
	}
	/**
	 * 移除一个Activity
	 * */
	public void removeActivity(Activity activity) {
		mRuningActivitys.remove(activity);
	}
	/**
	 * get a top  activity
	 * */
	public Context getTopActivityContext() {
		// The most recently added activity is treated as the top one; an empty list gives null.
		return (mRuningActivitys == null || mRuningActivitys.isEmpty()) ? null
				: mRuningActivitys.get(mRuningActivitys.size() - 1);
	}

	//server time
	public void synchrosizedServerTime(String date) {
		Date d = null;		
		try{					
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			d = sf.parse(date);		
		}catch(Exception e){
			
			d= new Date();
		}
		// Its return value is discarded; timeDiff does not depend on it.
		DateUtils.getFullDateTimeEN();		
		timeDiff = System.currentTimeMillis() - d.getTime();
	}
	
	public String getSynchronizedTime() {
		// Estimates server time by removing the stored offset from the local clock.
		Date d = new Date(System.currentTimeMillis() - timeDiff);		
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(d);
	}
	
	public String getSynchronizedTimeMoreDay() {
		// Adds 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day, to the estimated server
		// time.
		Date d = new Date(System.currentTimeMillis() - timeDiff + 24 * 60 * 60 * 1000);		
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(d);
	}
	
	/**
	 * 记录获取分组信息的时间
	 * */
	public void recordGetGroupRequest(){
		// Stores the current time as formatted text under the "get.group.time" preference key.
		AppPreference.putString(mAppContext, "get.group.time", DateUtils.getFullDateTimeCN());
	}
	
	/**
	 *  检查获取分组信息是否过期（目前总是返回false）
	 */
	public boolean isExpireForGetGroup() {
		String lastTime= AppPreference.getString(mAppContext, "get.group.time", null);
		if(!TextUtils.isEmpty(lastTime)){
		}
		return false;
	}

	/**
	 * 检查自己的应用是否在前台运行
	 */
	public boolean isAction(){
		// From Android 5 the running tasks hold only the app's own, so the process importance tells.
		return ManifestUtils.isRunningForeground(App.getAppContext());
	}

	public void setChatHandler(Handler handler){
		this.mChattingHandler = handler;
	}
	public Handler getChatHandler(){
		return this.mChattingHandler;
	}
	public void releaseChatHandler(){
		this.mChattingHandler = null;
	}

	/**
	 * Marks the account as online on PC when its cached presence has ct equal to 1; with no cached
	 * presence the flag is left as it arrived. A null argument is ignored and the previous account
	 * kept.
	 */
	public void setAccountInfo(TbAccountInfo accountInfo) {
		if(accountInfo != null){
			CoreStatusUtils.LocalStatus status = AppConfig.getInst().getPresenceInfo(CommonUtil.formatAppPin(accountInfo.userId,TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]));
			if(status != null)
				accountInfo.isPCOnline = (status.ct==1) ? true : false;
			mAccountInfo = accountInfo;
		}
	}

	/**
	 * Each contact must have a non-null userId, because it is lowercased to form the key; a later
	 * entry with the same id replaces an earlier one.
	 */
	public void putContactInfo(List<TbContactUser> contactInfos){
		if(contactInfos!=null){
			for(TbContactUser contact:contactInfos){
				mContactInfo.put(contact.userId.toLowerCase(),contact);
			}
		}
	}
	public void putContactInfo(TbContactUser contact){
		if(contact!=null){
			mContactInfo.put(contact.userId.toLowerCase(),contact);
		}
	}
	/**
	 * 寻找对应的联系人信息
	 * */
	public TbContactUser getContactInfo(String pin) {		
		// Empty or null pins return null without touching the map.
		return  TextUtils.isEmpty(pin)?null:mContactInfo.get(pin.toLowerCase());
	}	
	
	public void clearContactInfos(){
		if(mContactInfo!=null){
			mContactInfo.clear();
		}
	}
	
	public void toggleFragmentChattingStatus(boolean isStart){		
		isFragmentChattingVisible = isStart;				
	}

	public void clearPendingInfo(){
		mPendingChater = null;
		mPendingGroupId = null;
		mPendingUserFromThirdApp = null;
		mPendingChaterFromThirdApp =null;
		mPendingGroupIdFromThirdApp = null;		
	}
	
	
	/**
	 * Null entries are skipped. A missing app_pin is built from pin and app. Customers whose
	 * app_pin is still empty are only logged and not cached, since they would have no key.
	 */
	public void putMyCustomers(List<TbCustomer> myCustomers){
		if(myCustomers!=null){
			for(TbCustomer customer:myCustomers){
				
				if(customer!=null){
					String apppin = customer.app_pin;
					//app_pin为空时由pin和app生成
					if(TextUtils.isEmpty(apppin)){
						customer.app_pin= CoreCommonUtils.formatAppPin(customer.pin, customer.app);
					}
					if(TextUtils.isEmpty(customer.app_pin)){
						LogUtils.d(TAG,"customer app pin"+customer.pin);
					}else{
						mMyCustomers.put(customer.app_pin.toLowerCase(),customer);
					}
				}
			}
		}
	}
	
	/**
	 * Unlike putMyCustomers, this needs a non-null app_pin and does not build one.
	 */
	public void putMyCustomer(TbCustomer customer){
		if(customer!=null){
			mMyCustomers.put(customer.app_pin.toLowerCase(),customer);
		}
	}	
	
	/**
	 * On a cache miss it reads the database only while the cache holds at most 500 entries, and
	 * caches any row it finds. Keys are lowercased on both paths.
	 */
	public TbCustomer getMyCustomer(String apppin) {
		TbCustomer customer=null;
		if(!TextUtils.isEmpty(apppin)) {
			customer = mMyCustomers.get(apppin.toLowerCase());
			if(customer==null && LRU_CACHE_RECENT_CONTACT_SIZE>=mMyCustomers.size()) {
				customer = DbHelper.getCustomer(apppin.toLowerCase()); 
				if(customer!=null) {
					putMyCustomer(customer);	
				}
			}
		}
		
		return customer;
	}

	
	/**
	 * Keyed by lowercased app_pin; a second entry with the same pin replaces the first.
	 */
	public void put_all_black_list(TbBlackList contact){		
		if(contact !=null){
			black_list.put(contact.app_pin.toLowerCase(), contact);
		}
	}
	
	public ArrayList<TbBlackList> get_all_black_list() {
		ArrayList<TbBlackList> contacts  = new ArrayList<TbBlackList>(black_list.values());
		return contacts;
	}
	
	/**
	 * 寻找对应的黑名单信息
	 * 
	 * @param uid
	 * */
	public TbBlackList get_user_black_list(String uid) {
		TbBlackList contact= black_list.get(uid);		
		if(contact==null){
			contact = DbHelper.get_user_black_list(MyInfo.mMy.pin, uid, 1);
		}
		
		return contact;
	}

	/**
	 * True when any filter string occurs as a substring; content must be non-null, and an empty
	 * filter list gives false.
	 */
	public boolean isHasPrompt(String content) {
		boolean flag = false;
		for (String str : mFilts) {
			if(content.contains(str))
			{
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 发送内部广播，解决多进程的问题。
	 * @param intent
	 */
	public void sendExBroadcast(Intent intent){
		if(App.MULTI_PROCESS_MODEM){
			intent.setPackage(mAppContext.getPackageName());
			mAppContext.sendBroadcast(intent);
		}else{
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mAppContext);
			lbm.sendBroadcast(intent);
		}
	}
	
	public void putPresenceInfo(String uid,CoreStatusUtils.LocalStatus status) {		
		mPresencesInfo.put(uid, status);
	}
	
	public CoreStatusUtils.LocalStatus getPresenceInfo(String uid) {		
		return  TextUtils.isEmpty(uid)?null:mPresencesInfo.get(uid);
	}	

	/**
	 * Presence reaches the cache only for what this connection subscribed to (status_sub); a new
	 * connection has subscribed to nothing yet, so what an earlier one kept is dropped.
	 */
	public void clearPresenceInfo() {
		mPresencesInfo.clear();
	}
	
	/**
	 * 通知前台聊天界面
	 */
	public void notifyForegroundChatUI(TbChatMessages msg) {
		// In a one-to-one chat the message must run between the open chatter and me in either
		// direction; in a group chat its to2 must equal the open group id. Case is ignored in both
		// checks.
		if (mChatingUID != null) { // 说明在用户端某个人聊天界面
			String chatter=mChatingUID;
			if (StringUtils.isStringEqualsIgnoreCase(chatter, msg.from2) && StringUtils.isStringEqualsIgnoreCase(msg.mypin,msg.to2) ||
					StringUtils.isStringEqualsIgnoreCase(chatter, msg.to2) && StringUtils.isStringEqualsIgnoreCase(msg.mypin,msg.from2)) {
				Intent intent = new Intent(TcpConstant.BROADCAST_SERVICE_COMMAND);
				intent.putExtra("what", TcpConstant.NOTIFY_CHAT_MSG_RECV_NOTIFY_UI);
				intent.putExtra("obj1", msg);
				sendExBroadcast(intent);
			}
		} else if (mChatingGID != null) {
			if (StringUtils.isStringEqualsIgnoreCase(getInst().mChatingGID,msg.to2)) {
				Intent intent = new Intent(TcpConstant.BROADCAST_SERVICE_COMMAND);
				intent.putExtra("what", TcpConstant.NOTIFY_CHAT_MSG_RECV_NOTIFY_UI);
				intent.putExtra("obj1", msg);
				sendExBroadcast(intent);
			}
		}
	}
	
	
	
	/**
	 * Null messages and empty app_pin values are ignored. A uniqueCode of 0 is replaced by the
	 * hash of app_pin, so each cached entry gets a non-zero code unless that hash is itself 0.
	 */
	public void putLastMessage(TbLastMessage tbLastMessage){
		if(tbLastMessage!=null && !TextUtils.isEmpty(tbLastMessage.app_pin)){
			if(tbLastMessage.uniqueCode==0){
				tbLastMessage.uniqueCode = tbLastMessage.app_pin.hashCode();
			}
			
			mLastMessages.put(tbLastMessage.app_pin, tbLastMessage);
			
		}
	}
	
	/**
	 * On a miss the database is read only when the cache already holds 500 or more entries.
	 * putLastMessage then drops a null result.
	 */
	public TbLastMessage getLastMessage(String app_pin) {
		TbLastMessage contact = null;
		if(TextUtils.isEmpty(app_pin)){
			contact = null;
		}else{
			contact = mLastMessages.get(app_pin);		
			if(contact==null && mLastMessages.size() >=LRU_CACHE_RECENT_CONTACT_SIZE) {
				//需要查数据库，并更新缓存
				contact = DbHelper.getLastMsg(app_pin, 1); 
				putLastMessage(contact);
			}
		}
		
		return contact;
	}
	
	/**
	 * A type of 0 or more keeps only entries whose filter equals it; a negative type returns all
	 * entries. The loop runs over a snapshot rather than the live cache.
	 */
	public ArrayList<TbLastMessage> getLastMessages(int type) {
		
		ArrayList<TbLastMessage> lastMessages  =new ArrayList<TbLastMessage>();
		String key;
		TbLastMessage lastMessage; 
		Map<String,TbLastMessage> lastMessageMap = getLastMessageSnapshot();
		Iterator<String> it = lastMessageMap.keySet().iterator();
		while(it.hasNext()){
			key= it.next();
			lastMessage = lastMessageMap.get(key);
			if(lastMessage!=null){
				if(type>=0){
					if(type == lastMessage.filter){
						lastMessages.add(lastMessage);
					}
				}else{
					lastMessages.add(lastMessage);
				}
			}
				
		}
		
		return lastMessages;
	}
	
	public Map<String,TbLastMessage> getLastMessageSnapshot(){
		return mLastMessages.snapshot();
	}
	
	public void removeLastMessage(String uid){
		mLastMessages.remove(uid);
	}
	
	public void clearLastMessages(){
		mLastMessages.evictAll();
	}
	/**
	 * Blanks content, time, unread count and state on the objects the snapshot returns, while
	 * keeping the entries and their keys.
	 */
	public void clearLastMessageContent(){
		String key;
		Map<String,TbLastMessage> lastMessageMap = mLastMessages.snapshot();
		Iterator<String> it = lastMessageMap.keySet().iterator();
		TbLastMessage lastMessage;
		while(it.hasNext()){
			key= it.next();
			lastMessage = lastMessageMap.get(key);
			lastMessage.lastMsgContent = "";
			lastMessage.lastMsgTime = "";
			lastMessage.unreadMsgCount = 0;
			lastMessage.state = 0;
		}
	}

	/**
	 * quit self
	 */
	public void quitSelf(){
		quitSelf(true);
	}
	
	/**
	 * Releases call permissions, signs out of push, cancels the POP data notification and clears
	 * the web cache before clearing session data. Finishing the activities is the last step.
	 */
	public void quitSelf(boolean needLogout) {

		if(mCallPermissionManager!=null){
			mCallPermissionManager.releaseResource();
		}
		
		PushCompact.logout(null);
		if(mPopDataNotify!=null){
			mPopDataNotify.cancelNotify();
		}
		DataUtils.clearWebCache(App.getAppContext());
		quitSelfClearCache(needLogout);
		
		finishActivitys();
	}
	
	/**
	 * 登出并清理缓存，但不结束界面
	 */
	public void quitSelfWithOutBroadcast(){
		quitSelfClearCache(true);
	}
	
	/**
	 * Logs out of the server only when asked. It then clears stored credentials, in-memory caches,
	 * the database helper and chat state, stops both services, and records the logout flag and
	 * time in preferences.
	 */
	public void quitSelfClearCache(boolean logout){
		
    	if(logout){
    		ServiceManager.getInstance().logout();  
    	}
    	MyAccountInfo.clearAidAndPwd(); 
    	
    	
    	//clear
    	clearLruObjectCache();
    	DbHelper.clear();
    	resetConfigState();
    	
		MessageReceiverService.stopMsgService(App.getAppContext());
		
		ServiceManager.getInstance().stopServiceAndQuitIt();
		//标记为登出了
    	AppPreference.putBoolean(mAppContext,"loginout", true);	    
		AppPreference.putLong(mAppContext,"currentTime",System.currentTimeMillis());
		AppPreference.putBoolean(mAppContext,"isCurrentRunningForeground", true);
		
		System.gc();
	}

	/**
	 * Covers customers, contacts and last messages only; the black list, presence map and notice
	 * types are left in place.
	 */
	public void clearLruObjectCache(){
		mMyCustomers.evictAll();
    	mContactInfo.clear();
    	mLastMessages.evictAll();
	}
	
	
	/**
	 * Resets chat, photo and message state only; the third-party pending fields are left for
	 * clearPendingInfo.
	 */
	public void resetConfigState(){
    	mChatingUID = null;    
    	mChatingGID = null;	
    	mChattingGroupKind =null;
    	mPendingChater = null;
    	mPendingGroupId = null;

    	mSendPhoto=false;
    	mPhotoPath=null;
    	mMessageContent = null;
    	isShowingMainUi=false;
    	mMessages = null;  		

	}
	
	/**
	 * 更新POP数据通知
	 * */
	public void updatePOPDataNotify(){
		if(mPopDataNotify==null){
			mPopDataNotify = new DDPOPDataNotification();
		}
		mPopDataNotify.updateNotificationDelay();
	}
	
	/**
	 * 显示系统通知
	 * */
	public void showNotification(TbChatMessages msg){
		// Foreground state is read once at the start. Sound and vibration run even in the
		// foreground, but the system notification is shown only in the background. The unread
		// count is never below 1, and reusing id 1000 makes each chat notification replace the
		// previous one.
		boolean isForeground = AppConfig.getInst().isAction();
		if(!NotifyUtils.getInst().isInterceptNotifyAtTbChatMessages(msg)){
			PendingIntent contentIntent = DDNotificationPendingIntent.getPendingIntent(DDNotifyPage.CHAT);
			String title = "";
			String detail = "";
			String from = msg.from2;
			if(TextUtils.isEmpty(from))from="";
			long unreadMsgCount = DbHelper.countForUnreadMsgsAllChat(MyInfo.mMy.pin);
			unreadMsgCount  = unreadMsgCount>0?unreadMsgCount:1;
			
			title = App.stringWithFormat(R.string.fmt_unread_title, unreadMsgCount);
			String content = CoreCommonUtils.formatRawMsgContent2(App.getAppContext(),msg);
			detail = App.stringWithFormat(R.string.fmt_unread_detail, from, content);
			//是否开启声音提示			
			if(mNotifyConfig.isEnableAtKey(-1)){
				int resID = mNotifyConfig.getSoundResourceIDAtSoundType(-1);
				NotifyUtils.getInst().playSoundAtResource(resID);
			}
			//是否开启震动提示
			NotifyUtils.getInst().vibrateIfSwitchOpen(); 
			
			if(!isForeground){
				NotifyUtils.getInst().showNotification(1000,title,detail,contentIntent);
			}
		}
	}
	
	/**
	 * 显示通知
	 * @param notice
	 */
	public void showNotification(TbNotice notice){	
		//确保是发给自己的
		if(notice == null 
				|| StringUtils.isStringNotEqualsIgnoreCase(notice.receiver, AppConfig.getInst().getUid()))return;
		
		// Notices for another receiver, or with an unknown or negative type, are dropped. A
		// category type of 2 opens the order page, 4 the service page, and anything else the other
		// page. The notification id is the category plus 2000, so category 4 gets id 2004 and each
		// category replaces only its own notification.
		TbNoticeType noticeType = mNoticeTypes.get(notice.type);
		if(notice.type >= 0 && noticeType != null){
			int page = DDNotifyPage.MSGCENTER_OTHER;
			switch(noticeType.type){
			case 2:
				page = DDNotifyPage.MSGCENTER_ORDER;
				break;
			case 4:
				page = DDNotifyPage.MSGCENTER_SERVICE;
				break;
			default:
				break;
			}			
			int soundKey = mNotifyConfig.getSoundKeyAtTbNoticeType(noticeType.type);			
			//是否开启声音提示			
			if(mNotifyConfig.isEnableAtKey(soundKey)){
				int resID = mNotifyConfig.getSoundResourceIDAtSoundType(soundKey);
				NotifyUtils.getInst().playSoundAtResource(resID);
			}
			NotifyUtils.getInst().vibrateIfSwitchOpen();
			
			PendingIntent contentIntent = DDNotificationPendingIntent.getPendingIntent(page);
			String title =notice.title;
			String content =notice.content;
			int id = noticeType.type + 2000; 
			NotifyUtils.getInst().showNotification(id,title,content,contentIntent);
			AppConfig.getInst().updatePOPDataNotify();
		}
		
	}
}
