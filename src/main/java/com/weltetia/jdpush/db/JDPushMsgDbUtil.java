/*
 * Keeps a local record of received push messages in the jdpush_msg SQLite table, so that a
 * repeated message can be recognised by its msg_seq and so that each message can be marked as
 * sent. Public instance methods open the inherited mDatabase, call private helpers that assume it
 * is already open, and close it in a finally block. The static methods work on a SQLiteDatabase
 * passed in, to create, extend or drop the table. checkRepeated removes one oldest row once the
 * table holds 40 or more before it stores a new message. The status column holds "0" for not sent
 * and "1" for sent.
 */
package com.weltetia.jdpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.jdpush.entity.db.JDPushMsg;
import com.weltetia.jdpush.log.Log;

import java.util.ArrayList;
import java.util.List;

public class JDPushMsgDbUtil extends BaseDBUtil {
	/**
	 * Table and column names shared by the schema SQL, the ContentValues builder and the cursor
	 * readers; renaming one here changes all of them together.
	 */
	private static final String TABLE_NAME = "jdpush_msg"; 
	private static final String KEY_ID = "id";              
	private static final String KEY_APPID = "app_id";     
	private static final String KEY_SETID = "set_id"; 
	private static final String KEY_SERIALNO = "serial_no"; 	
	private static final String KEY_MSGTYPE = "msg_type";   
	private static final String KEY_DEVTYPE = "dev_type"; 
	private static final String KEY_DEVTOKEN = "device_token"; 
	private static final String KEY_MSGSEQ = "msg_seq"; 
	private static final String KEY_MSG = "msg"; 
	/**
	 * createTableJDPushMsg includes this column; addField adds it with ALTER TABLE to a jdpush_msg
	 * table that lacks it.
	 */
	private static final String KEY_ECHO = "echo"; 
	/**
	 * Compared with "0" in getNotSendMsg and set to "1" by setMsgSent.
	 */
	private static final String KEY_STATUS = "status";        
	private static final String KEY_CREATE = "create_time";  
	private static final String KEY_UPDATE = "update_time"; 	
	
	/**
	 * Lazily filled by getInstance and then reused for every later call.
	 */
	private static JDPushMsgDbUtil mJDPushMsgDbUtil;
	private static final String TAG = "MsgDBUtil";
	
	public JDPushMsgDbUtil(Context context) {
		super(context);
	}
	
	/**
	 * @Description: add msg
	 */
	private synchronized void add(ContentValues values)
	{
		// Needs mDatabase already opened by the public caller; insert errors are logged and the
		// message is not stored.
		try
		{
			mDatabase.insert(TABLE_NAME, null, values);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
			
	}
	/**
	 * @Description: add field echo
	 */
	public synchronized static void addField(SQLiteDatabase db)
	{ 
		// If the echo column already exists, SQLite rejects the ALTER and the error is only
		// logged, so calling this twice does no harm.
		Log.d(TAG, "addField");
		final StringBuilder sql =  new StringBuilder(200);
        sql.append("ALTER TABLE ").append(TABLE_NAME);
        sql.append(" ADD COLUMN ").append(KEY_ECHO);
        sql.append(" VARCHAR");
        try
			{
				db.execSQL(sql.toString());
			}
		catch (Exception e)
			{
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * @Description: create table
	 */
	public synchronized static void createTableJDPushMsg(SQLiteDatabase db)
	{
		try
		{
			final StringBuilder sql = new StringBuilder(200);
			sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME);
			// AUTOINCREMENT makes ids grow with each insert, which is what lets deleteOldMsg treat
			// MIN(id) as the oldest message.
			sql.append(" (").append(KEY_ID)
						.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
					.append(KEY_APPID).append(" VARCHAR,")
					.append(KEY_SETID).append(" VARCHAR,")
					.append(KEY_SERIALNO).append(" VARCHAR,")
					.append(KEY_MSGTYPE).append(" VARCHAR,")
					.append(KEY_DEVTYPE).append(" VARCHAR,")
					.append(KEY_DEVTOKEN).append(" VARCHAR,")
					.append(KEY_MSGSEQ).append(" VARCHAR,")
					.append(KEY_MSG).append(" VARCHAR,")
					.append(KEY_STATUS).append(" VARCHAR,")
					.append(KEY_CREATE).append(" VARCHAR,")
					.append(KEY_ECHO).append(" VARCHAR,")
					.append(KEY_UPDATE).append(" VARCHAR)");
			
			db.execSQL(sql.toString());
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}

	}

	/**
	 * @Description:  del oldest msg
	 */
	private synchronized void deleteOldMsg()
	{
		try
		{
				final StringBuilder sql = new StringBuilder(200);
				// Removes exactly one row, the one with the smallest id; on an empty table MIN
				// returns NULL, no id equals NULL, and nothing is deleted.
				sql.append("DELETE FROM ").append(TABLE_NAME).append(" WHERE ").append(
						KEY_ID).append(" =(").append("SELECT MIN(").append(KEY_ID)
						.append(") FROM ").append(TABLE_NAME).append(");");
				Log.d(TAG, "sql = " + sql.toString());
				mDatabase.execSQL(sql.toString());
		}
			catch (Exception e)
		{
				Log.e(TAG, e.getMessage());
		}	
	}
	/**
	 * @Description: drop table
	 */
	public synchronized static void dorpTableJDPushMsg(SQLiteDatabase db)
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
		
	/**
	 * @Description: find msg by msgseq
	 */
	private synchronized JDPushMsg  findJDPushMsg(String msgseq)
	{
		Log.d(TAG, "findJDPushMsg");
		
		final String selection = KEY_MSGSEQ+"=?";
		final String[] selectionArgs = {msgseq};
		// Query errors are not caught here and reach the public caller, which logs them.
		final Cursor cursor = mDatabase.query(TABLE_NAME, null,
				selection, selectionArgs, null, null,
				null);
		
		// Only the first matching row is turned into a JDPushMsg; null when none match.
		JDPushMsg pushmsg = getJDPushMsg( cursor);
		try
			{
				cursor.close();
			} catch (Exception e)
			{
				Log.e(TAG, e.getMessage());
			}
	
		return pushmsg;
	}
	/**
	 * @Description: trans msg to contentvalue
	 */
	private synchronized ContentValues getContentValues(JDPushMsg pushmsg)
	{
		// The id column is left out, so inserts get a fresh autoincrement id and updates keep the
		// stored id. msg_seq is included because update uses it as the key. If pushmsg is null,
		// the exception is logged and an empty ContentValues is returned.
		ContentValues values = null;
		try
		{
			values = new ContentValues();
			values.put(KEY_APPID, pushmsg.getAppId());
			values.put(KEY_SETID, pushmsg.getSetId());
			values.put(KEY_SERIALNO, pushmsg.getSerial_no());
			values.put(KEY_MSGTYPE, pushmsg.getMsgType());
			values.put(KEY_DEVTYPE, pushmsg.getDevType());
			values.put(KEY_DEVTOKEN, pushmsg.getDevtoken());
			values.put(KEY_MSGSEQ, pushmsg.getMsgseq());
			values.put(KEY_MSG, pushmsg.getMsg());
			values.put(KEY_STATUS, pushmsg.getStatus());
			values.put(KEY_CREATE, pushmsg.getCreateTime());
			values.put(KEY_UPDATE, pushmsg.getUpdateTime());
			values.put(KEY_ECHO, pushmsg.getEcho());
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
	public static JDPushMsgDbUtil getInstance(Context context)
	{
		// The Context from the first call is the one kept; later calls get the same object
		// whatever context they pass.
		if (mJDPushMsgDbUtil == null)
		{
			mJDPushMsgDbUtil = new JDPushMsgDbUtil(context);
		}
		return mJDPushMsgDbUtil;
	}
	
	/**
	 * @Description: trans cursor to msg
	 */
	private synchronized JDPushMsg getJDPushMsg(Cursor cursor)
	{
		Log.d(TAG, "getJDPushMsg");
		JDPushMsg pushmsg = null;
		if (cursor != null)
		{
			try
			{
				// moveToFirst is false on an empty result, leaving pushmsg null.
				if (cursor.moveToFirst())
				{
					pushmsg = new JDPushMsg();
					pushmsg.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
					pushmsg.setAppId(cursor.getString(cursor.getColumnIndex(KEY_APPID)));
					pushmsg.setSetId(cursor.getString(cursor.getColumnIndex(KEY_SETID)));
					pushmsg.setSerial_no(cursor.getString(cursor.getColumnIndex(KEY_SERIALNO)));				
					pushmsg.setMsgType(cursor.getString(cursor.getColumnIndex(KEY_MSGTYPE)));
					pushmsg.setDevType(cursor.getString(cursor.getColumnIndex(KEY_DEVTYPE)));
					pushmsg.setDevtoken(cursor.getString(cursor.getColumnIndex(KEY_DEVTOKEN)));
					pushmsg.setMsgseq(cursor.getString(cursor.getColumnIndex(KEY_MSGSEQ)));
					pushmsg.setMsg(cursor.getString(cursor.getColumnIndex(KEY_MSG)));
					pushmsg.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
					pushmsg.setCreateTime(cursor.getString(cursor.getColumnIndex(KEY_CREATE)));
					pushmsg.setUpdateTime(cursor.getString(cursor.getColumnIndex(KEY_UPDATE)));
					pushmsg.setEcho(cursor.getString(cursor.getColumnIndex(KEY_ECHO)));
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage());
			}
		}
			return pushmsg;
	}
	
	/**
	 * @Description: get msg count
	 */
	private synchronized int getMsgCount()
	{
		int count = 0;
		// Counts by fetching every row and reading the cursor size.
		Cursor cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, null);
		if (cursor != null)
		{
			count =  cursor.getCount(); 			
		}
		if (cursor!= null)
		cursor.close();
		return count;
	}
	
	/**
	 * @Description:check is exists
	 */
	private synchronized boolean isExsit(String msgseq)
	{
		Cursor cursor = null;
		boolean isExsit = false;
		final String selection = KEY_MSGSEQ + " = ?";
		final String[] selectionArgs = {msgseq};
		try
		{
			cursor = mDatabase.query(TABLE_NAME, null, selection, selectionArgs,
					null, null, null);
			// Any row with this msg_seq counts as a match.
			if (cursor != null && cursor.getCount() > 0)
			{
				Log.d(TAG, "isExsit = true");
				isExsit = true;
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
		finally
		{
			if (cursor != null)
			cursor.close();
		}
		return isExsit;			
	}

	/**
	 * @Description: update msg satatu
	 */
	private synchronized void update(ContentValues contentValues)
	{
		try
		{
			// Every row whose msg_seq equals the value in contentValues is overwritten with all
			// the supplied columns.
			mDatabase.update(TABLE_NAME, contentValues, KEY_MSGSEQ + "=?",
					new String[] {contentValues.getAsString(KEY_MSGSEQ)});
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
	}	
	
	/**
	 * @Description: check whether the msg is already stored; store it if not
	 */
	public synchronized boolean checkRepeated(JDPushMsg pushmsg)
	{
		boolean isExsit = false;
		try {
			// Only a finally and no catch, so a query error in getMsgCount or isExsit reaches the
			// caller after the database is closed.
			openWritaleDB(); 
			// With 40 rows one is deleted, leaving 39, and a new message brings it back to 40.
			// With 45 rows only one is deleted per call. The deletion happens even when the
			// message turns out to be a repeat.
			if (getMsgCount()>=40)
			{
				deleteOldMsg();
			}
			isExsit =isExsit(pushmsg.getMsgseq());
			if (!isExsit)
			{
				ContentValues values = getContentValues(pushmsg);
				add(values);			
			}
		}
		finally
		{		
			closeDB();
		}
		// true means the msg_seq was already stored and nothing was inserted; false means it was
		// new and has just been added.
		return isExsit;
	}
	
	/**
	 * @Description: get pushmsg by msgseq
	 */
	public synchronized JDPushMsg findPushMsgByMsgSEQ(String msgseq)
	{
		Log.d(TAG, "findPageByID");
		JDPushMsg pushmsg = null;
		try
		{
			openReadableDB();
			// Returns null when no row matches or when the lookup throws.
			pushmsg = findJDPushMsg(msgseq);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}
		finally
		{
			closeDB();
		}
		return pushmsg;
	}
	
	/**
	 * @Description: get all msg
	 */
	public synchronized List getJDPushMsgs()
	{
		List pushmsgList = new ArrayList();
		Cursor cursor = null;
		try
		{				
			openReadableDB();
			// Reads rows in the order the query returns them; unlike getJDPushMsg this loop does
			// not copy the id column.
			cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null,
					null);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{	
					JDPushMsg pushmsg = new JDPushMsg();
					pushmsg.setAppId(cursor.getString(cursor.getColumnIndex(KEY_APPID)));
					pushmsg.setSetId(cursor.getString(cursor.getColumnIndex(KEY_SETID)));
					pushmsg.setSerial_no(cursor.getString(cursor.getColumnIndex(KEY_SERIALNO)));
					pushmsg.setMsgType(cursor.getString(cursor.getColumnIndex(KEY_MSGTYPE)));
					pushmsg.setDevType(cursor.getString(cursor.getColumnIndex(KEY_DEVTYPE)));
					pushmsg.setDevtoken(cursor.getString(cursor.getColumnIndex(KEY_DEVTOKEN)));
					pushmsg.setMsgseq(cursor.getString(cursor.getColumnIndex(KEY_MSGSEQ)));
					pushmsg.setMsg(cursor.getString(cursor.getColumnIndex(KEY_MSG)));
					pushmsg.setEcho(cursor.getString(cursor.getColumnIndex(KEY_ECHO)));
					pushmsg.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
					pushmsg.setCreateTime(cursor.getString(cursor.getColumnIndex(KEY_CREATE)));	
					pushmsg.setUpdateTime(cursor.getString(cursor
							.getColumnIndex(KEY_UPDATE)));
					pushmsgList.add(pushmsg); 
				} while (cursor.moveToNext());				
			}
		} catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		} finally
		{
			closeDB();
			if (cursor!= null)
				cursor.close();	
		}
		return pushmsgList;
	}
	
	/**
	 * @Description: get not send msg
	 */
	public synchronized List getNotSendMsg()
	{
		// Returns null when the table is empty or reading fails, and an empty list when rows exist
		// but all are sent. getJDPushMsgs opens and closes the database itself, and re-entering
		// this synchronized object from here is allowed.
		List retmsglist=null;
		try
		{
			List pushmsglist = getJDPushMsgs();
			if (pushmsglist != null && pushmsglist.size() > 0)
			{
				retmsglist = new ArrayList();
				int count = pushmsglist.size();
				for (int i = 0; i < count; i++)
				{
					JDPushMsg pushmsg = (JDPushMsg)pushmsglist.get(i);
					if ("0".equals(pushmsg.getStatus()))
					{
						retmsglist.add(pushmsg);
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage());
		}			
		return retmsglist;					
	}
	
	/**
	 * @Description: set msg sent
	 */
	public synchronized void setMsgSent(JDPushMsg pushmsg)
	{
		// The caller's object is marked "1" before the write, so it reads as sent even if the
		// update fails.
		pushmsg.setStatus("1");
		try
		{
			openWritaleDB();
			// Rewrites the whole row matched by msg_seq, not only the status column.
			ContentValues contentValues = getContentValues(pushmsg);
			update(contentValues);
			
		}
		finally
		{
			closeDB();
		}
	}	
}
