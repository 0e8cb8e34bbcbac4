/*
 * Opens jd_msg_push.db and creates or migrates the tables of AppInfoDbUtil, NecessaryPageDbUtil
 * and JDPushMsgDbUtil through their static methods. A new database gets all three tables at the
 * current schema, and an older one is brought forward step by step in onUpgrade. Opening with a
 * lower version than the stored one drops and recreates all three tables, losing their rows.
 */
package com.weltetia.jdpush.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltetia.jdpush.log.Log;

/**
 * 继承SQLiteOpenHelper的工具类
 */

public class JDPushDBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new numbers, so each
	 * increase needs a matching step there.
	 */
	private static final int VERSION = 3;

	private static final String DB_NAME = "jd_msg_push.db";

	public JDPushDBHelper(Context context) {
		this(context, DB_NAME, null, VERSION);
	}

	public JDPushDBHelper(Context context, String dbName,
			SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, dbName, cursorFactory, version);
	}

	/*** 数据库创建监听 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("JDPushDBHelper", "onCreate");
		AppInfoDbUtil.createTableAppInfo(db);
		NecessaryPageDbUtil.createTableNecessaryPage(db);
		JDPushMsgDbUtil.createTableJDPushMsg(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppInfoDbUtil.dorpTableAppInfo(db);
		NecessaryPageDbUtil.dorpTableNecessaryPage(db);
		JDPushMsgDbUtil.dorpTableJDPushMsg(db);

		AppInfoDbUtil.createTableAppInfo(db);
		NecessaryPageDbUtil.createTableNecessaryPage(db);
		JDPushMsgDbUtil.createTableJDPushMsg(db);
	}

	/*** 数据库更新监听 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Each step runs when the upgrade crosses its version, so a jump from 1 straight to 3
		// runs both the version 2 and the version 3 steps.
		if(oldVersion < 2 && newVersion >= 2){
			AppInfoDbUtil.addField(db);
		}
		
		if(oldVersion < 3 && newVersion >= 3){
			JDPushMsgDbUtil.addField(db);
		}

	}
}
