/*
 * Holds one JDPushDBHelper per instance and the database handle that subclasses use between an
 * open call and closeDB. The open methods replace mDatabase and return null on failure, leaving
 * the previous handle in place. closeDB closes whichever handle was set last.
 */
package com.weltetia.jdpush.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.jdpush.log.Log;

public class BaseDBUtil {
	private static final String TAG = NecessaryPageDbUtil.class.getSimpleName();

	public SQLiteDatabase mDatabase;
	public JDPushDBHelper mDbHelper;

	public BaseDBUtil(Context context) {
		mDbHelper = new JDPushDBHelper(context);
	}

	public SQLiteDatabase openReadableDB() {
		try {
			mDatabase = mDbHelper.getReadableDatabase();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
		return mDatabase;
	}

	public SQLiteDatabase openWritaleDB() {
		try {
			mDatabase = mDbHelper.getWritableDatabase();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
		return mDatabase;
	}

	public void closeDB() {
		try {
			mDatabase.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
}
