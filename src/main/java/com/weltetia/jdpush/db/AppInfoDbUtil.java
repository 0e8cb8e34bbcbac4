/*
 * Stores and reads rows of the app_info table by app id and keeps ClientState's app info in step
 * with lookups and updates. Each public instance method opens a writable database through
 * BaseDBUtil, calls a private helper that works on the shared mDatabase handle, and closes the
 * handle in finally. The private helpers assume that the handle is already open. Every instance
 * method is synchronized, so calls on one instance run one at a time. Updates merge the incoming
 * record into the stored one, keeping stored values for fields the caller left null, and the
 * static methods create, drop and extend the table for JDPushDBHelper.
 */
package com.weltetia.jdpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.jdpush.core.ClientState;
import com.weltetia.jdpush.entity.db.AppInfo;
import com.weltetia.jdpush.log.Log;

import java.util.ArrayList;
import java.util.List;

public class AppInfoDbUtil extends BaseDBUtil {
	private final static String TAG = AppInfoDbUtil.class.getSimpleName();
	/**
	 * Built from the context of the first getInstance call and reused afterwards; contexts passed
	 * in later calls are ignored.
	 */
	private static AppInfoDbUtil mAppInfoDbUtil;
	private static final String TABLE_NAME = "app_info";
	/**
	 * These names are the stored column names, so changing one changes the schema, and existing
	 * databases would need a matching step in JDPushDBHelper.onUpgrade.
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_APPID = "app_id";
	private static final String KEY_HOST = "host";
	private static final String KEY_PROT = "port";
	private static final String KEY_DEVTOKEN = "device_token";
	private static final String KEY_UPDSTATUS = "update_status";
	private static final String KEY_PACKNAME = "package_name";
	private static final String KEY_CREATE = "create_time";
	private static final String KEY_UPDATE = "update_time";
	private static final String KEY_VERSION_APP = "version_app";
	private static final String KEY_VERSION_OS = "version_os";

	public AppInfoDbUtil(Context context) {
		super(context);
	}

	public static AppInfoDbUtil getInstance(Context context) {
		if (mAppInfoDbUtil == null) {
			mAppInfoDbUtil = new AppInfoDbUtil(context);
		}
		return mAppInfoDbUtil;
	}

	/**
	 * Expects mDatabase to be open; insert errors are logged and dropped, so callers cannot tell
	 * whether a row was written.
	 */
	private synchronized void add(ContentValues values) {
		Log.d(TAG, "add");
		try {
			mDatabase.insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private synchronized void del(String appid) {
		Log.d(TAG, "delete");
		try {
			mDatabase.delete(TABLE_NAME, KEY_APPID + "=?", new String[] { appid });
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Returns the first row matching the app id, or null when none matches or the query fails; the
	 * cursor is closed on both paths.
	 */
	private synchronized AppInfo findApp(String appId) {
		Cursor cursor = null;
		try {
			cursor = mDatabase.query(TABLE_NAME, null, KEY_APPID + "=?", new String[] { appId }, null, null, null);
			AppInfo app = getAppInfo(cursor);
			if (cursor != null) {
				cursor.close();
			}
			return app;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}
	}

	/**
	 * Reads only the first row; any exception while reading is swallowed and yields null.
	 */
	private synchronized AppInfo getAppInfo(Cursor cursor) {
		AppInfo app = null;
		Log.d(TAG, "getAppInfo");
		try {
			if (cursor != null && cursor.moveToFirst()) {
				AppInfo info = new AppInfo();
				info.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				info.setAppId(cursor.getString(cursor.getColumnIndex(KEY_APPID)));
				info.setHost(cursor.getString(cursor.getColumnIndex(KEY_HOST)));
				info.setPort(cursor.getString(cursor.getColumnIndex(KEY_PROT)));
				info.setDeviceToken(cursor.getString(cursor.getColumnIndex(KEY_DEVTOKEN)));
				info.setPackageName(cursor.getString(cursor.getColumnIndex(KEY_PACKNAME)));
				info.setUpdateStatus(cursor.getString(cursor.getColumnIndex(KEY_UPDSTATUS)));
				info.setCreateTime(cursor.getString(cursor.getColumnIndex(KEY_CREATE)));
				info.setUpdateTime(cursor.getString(cursor.getColumnIndex(KEY_UPDATE)));
				info.setVersion_app(cursor.getString(cursor.getColumnIndex(KEY_VERSION_APP)));
				info.setVersion_os(cursor.getString(cursor.getColumnIndex(KEY_VERSION_OS)));
				app = info;
			}
		} catch (Exception e) {
		}
		return app;
	}

	/**
	 * Maps every field, nulls included; a null id written to the INTEGER PRIMARY KEY column makes
	 * SQLite assign the next rowid on insert.
	 */
	private synchronized ContentValues getContentValues(AppInfo app) {
		ContentValues values = null;
		try {
			Log.d(TAG, "getContentValues");
			values = new ContentValues();
			values.put(KEY_ID, app.getId());
			values.put(KEY_APPID, app.getAppId());
			values.put(KEY_HOST, app.getHost());
			values.put(KEY_PROT, app.getPort());
			values.put(KEY_DEVTOKEN, app.getDeviceToken());
			values.put(KEY_UPDSTATUS, app.getUpdateStatus());
			values.put(KEY_PACKNAME, app.getPackageName());
			values.put(KEY_CREATE, app.getCreateTime());
			values.put(KEY_UPDATE, app.getUpdateTime());
			values.put(KEY_VERSION_APP, app.getVersion_app());
			values.put(KEY_VERSION_OS, app.getVersion_os());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return values;
	}

	/**
	 * Changes every row with the given app id and adds nothing when none matches.
	 */
	private synchronized void update(ContentValues values, String appid) {
		Log.d(TAG, "update");
		try {
			mDatabase.update(TABLE_NAME, values, KEY_APPID + " = ?", new String[] { appid });
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * If a row exists, it is overlaid with the non-null fields of appInfo and written back;
	 * otherwise appInfo is inserted as given.
	 */
	private synchronized void updateOrInster(AppInfo appInfo) {
		try{
			if (appInfo != null) {
				 AppInfo oldAppInfo = findApp(appInfo.getAppId());
				 if (oldAppInfo != null) {
					 // The merge writes into oldAppInfo, so the caller's appInfo object is left as
					 // passed.
					 copyProperties(oldAppInfo, appInfo);
					 update(getContentValues(oldAppInfo), oldAppInfo.getAppId());
				 } else {
					 add(getContentValues(appInfo));
				 }
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
	}

	private synchronized boolean appExists(String appid) {
		try {
			AppInfo dbItem = findApp(appid);
			if (dbItem != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Inserts without looking for an existing row with the same app id; updateItem is the path
	 * that merges.
	 */
	public synchronized void addItem(AppInfo app) {
		Log.d(TAG, "addItem");
		if (app != null) {
			try {
				openWritaleDB();
				add(getContentValues(app));
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			} finally {
				closeDB();
			}
		}
	}

	/**
	 * After the merge or insert, ClientState receives the caller's object, not the merged row.
	 * Example: stored token "t1", app passed with a null token, so the row keeps "t1" but
	 * ClientState holds a null token. Exceptions are dropped without logging.
	 */
	public synchronized void updateItem(AppInfo app) {
		if (app != null) {
			try {
				openWritaleDB();
				updateOrInster(app);
				ClientState.getInstance().setAppInfo(app);
				Log.d(TAG, "updateItem() successful");
			} catch (Exception e) {

			} finally {
				closeDB();
			}
		}
	}
	
	/**
	 * Returns false both when no row exists and when opening or querying fails.
	 */
	public synchronized boolean exists(String appid) {
		boolean result = false;
		try {
			openWritaleDB();
			result = appExists(appid);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			closeDB();
		}
		return result;
	}

	public synchronized void delItem(String appid) {
		try {
			openWritaleDB();
			del(appid);
		} catch (Exception e) {

		} finally {
			closeDB();
		}
	}
	
	/**
	 * ClientState is overwritten with the result even when it is null, that is, when no row
	 * matches or the query fails.
	 */
	public synchronized AppInfo findAppByAppid(String appid) {
		AppInfo app = null;
		try {
			openWritaleDB();
			app = findApp(appid);
			// update clientState
			ClientState.getInstance().setAppInfo(app);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			closeDB();
		}
		return app;
	}
	
	/**
	 * Returns an empty list rather than null when the table has no rows or the query fails; fields
	 * are read the same way as in getAppInfo.
	 */
	public synchronized List findAllAppInfo() {
		Cursor cursor = null;
		List<AppInfo> list = null;
		try {
			list = new ArrayList<AppInfo>();
			openWritaleDB();
			cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					AppInfo app = new AppInfo();
					app.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
					app.setAppId(cursor.getString(cursor.getColumnIndex(KEY_APPID)));
					app.setHost(cursor.getString(cursor.getColumnIndex(KEY_HOST)));
					app.setPort(cursor.getString(cursor.getColumnIndex(KEY_PROT)));
					app.setDeviceToken(cursor.getString(cursor.getColumnIndex(KEY_DEVTOKEN)));
					app.setPackageName(cursor.getString(cursor.getColumnIndex(KEY_PACKNAME)));
					app.setUpdateStatus(cursor.getString(cursor.getColumnIndex(KEY_UPDSTATUS)));
					app.setCreateTime(cursor.getString(cursor.getColumnIndex(KEY_CREATE)));
					app.setUpdateTime(cursor.getString(cursor.getColumnIndex(KEY_UPDATE)));
					app.setVersion_app(cursor.getString(cursor.getColumnIndex(KEY_VERSION_APP)));
					app.setVersion_os(cursor.getString(cursor.getColumnIndex(KEY_VERSION_OS)));
					list.add(app);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		return list;
	}
	
	/**
	 * Copies each non-null field of newInfo onto oldInfo, and null fields keep oldInfo's value.
	 * Example: old {deviceToken "a", updateStatus "1"} merged with new {deviceToken null,
	 * updateStatus "0"} gives {deviceToken "a", updateStatus "0"}. A null newInfo changes nothing.
	 */
	public static synchronized void copyProperties(AppInfo oldInfo, AppInfo newInfo) {
		if (newInfo != null) {
			
			if(newInfo.getId() != null){
				oldInfo.setId(newInfo.getId());
			}
			if(newInfo.getAppId() != null){
				oldInfo.setAppId(newInfo.getAppId());
			}
			if(newInfo.getHost() != null){
				oldInfo.setHost(newInfo.getHost());
			}
			if(newInfo.getPort() != null){
				oldInfo.setPort(newInfo.getPort());
			}
			if(newInfo.getDeviceToken() != null){
				oldInfo.setDeviceToken(newInfo.getDeviceToken());
			}
			if(newInfo.getPackageName() != null){
				oldInfo.setPackageName(newInfo.getPackageName());
			}
			if(newInfo.getUpdateStatus() != null){
				oldInfo.setUpdateStatus(newInfo.getUpdateStatus());
			}
			if(newInfo.getCreateTime() != null){
				oldInfo.setCreateTime(newInfo.getCreateTime());
			}
			if(newInfo.getUpdateTime() != null){
				oldInfo.setUpdateTime(newInfo.getUpdateTime());
			}
			if(newInfo.getVersion_app() != null){
				oldInfo.setVersion_app(newInfo.getVersion_app());
			}
			if(newInfo.getVersion_os() != null){
				oldInfo.setVersion_os(newInfo.getVersion_os());
			}
			Log.i(TAG, oldInfo.toString());
		}
	}
	
	/**
	 * 创建表 app_info
	 * 
	 * @param db
	 *            : 需要创建表的数据库
	 * */
	public static synchronized void createTableAppInfo(SQLiteDatabase db) {
		Log.d(TAG, "createTableAppInfo");
		try {
			StringBuilder sb = new StringBuilder(200);
			// IF NOT EXISTS lets this run on a database that already has the table without error.
			sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME);
			sb.append(" (");
			sb.append(KEY_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			// app_id has no UNIQUE constraint; lookups by app id read only the first matching row.
			sb.append(KEY_APPID).append(" VARCHAR,");
			sb.append(KEY_HOST).append(" VARCHAR,");
			sb.append(KEY_PROT).append(" VARCHAR,");
			sb.append(KEY_DEVTOKEN).append(" VARCHAR,");
			sb.append(KEY_UPDSTATUS).append(" VARCHAR,");
			sb.append(KEY_PACKNAME).append(" VARCHAR,");
			sb.append(KEY_CREATE).append(" VARCHAR,");
			sb.append(KEY_UPDATE).append(" VARCHAR,");
			sb.append(KEY_VERSION_APP).append(" VARCHAR,");
			sb.append(KEY_VERSION_OS).append(" VARCHAR)");
			String sql = sb.toString();

			db.execSQL(sql);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * 删除表 app_info
	 * 
	 * @param db
	 *            : 需要删除表的数据库
	 * */
	public static synchronized void dorpTableAppInfo(SQLiteDatabase db) {
		Log.d(TAG, "dorpTableAppInfo");
		try {
			StringBuilder sb = new StringBuilder(200);
			// IF EXISTS avoids an error when the table is already gone.
			sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);
			String sql = sb.toString();

			db.execSQL(sql);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Adds the two version columns to a table created without them; JDPushDBHelper.onUpgrade calls
	 * it when moving past version 2. Both ALTERs share one try, so if the first throws, the second
	 * does not run.
	 */
	public static synchronized void addField(SQLiteDatabase db){
		Log.d(TAG, "addField");
		try {
			StringBuilder sb = new StringBuilder(200);
			String sql = sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(KEY_VERSION_APP).append(" VARCHAR").toString();
			db.execSQL(sql);
			sb = new StringBuilder(200);
			sql = sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD COLUMN ").append(KEY_VERSION_OS).append(" VARCHAR").toString();
			db.execSQL(sql);
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
}
