/*
 * Stores NecessaryPage records in the necessary_page SQLite table, keyed by an id supplied by the
 * caller. Public methods open the inherited mDatabase, call private helpers that assume it is
 * open, log any exception and close the database in finally. Failures come back as null, false or
 * no change, never as an exception. updateItem replaces a record by deleting the row with that id
 * and inserting the new values. The static methods create or drop the table on a SQLiteDatabase
 * passed in.
 */
package com.weltetia.jdpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.jdpush.entity.db.NecessaryPage;
import com.weltetia.jdpush.log.Log;

import java.util.ArrayList;
import java.util.List;

public class NecessaryPageDbUtil extends BaseDBUtil {

	/**
	 * Lazily filled by getInstance; every later call gets the same object.
	 */
	private static NecessaryPageDbUtil mNecessaryPageDbUtil;
	private static final String TABLE_NAME = "necessary_page"; 
	private static final String KEY_ID = "id";               
	private static final String KEY_APPID = "app_id";      
	private static final String KEY_COMMAND = "command";     
	private static final String KEY_MSGBODY = "msg_body";    
	private static final String KEY_STATUS = "status";        
	private static final String KEY_CREATE = "create_time"; 
	private static final String KEY_UPDATE = "update_time"; 
       
	private static final String TAG = NecessaryPageDbUtil.class
			.getSimpleName();

	public NecessaryPageDbUtil(Context context)
	{
		super(context);
	}

	/**
	 * @Description: insert necesspage to db
	 */
	private synchronized void add(ContentValues values)
	{
		Log.d(TAG, "add");
		try
		{
			// The id is supplied by the caller, so inserting an id that already exists violates
			// the primary key. SQLiteDatabase.insert then reports failure instead of replacing the
			// row.
			mDatabase.insert(TABLE_NAME, null, values);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Checks for a row through findNecessaryPage; any query error is logged and reported as false.
	 */
	private synchronized  boolean appExists(String id)
	{
		Log.d(TAG, "appExists");
		boolean isExsit = false;
		try
		{		
			NecessaryPage page = findNecessaryPage(id);
			if (page != null)
			{
				isExsit = true;
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
		
		return isExsit;
	}
	/**
	 * @Description: create table
	 */
	public static synchronized void createTableNecessaryPage(SQLiteDatabase db)
	{
		try
		{
			Log.d(TAG, "createTableNecessaryPage");
			final StringBuilder sql = new StringBuilder(200);
			sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME);
			// INTEGER PRIMARY KEY without AUTOINCREMENT; getContentValues always supplies the id,
			// so rows keep the caller's value.
			sql.append(" (").append(KEY_ID).append(" INTEGER PRIMARY KEY ,")
					.append(KEY_APPID).append(" VARCHAR,")
					.append(KEY_COMMAND).append(" VARCHAR,")
					.append(KEY_MSGBODY).append(" VARCHAR,")
					.append(KEY_STATUS).append(" VARCHAR,")
					.append(KEY_CREATE).append(" VARCHAR,")
					.append(KEY_UPDATE).append(" VARCHAR)");

			db.execSQL(sql.toString());
			
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
	}
	
	private synchronized  void del(String id)
	{
		try 
		{
			Log.d(TAG, "delete");
			final String whereClause = KEY_ID+"=?";
			final String[] whereArgs = {id};
			// Deletes the row with this id if there is one; an unknown id changes nothing.
			mDatabase.delete(TABLE_NAME,whereClause,whereArgs);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
	}
	/**
	 * @Description: drop table
	 */
	public synchronized static void dorpTableNecessaryPage(SQLiteDatabase db)
	{
		try
		{
			Log.d(TAG, "dorpTableNecessaryPage");
			final StringBuilder sql = new StringBuilder(200);
			sql.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);
			db.execSQL(sql.toString());
			
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
	}
		
	private synchronized NecessaryPage  findNecessaryPage(String id)
	{
		Log.d(TAG, "findNecessaryPage");
		final String selection = KEY_ID+"=?";
		final String[] selectionArgs = {id};
		// Query errors are not caught here; the public callers catch and log them.
		final Cursor cursor = mDatabase.query(TABLE_NAME, null,
				selection, selectionArgs, null, null,
				null);
		
		NecessaryPage page = getNecessaryPage( cursor);
		try {
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	
		return page;
	}
	

	private synchronized ContentValues getContentValues(NecessaryPage page)
	{
		ContentValues values = null;
		try
		{
			Log.d(TAG, "getContentValues");
			values = new ContentValues();
			// The id is written explicitly, which differs from JDPushMsgDbUtil, where the database
			// assigns it.
			values.put(KEY_ID, page.getId());
			values.put(KEY_APPID, page.getAppId());
			values.put(KEY_COMMAND, page.getCommand());
			values.put(KEY_MSGBODY, page.getMsgBody());
			values.put(KEY_STATUS, page.getStatus());
			values.put(KEY_CREATE, page.getCreateTime());
			values.put(KEY_UPDATE, page.getUpdateTime());
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
		return values;
	}
	
	/**
	 * @Description: get instance
	 */
	public static NecessaryPageDbUtil getInstance(Context context)
	{
		if (mNecessaryPageDbUtil == null)
		{
			mNecessaryPageDbUtil = new NecessaryPageDbUtil(context);
		}
		return mNecessaryPageDbUtil;
	}

	/**
	 * @Description: trans cursor to necesspage
	 */
	private synchronized NecessaryPage getNecessaryPage(Cursor cursor)
	{
		Log.d(TAG, "getNecessaryPage");
		NecessaryPage page = null;
		if (cursor != null)
		{
			try
			{				
				if (cursor.moveToFirst())
				{
					page = new NecessaryPage();

					// The integer key is read back as a string to match NecessaryPage's setter.
					page.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
					page.setAppId(cursor.getString(cursor
							.getColumnIndex(KEY_APPID)));
					page.setCommand(cursor.getString(cursor
							.getColumnIndex(KEY_COMMAND)));
					page.setMsgBody(cursor.getString(cursor
							.getColumnIndex(KEY_MSGBODY)));
					page.setStatus(cursor.getString(cursor
							.getColumnIndex(KEY_STATUS)));
					page.setCreateTime(cursor.getString(cursor
							.getColumnIndex(KEY_CREATE)));
					page.setUpdateTime(cursor.getString(cursor
							.getColumnIndex(KEY_UPDATE)));
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage());
			}
		}

		return page;
	}
	
	private synchronized  void update(NecessaryPage page)
	{
		Log.d(TAG, "update");
		if (page!= null)
		{
			try 
			{
				// Delete-then-insert replaces every column. When the id is not yet stored, only
				// the insert runs, so this also adds new pages.
				boolean isExsit = appExists(page.getId());
				if (isExsit)
				{
					del(page.getId());
				}	
				ContentValues values = getContentValues(page);
				add(values);
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage());
			}
		}
	}	
	
	/**
	 * @Description: add necessarypage
	 */
	public synchronized void addItem(NecessaryPage necessarypage)
	{
		Log.d(TAG, "addItem");
		// A null page is ignored without opening the database.
		if (necessarypage != null)
		{
			try
			{
				openWritaleDB();

				ContentValues values = getContentValues(necessarypage);
				add(values);
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage());
			}
			finally
			{
				closeDB();
			}
		}
	}
	/**
	 * @Description: delete one necessarypage
	 */
	public synchronized void delItem(String id)
	{
		// Removes the row with this id; an unknown id or an error leaves the table as it was.
		Log.d(TAG, "delItem");
		try
		{
			openWritaleDB();
			del(id);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
		finally
		{
			closeDB();
		}
	}
	/**
	 * @Description: check whether a necessarypage exists
	 */
	public synchronized  boolean exists(String id)
	{
		Log.d(TAG, "exists");
		boolean isExists = false;
		try
		{ 
			openWritaleDB();	
			isExists = appExists(id);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
		finally
		{
			closeDB();
		}
		return isExists;
	}
	/**
	 * @Description: get all necessarypages
	 */
	public synchronized  List findAllNecessaryPage()
	{
		Log.d(TAG, "findAllNecessaryPage");
		List appList = null;
		Cursor cursor = null;
		try
		{				
			appList = new ArrayList();
			openWritaleDB();		
			cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null,
					null);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{										
					NecessaryPage page = new NecessaryPage();
					
					page.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
					page.setAppId(cursor.getString(cursor
							.getColumnIndex(KEY_APPID)));
					page.setCommand(cursor.getString(cursor
							.getColumnIndex(KEY_COMMAND)));
					page.setMsgBody(cursor.getString(cursor
							.getColumnIndex(KEY_MSGBODY)));
					page.setStatus(cursor.getString(cursor
							.getColumnIndex(KEY_STATUS)));
					page.setCreateTime(cursor.getString(cursor
							.getColumnIndex(KEY_CREATE)));
					page.setUpdateTime(cursor.getString(cursor
							.getColumnIndex(KEY_UPDATE)));
					appList.add(page);							
				}
				while(cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
			// On any error the caller gets null rather than the pages read so far.
			appList = null;
		}
		finally
		{
			// If openWritaleDB throws before the query, cursor is still null here and there is
			// nothing to close.
			if (cursor != null)
			{
				cursor.close();
			}
			closeDB();
		}
		
		return appList;
	}
	
	/**
	 * Returns null when no row has this id or when the lookup fails.
	 */
	public synchronized  NecessaryPage findPageByID(String id)
	{
		Log.d(TAG, "findPageByID");
		NecessaryPage page= null;
		try
		{
			openWritaleDB();
			page = findNecessaryPage(id);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
		finally
		{
			closeDB();
		}
		return page;
	}
	/**
	 * @Description: update necessaryage
	 */
	public synchronized void updateItem(NecessaryPage necessarypage)
	{
		Log.d(TAG, "updateItem");
		// A null page is ignored. Otherwise the page is stored whether or not a row with its id
		// already existed.
		if (necessarypage != null)
		{
			try
			{
				openWritaleDB();
				update(necessarypage);
				Log.d(TAG, "updateItem() successful");
			} catch (Exception e)
			{
				Log.e(TAG, e.getMessage());
			} finally
			{
				closeDB();
			}
		}
	}
	
}
