/*
 * Wraps one SQLCipher-encrypted SQLite database behind static methods that store chat messages,
 * conversation summaries (TbLastMessage), contacts and organisation lists, blacklists, notices,
 * customers, tracker addresses, traffic counters, settings and login records. A lazily built
 * singleton owns the DbUtils handle, and the static methods reach it through db(), so the first
 * call opens the database and runs the column upgrades. Rows are scoped by mypin, the logged-in
 * account, and chat rows also by reserve1, the conversation key. Some methods take mypin as an
 * argument, while others read AppConfig.getInst().mMy.pin. Queries are built either with
 * WhereBuilder/Selector or as String.format SQL whose text values pass through escapeSql. Most
 * methods catch database errors and report them as false, null, zero or an empty result, and
 * several also update the in-memory caches held by AppConfig.
 */
package jd.dd.seller.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jd.dd.seller.AppConfig;
import jd.dd.seller.CommonUtil;
import jd.dd.seller.db.dbtable.TbAccountInfo;
import jd.dd.seller.db.dbtable.TbBlackList;
import jd.dd.seller.db.dbtable.TbChatGroups;
import jd.dd.seller.db.dbtable.TbChatMessages;
import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.db.dbtable.TbCustomer;
import jd.dd.seller.db.dbtable.TbLastMessage;
import jd.dd.seller.db.dbtable.TbLoginer;
import jd.dd.seller.db.dbtable.TbMySetting;
import jd.dd.seller.db.dbtable.TbNotice;
import jd.dd.seller.db.dbtable.TbProduct;
import jd.dd.seller.db.dbtable.TbTracker;
import jd.dd.seller.db.dbtable.TbTraffic;
import jd.dd.seller.db.sqlite.Selector;
import jd.dd.seller.db.sqlite.WhereBuilder;
import jd.dd.seller.db.table.TableUtils;
import jd.dd.seller.exception.DbException;
import jd.dd.seller.http.entities.IepContactList;
import jd.dd.seller.http.entities.IepProduct;
import jd.dd.seller.http.entities.IepUserInfo;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.tcp.protocol.down.TcpDownMessageChat;
import jd.dd.seller.tcp.protocol.down.all_black_list_result;
import jd.dd.seller.tcp.protocol.down.down_leave_msg;
import jd.dd.seller.tcp.protocol.down.org_result;
import jd.dd.seller.tcp.protocol.down.single_notice;
import jd.dd.seller.tcp.protocol.up.TcpUpMessageChat;
import jd.dd.seller.tcp.protocol.up.send_sts_msg;
import jd.dd.seller.ui.ActivityChatting;
import jd.dd.seller.util.JDNDKToolUtil;
import jd.dd.seller.util.LogUtils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 类说明：数据库帮助类
 */
public final class DbHelper {
    /**
     * Tag for the debug logs written when an upgrade ALTER statement fails.
     */
    private static final String LOGTAG = DbHelper.class.getSimpleName();
    /**
     * File name handed to DaoConfig; the encrypted database is opened under this name.
     */
    private static final String NAME = "dd_seller.db";
    /**
     * Expression templates that match the three paging cases written out inline in
     * getChatMessages2 and countForBeforeChatMessages: older than a known mid and datetime; older
     * than a datetime excluding one msgid; and the whole conversation with transfer_mid as the
     * last tiebreak.
     */
    private static final String SQL2_JD01 = "mypin = '%s' and reserve1='%s' and mid < %d and datetime <= '%s' order by datetime desc,mid desc";
    private static final String SQL2_JD02 = "mypin = '%s' and reserve1='%s' order by datetime desc,mid desc,transfer_mid desc";
    private static final String SQL2_JD03 = "mypin = '%s' and reserve1='%s' and datetime <= '%s' and msgid <> '%s' order by datetime desc,mid desc";
    /**
     * Schema version passed to DaoConfig. onUpgrade gates its steps on oldVersion < 3 and
     * oldVersion < 4, so raising this value needs a matching new gated step.
     */
    private static final int VERSION = 4;
    /**
     * Single shared helper. create and getInstance are synchronized on the class, but clear is
     * not.
     */
    private static DbHelper instance;

    /**
     * Context the helper was built with; DaoConfig and SQLCipher's loadLibs both take it.
     */
    Context context;
    /**
     * Handle that every static method reaches through db(); it is assigned once in the
     * constructor.
     */
    DbUtils db;

    /**
     * Builds the helper on first use. Later calls return the existing instance and ignore the
     * context passed in.
     */
    public static synchronized DbHelper create(Context context) {
        if (instance == null)
            instance = new DbHelper(context);

        return instance;
    }

    /**
     * Only drops the reference and leaves the open DbUtils as it is, so call close() first if the
     * connection must be released. The next getInstance builds a new helper and opens the database
     * again.
     */
    public static void clear() {
        instance = null;
    }

    /**
     * Falls back to the application context stored in AppConfig, so the static methods work
     * without an explicit create call as long as that context is set.
     */
    public static synchronized DbHelper getInstance() {
        if (instance == null) {
            return create(AppConfig.getInst().mAppContext);
        }
        return instance;
    }

    /**
     * Order matters: the config gets the key, name, version and upgrade listener, then SQLCipher's
     * native libraries are loaded, and only then is DbUtils created. SQLCipher needs loadLibs
     * before it can open any database.
     */
    public DbHelper(Context context) {

        this.context = context;

        DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
        // The key comes from native code through JDNDKToolUtil; the same key must be used on every
        // launch or the existing file cannot be opened.
        config.setDbKey(JDNDKToolUtil.getKey());//db 加密秘钥
        config.setDbName(NAME); // 数据库名称
        config.setDbVersion(VERSION); // 数据库版本 , 用于后续数据库升级
        DbUtils.DbUpgradeListener dbUpgradeListener = new DbUtils.DbUpgradeListener() {

            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                // Each step runs when oldVersion predates it, so a database several versions
                // behind gets every missing column in order.
                if (oldVersion < 3) {

                    // Each ALTER sits in its own try block, so a column that already exists, or a
                    // table that is absent, fails alone and is only logged while the remaining
                    // statements still run.
                    String alter_sql;
                    try {
                        alter_sql = "ALTER TABLE lastMessages ADD COLUMN visible INT";
                        db.execNonQuery(alter_sql);
                    } catch (Exception e) {
                        LogUtils.d(LOGTAG, "[Exception]ALTER TABLE chat_message:" + e.toString());
                    }
                    try {
                        alter_sql = "ALTER TABLE chat_message ADD COLUMN keyWordPrompt VARCHAR";
                        db.execNonQuery(alter_sql);
                    } catch (Exception e) {
                        LogUtils.d(LOGTAG, "[Exception]ALTER TABLE chat_message:" + e.toString());
                    }
                    try {

                        alter_sql = "ALTER TABLE chat_message ADD COLUMN urlPrompMap VARCHAR";
                        db.execNonQuery(alter_sql);
                    } catch (Exception e) {
                        LogUtils.d(LOGTAG, "[Exception]ALTER TABLE chat_message:" + e.toString());
                    }
                    try {

                        alter_sql = "ALTER TABLE contacts ADD COLUMN signature VARCHAR";
                        db.execNonQuery(alter_sql);
                    } catch (Exception e) {
                        LogUtils.d(LOGTAG, "[Exception]ALTER TABLE contacts:" + e.toString());
                    }
                    try {
                        // The TbAccountInfo table is addressed by the full name written here. If
                        // that name differs from the real table, the ALTER fails and the failure
                        // is only logged.
                        alter_sql = "ALTER TABLE jd_dd_seller_db_dbtable_TbAccountInfo ADD COLUMN groupName VARCHAR";
                        db.execNonQuery(alter_sql);
                    } catch (Exception e) {
                        LogUtils.d(LOGTAG, "[Exception]ALTER TABLE jd_dd_seller_db_dbtable_TbAccountInfo:" + e.toString());
                    }
                    try {
                        alter_sql = "ALTER TABLE my_config ADD COLUMN ReviewStr VARCHAR";
                        db.execNonQuery(alter_sql);
                    } catch (Exception e) {
                        LogUtils.d(LOGTAG, "[Exception]ALTER TABLE my_config:" + e.toString());
                    }
                    try {
                        alter_sql = "ALTER TABLE jd_dd_seller_db_dbtable_TbAccountInfo ADD COLUMN groupId INT";
                        db.execNonQuery(alter_sql);
                    } catch (Exception e) {
                        LogUtils.d(LOGTAG, "[Exception]ALTER TABLE jd_dd_seller_db_dbtable_TbAccountInfo:" + e.toString());
                    }

                }
                // Version 4 step. A database at version 2 or lower runs the version 3 block above
                // first, then this one.
                if (oldVersion < 4) {
                    String alter_sql;
                    try {
                        alter_sql = "ALTER TABLE my_config ADD COLUMN gesture_password_vertify BOOL";
                        db.execNonQuery(alter_sql);
                    } catch (Exception e) {
                        LogUtils.d(LOGTAG, "[Exception]ALTER TABLE my_config:" + e.toString());
                    }
                }
            }

        };
        // The listener is set on the config before DbUtils.create, which is the call that consumes
        // the config.
        config.setDbUpgradeListener(dbUpgradeListener);

        // 这个地方才是真正的初始化时间
        SQLiteDatabase.loadLibs(context);
        // From here on db holds the opened, possibly upgraded, database used by every static
        // method.
        db = DbUtils.create(config);


    }

    /**
     * Every static helper goes through here, so the first call from anywhere triggers construction
     * via getInstance.
     */
    public static DbUtils db() {
        return getInstance().getDb();
    }

    /**
     * Closes the DbUtils of the current helper but keeps that helper as the singleton; db()
     * afterwards returns the same DbUtils object.
     */
    public static void close() {

        db().close();
    }

    /**
     * Callers treat the int from DbUtils.find as a row id and read 0 or a negative value as "no
     * matching row".
     */
    public static boolean idIsValid(int id) {
        return id > 0;
    }

    /**
     * Doubles single quotes so a value can sit inside a '...' SQL literal; for example O'Neil
     * becomes O''Neil. Null stays null, and String.format then prints it as the text null inside
     * the quotes, giving 'null' rather than SQL NULL.
     */
    private static String escapeSql(Object value) {
        return value == null ? null : value.toString().replace("'", "''");
    }

    /**
     * Quoted and escaped literal for the value, or the bare keyword NULL when the value is null.
     */
    private static String sqlLiteral(Object value) {
        // Example: a'b becomes 'a''b' with quotes, while null becomes bare NULL, so an UPDATE
        // built with this clears the column instead of storing the word null.
        return value == null ? "NULL" : "'" + escapeSql(value) + "'";
    }

    /**
     * Returns a new list of the same size and order with each element escaped; null elements stay
     * null. A null list throws NullPointerException.
     */
    private static ArrayList<String> escapeSqlList(ArrayList<String> values) {
        ArrayList<String> escaped = new ArrayList<String>(values.size());
        for (String value : values) {
            escaped.add(escapeSql(value));
        }
        return escaped;
    }

    public DbUtils getDb() {

        return db;
    }

    /**
     * 保存我的设置:震动、声音提示
     */
    public static void saveMySetting(TbMySetting mySetting) {
        // Any exception from the update is swallowed, so the caller gets no sign of failure.
        try {
            db().update(mySetting);
        } catch (Exception ex) {
        }
    }

    /**
     * Never returns null. A found row is returned as is; otherwise a row for mypin is inserted
     * with default values. If saveBindingId reports false, the row is read again. If that read
     * also finds nothing, or mypin is empty, or an exception occurs, a fresh unsaved TbMySetting
     * is returned, and in that case its mypin is left unset.
     */
    public static TbMySetting getMySetting(final String mypin) {
        TbMySetting entity = null;
        if (!TextUtils.isEmpty(mypin)) {
            try {

                WhereBuilder where = WhereBuilder.b("mypin", "=", mypin);
                entity = db().findFirst(Selector.from(TbMySetting.class).where(where));
                if (entity == null) {
                    // init
                    entity = new TbMySetting();
                    entity.mypin = mypin;
                    // 保存失败时重新查询
                    if (!db().saveBindingId(entity)) {
                        entity = db().findFirst(Selector.from(TbMySetting.class).where(where));
                    }
                }
            } catch (Exception ex) {
            }
        }
        if (entity == null) {
            entity = new TbMySetting();
        }
        return entity;
    }

    /**
     * Upsert keyed by mypin: a new row is inserted, or the existing row gets the new pwd and
     * datetime. datetime is what getLoginers sorts on, so saving moves this account to the top of
     * that list.
     */
    public static void saveLoginer(final String pin, final String pwd, String datetime) {

        WhereBuilder where = WhereBuilder.b("mypin", "=", pin);
        try {
            TbLoginer entity = db().findFirst(Selector.from(TbLoginer.class).where(where));
            if (entity == null) {
                TbLoginer loginer = new TbLoginer();
                loginer.pwd = pwd;
                loginer.mypin = pin;
                loginer.datetime = datetime;
                db().save(loginer);
            } else {
                entity.pwd = pwd;
                entity.mypin = pin;
                entity.datetime = datetime;
                db().update(entity);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when no row matches pin or when the query throws.
     */
    public static TbLoginer getLoginer(String pin) {

        TbLoginer entity = null;
        WhereBuilder where = WhereBuilder.b("mypin", "=", pin);
        try {
            entity = db().findFirst(Selector.from(TbLoginer.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Reads every stored login, newest datetime first, mapping each column by name into a new
     * TbLoginer. Returns an empty list when the table is empty or the query fails, and the cursor
     * is closed in finally in all cases.
     */
    public static ArrayList<TbLoginer> getLoginers() {
        ArrayList<TbLoginer> loginers = new ArrayList<TbLoginer>();
        Cursor cursor = null;
        try {
            String tablName = TableUtils.getTableName(TbLoginer.class);
            String sql = String.format("SELECT * FROM %s ORDER BY datetime desc", tablName);
            cursor = db().execQuery(sql);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    TbLoginer entity = new TbLoginer();
                    entity.mypin = cursor.getString(cursor.getColumnIndex("mypin"));
                    entity.pwd = cursor.getString(cursor.getColumnIndex("pwd"));
                    entity.chat_state = cursor.getString(cursor.getColumnIndex("chat_state"));
                    entity.aid = cursor.getString(cursor.getColumnIndex("aid"));
                    entity.login_state = cursor.getInt(cursor.getColumnIndex("login_state"));
                    entity.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                    loginers.add(entity);
                }
            }
        } catch (DbException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Throwable th2) {
            }
        }
        return loginers;
    }

    public static void updateLoginerStatus(String mypin, int status) {

        String tablName = TableUtils.getTableName(TbLoginer.class);
        // The status is formatted as a number and only mypin is quoted.
        String sql = String.format("UPDATE %s SET login_state = %d WHERE mypin = '%s'", tablName, status, escapeSql(mypin));
        try {
            db().execNonQuery(sql);

            // The in-memory status of the current account is updated only after the SQL succeeds,
            // and it is set whatever account mypin names.
            AppConfig.getInst().mMy.status = status;

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes state-8 rows, the state this method treats as drafts, in one conversation. A
     * non-null uid wins over gid as the reserve1 key. Returns true unless the delete throws.
     */
    public static boolean deleteDraftMessages(String mypin, String uid, String gid) {
        boolean ret = false;

        try {
            WhereBuilder where = null;
            if (uid != null)
                where = WhereBuilder.b("mypin", "=", mypin)
                        .and("reserve1", "=", uid).and("state", "=", 8);
            else if (gid != null)
                where = WhereBuilder.b("mypin", "=", mypin)
                        .and("reserve1", "=", gid).and("state", "=", 8);
            db().delete(TbChatMessages.class, where);
            ret = true;
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * 保存消息到本地数据库，如果已存在则不保存
     */
    public static TbChatMessages saveChatMessage(String mypin, BaseMessage message) {
        TbChatMessages entity = localChatMessage(mypin, message);
        if (entity == null) {
            return null;
        }
        // direction 2 is set only for downstream messages in localChatMessage, so outgoing
        // messages skip the duplicate check.
        if (2 == entity.direction) {
            if (existChatMsg(mypin, entity))
                return null;
        }

        TbChatMessages msg = null;
        try {
            db().beginTransaction();
            entity.mypin = mypin;

            // Outgoing chat and outgoing workmate messages keep whatever state fillUpMsgChat or
            // fillWorkmateChat gave them.
            if ((message instanceof TcpUpMessageChat
                    || (message instanceof send_sts_msg && (((send_sts_msg) message).isUpMsg)))) {
                // do nothing;

            } else if (message instanceof TcpDownMessageChat
                    || message instanceof down_leave_msg
                    || (message instanceof send_sts_msg && !((send_sts_msg) message).isUpMsg)) {

                // Incoming messages are stored as read (state 0) when their conversation is open.
                // A non-null mChatingUID means a one-to-one chat is open, and then the group check
                // below is skipped even if mChatingGID is set.
                if (AppConfig.getInst().mChatingUID != null) {
                    if (AppConfig.getInst().mChatingUID.equals(entity.from2)) {
                        entity.state = 0;
                    }
                } else if (AppConfig.getInst().mChatingGID != null
                        && (AppConfig.getInst().mChatingGID.equals(entity.to2))) {
                    entity.state = 0;
                }
                // A message whose sender is the logged-in account's own pin is stored as read too,
                // whichever chat is open.
                if (entity.from2.equals(AppConfig.getInst().mMy.pin)) {
                    entity.state = 0;
                }
            }

            // The save has its own catch, so a failed insert clears the result but the transaction
            // is still marked successful and committed.
            try {
                db().saveBindingId(entity);
                message.dbId = entity.id;
            } catch (DbException e) {
                LogUtils.e(LOGTAG, String.format("DbHelper.saveChatMessage() %s", e.toString()));
                entity = null;
            }

            db().setTransactionSuccessful();
            msg = entity;
        } finally {
            db().endTransaction();
        }
        return msg;
    }

    /**
     * 保存消息到本地数据库，如果已存在则不保存
     */
    public static boolean saveChatMessage(final String mypin, TbChatMessages entity) {
        boolean ret = false;
        try {
            if (isChatMsgExist(entity.reserve1, entity.mid) && 1000000000 != entity.mid) {
                //已存在,不保存
            } else {
                entity.mypin = mypin;
                db().saveBindingId(entity);
                ret = true;
            }

        } catch (DbException e) {
        }

        return ret;
    }

    /**
     * Builds an unsaved TbChatMessages for four protocol types, or returns null. Outgoing
     * TcpUpMessageChat with a body is filled directly. When body is null but mBody is set, mBody
     * is first copied into body, which changes the message object itself. Incoming chat gets
     * direction 2 and no local file path. send_sts_msg needs body when isUpMsg is true and mBody
     * otherwise.
     */
    public static TbChatMessages localChatMessage(String mypin, BaseMessage message) {
        TbChatMessages entity = null;
        if ((message instanceof TcpUpMessageChat)) {
            TcpUpMessageChat data = (TcpUpMessageChat) message;
            if (data.body != null)// 本地发送
            {
                entity = new TbChatMessages();
                entity.mypin = mypin;
                entity.fillUpMsgChat(data, data.datetime);
            } else if (data.mBody != null)// 转义消息，非本地消息,但需要保存数据库
            {
                data.body = (TcpUpMessageChat.Body) data.mBody;
                entity = new TbChatMessages();
                entity.mypin = mypin;
                entity.fillUpMsgChat(data, data.datetime);
            }
        } else if (message instanceof TcpDownMessageChat) {
            TcpDownMessageChat data = (TcpDownMessageChat) message;
            if (data.mBody != null) {
                entity = new TbChatMessages();
                entity.mypin = mypin;
                entity.fillDownMsgChat((TcpDownMessageChat) message, message.mid);
                // Only the TcpDownMessageChat branch copies isTip; the down_leave_msg branch
                // leaves tip at its default.
                entity.tip = message.isTip;
                entity.direction = 2;
                entity.localFilePath = null;
            }
        } else if (message instanceof down_leave_msg) {
            down_leave_msg data = (down_leave_msg) message;
            if (data.mBody != null) {
                entity = new TbChatMessages();
                entity.mypin = mypin;
                entity.fillDownMsgChat((TcpDownMessageChat) message, message.mid);
                entity.direction = 2;
                entity.localFilePath = null;
            }
        } else if (message instanceof send_sts_msg) {
            send_sts_msg data = (send_sts_msg) message;
            if ((data.isUpMsg)) {
                if (data.body != null)// 本地发送
                {
                    entity = new TbChatMessages();
                    entity.mypin = mypin;
                    entity.fillWorkmateChat(data, message.mid, data.isUpMsg);
                }

            } else {
                if (data.mBody != null)// 转义消息，非本地消息
                {
                    entity = new TbChatMessages();
                    entity.mypin = mypin;
                    entity.fillWorkmateChat(data, message.mid, data.isUpMsg);
                }
            }
        }
        return entity;
    }

    /**
     * True when this account already holds a row with the same from2, to2 and mid, or with the
     * same msgid. For example, a redelivered message with mid 57 from A to B matches on the first
     * test even if its msgid is new. Any error returns false, which lets the caller save the
     * message.
     */
    public static boolean existChatMsg(String mypin, TbChatMessages entity) {

        String tableName = TableUtils.getTableName(TbChatMessages.class);
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT id FROM %s WHERE mypin='%s' AND ((from2='%s' AND to2='%s' AND mid=%d ) OR (msgid='%s'))",
                    tableName, escapeSql(mypin), escapeSql(entity.from2), escapeSql(entity.to2), entity.mid, escapeSql(entity.msgid));

            cursor = db().execQuery(sql);
            int nCount = 0;
            if (cursor != null)
                nCount = cursor.getCount();
            return nCount > 0;
        } catch (DbException ex) {
        } catch (Exception ex) {
            ex.toString();
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Throwable th2) {
            }
        }
        return false;
    }


    /**
     * Marks a list of messages as read (state 0). With an empty groupKind, the rows matched are
     * those sent by the peer named in to and addressed to mypin. Otherwise the rows matched are
     * those addressed to the group named in to, whoever sent them. The mids are rendered into an
     * IN list by CommonUtil.makeToArray; an empty result skips the update and returns false.
     */
    public static boolean updateMessageReadNotifyToREAD(String mypin, String groupKind, String to,
                                                        ArrayList<Integer> mids) {
        boolean ret = false;
        try {
            String str = CommonUtil.makeToArray(mids, ",", "(", ")");
            if (!TextUtils.isEmpty(str)) {
                String sql = null;
                if (TextUtils.isEmpty(groupKind)) {
                    String tableName = TableUtils.getTableName(TbChatMessages.class);
                    sql = String.format(
                            "UPDATE %s SET state = %d WHERE mypin='%s' AND from2 = '%s' AND to2='%s' AND mid IN %s",
                            tableName, 0, escapeSql(mypin), escapeSql(to), escapeSql(mypin), str);
                } else {
                    String tableName = TableUtils.getTableName(TbChatMessages.class);
                    sql = String.format("UPDATE %s SET state = %d WHERE mypin='%s' AND to2='%s' AND mid IN %s", tableName,
                            0, escapeSql(mypin), escapeSql(to), str);
                }

                if (sql != null) {
                    db().execNonQuery(sql);
                    ret = true;
                }
            }
        } catch (Exception ex) {
            ex.toString();
        }
        return ret;
    }

    /**
     * State 1 is the unread state used throughout this class. Returns null when the query throws.
     */
    public static List<TbChatMessages> getAllUnReadMsg(String mypin) {
        WhereBuilder where = WhereBuilder.b("state", "=", 1)
                .and("mypin", "=", mypin);
        List<TbChatMessages> msgs = null;
        try {
            msgs = db().findAll(Selector.from(TbChatMessages.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msgs;
    }

    /**
     * Sets state 0 on every message row of the account whatever its current state, unlike
     * updateUnreadMsg, which only moves rows in state 1. Returns false only on DbException.
     */
    public static boolean updateAllMsgRead(String mypin) {
        boolean ret = true;

        String tableName = TableUtils.getTableName(TbChatMessages.class);
        String sql = String.format("UPDATE %s SET state = %d WHERE mypin = '%s'", tableName, 0,
                escapeSql(mypin));
        try {
            db().execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * 收到(服务器)确认后，此消息的状态、时间、mid都会改变，故新增此方法
     */
    public static boolean updateChatMessageState(String msgid, int mid, int state, String datetime) {
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("UPDATE %s SET state = %d,mid = %d,datetime = '%s' WHERE msgid = '%s'", tableName,
                    state, mid, escapeSql(datetime), escapeSql(msgid));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception ex) {
            ex.toString();
        }
        return ret;
    }

    /**
     * Rows currently in state 3 or 8 keep their state; every other row with this msgid takes the
     * new state.
     */
    public static boolean updateChatMessageState(String msgid, int state) {
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format(
                    "UPDATE %s SET state = %d WHERE msgid = '%s' AND state <> %d AND state <> %d",
                    tableName, state, escapeSql(msgid), 3,
                    8);
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception ex) {
            ex.toString();
        }
        return ret;
    }

    /**
     * Applies the state to every row of conversation from whose mid is at or below the given mid,
     * except rows in state 3 or 8. For example, with mid 120, rows with mid 100 and 120 change but
     * mid 121 does not. There is no mypin filter.
     */
    public static boolean updateChatMessageState(String from, long mid, int state) {
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql;
            sql = String.format("UPDATE %s SET state = %d WHERE mid <= %d AND reserve1 = '%s'" +
                            "AND state <> %d AND state <> %d",
                    tableName, state, mid, escapeSql(from), 3,
                    8);

            db().execNonQuery(sql);
            ret = true;
        } catch (Exception ex) {
            ex.toString();
        }
        return ret;
    }

    /**
     * Null when no row matches or on DbException.
     */
    public static TbChatMessages getChatMessageByMsgId(String mypin, String msgid) {

        TbChatMessages entity = null;
        WhereBuilder where = WhereBuilder.b("mypin", "=", mypin)
                .and("msgid", "=", msgid);
        try {
            entity = db().findFirst(Selector.from(TbChatMessages.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Returns the largest mid above 2000000000 in this conversation, found as the first row of a
     * mid-descending query, or -1 when no such row exists or the query fails.
     */
    public static long getBaseCountMsgId(String mypin, String session_key) {
        long baseNumber = -1;
        try {
            String sql = String.format("mypin = '%s' and reserve1='%s' and mid > %d order by mid desc", escapeSql(mypin),
                    escapeSql(session_key), 2000000000);
            TbChatMessages tbChatMessages = db()
                    .findFirst(Selector.from(TbChatMessages.class).expr(sql));

            if (tbChatMessages != null) {
                baseNumber = tbChatMessages.mid;
            }

        } catch (Exception ex) {
            ex.toString();
        }
        return baseNumber;
    }

    /**
     * Writes four columns by msgid. fileStatus and localFilePath go through sqlLiteral, so a null
     * value clears the column, while state and elapse are written as numbers.
     */
    public static boolean updateChatMessageLocalFileInforByMsdId(final String pin, final TbChatMessages msg) {

        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format(
                    "UPDATE %s SET state = %d, elapse = %d, fileStatus = %s, localFilePath = %s  WHERE msgid = '%s'",
                    tableName, msg.state, msg.elapse, sqlLiteral(msg.fileStatus), sqlLiteral(msg.localFilePath), escapeSql(msg.msgid));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Read-modify-write: loads the row by mypin and msgId, sets the flag, and updates it. Does
     * nothing when the row is missing.
     */
    public static void updateMsgImageOriginal(String mypin, String msgId, boolean original) {

        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin)
                    .and("msgid", "=", msgId);
            TbChatMessages entity = db().findFirst(Selector.from(TbChatMessages.class).where(where));
            if (entity != null) {
                entity.original = original;
                db().update(entity);
            }

        } catch (Exception e) {

            LogUtils.d(e.toString());
        }
    }

    /**
     * Keyed by msgid alone. A null content is stored as the text null, because escapeSql returns
     * null inside quotes.
     */
    public static boolean updateFileMessageContent(String msgid, String content) {
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("UPDATE %s SET content = '%s' WHERE msgid = '%s'", tableName, escapeSql(content), escapeSql(msgid));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Same shape as updateFileMessageContent, for the url column.
     */
    public static boolean updateFileMessageUrl(String msgid, String url) {
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("UPDATE %s SET url = '%s' WHERE msgid = '%s'", tableName, escapeSql(url), escapeSql(msgid));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Counts state-1 rows across all conversations of the account; returns 0 on any error.
     */
    public static long countForUnreadMsgsAllChat(String mypin) {
        long count = 0;
        try {
            String sql = String.format("state = %d and mypin = '%s'", 1, escapeSql(mypin));
            count = db().count(Selector.from(TbChatMessages.class).expr(sql));

        } catch (Exception ex) {
        }
        return count;
    }

    /**
     * Sums unreadMsgCount over the visible summary rows of the account. For example, visible rows
     * holding 2, 0 and 5 give 7. The loop runs over a CopyOnWriteArrayList snapshot of the query
     * result.
     */
    public static long countForLastMsgUnread(String mypin) {
        long count = 0;
        TableUtils.getTableName(TbLastMessage.class);

        String sql = String.format("mypin = '%s' and visible = 1", escapeSql(mypin));
        try {
            List<TbLastMessage> lastMessages = db().findAll(
                    Selector.from(TbLastMessage.class).expr(sql));
            if (lastMessages != null) {
                CopyOnWriteArrayList<TbLastMessage> tmpLastMsgs = new CopyOnWriteArrayList<TbLastMessage>();
                tmpLastMsgs.addAll(lastMessages);

                for (TbLastMessage lastmsg : tmpLastMsgs) {
                    count += lastmsg.unreadMsgCount;

                }
            }

        } catch (DbException e1) {
            e1.printStackTrace();
        }
        return count;
    }

    /**
     * Returns any one unread row of the current AppConfig account, from whichever conversation the
     * query reaches first, or null.
     */
    public static TbChatMessages getUnReadMsg() {
        TbChatMessages entity = null;
        WhereBuilder whereBuilder = WhereBuilder.b("mypin", "=", AppConfig.getInst().mMy.pin).and(
                "state", "=", 1);

        try {
            entity = db().findFirst(Selector.from(TbChatMessages.class).where(whereBuilder));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Same count as countForUnreadMsgsAllChat, limited to the conversation whose reserve1 equals
     * pin.
     */
    public static long countForUnreadMsgsAllChatBypin(String mypin, String pin) {
        long count = 0;
        try {
            String sql = String.format("state = %d and mypin = '%s' and reserve1 = '%s'", 1,
                    escapeSql(mypin), escapeSql(pin));
            count = db().count(Selector.from(TbChatMessages.class).expr(sql));

        } catch (Exception ex) {
        }
        return count;
    }

    /**
     * Counts unread (state 1) notices stored in the single_notice.Body table. subType goes through
     * Integer.valueOf, so a non-numeric value throws, is caught, and yields 0. A null subType
     * counts all types.
     */
    public static long countForUnreadMsgNotice(String mypin, String subType) {
        long count = 0;
        try {

            WhereBuilder where = null;
            if (subType != null)
                where = WhereBuilder.b("mypin", "=", mypin)
                        .and("subType", "=", Integer.valueOf(subType))
                        .and("state", "=", 1);
            else
                where = WhereBuilder.b("mypin", "=", mypin)
                        .and("state", "=", 1);

            count = db().count(Selector.from(single_notice.Body.class).where(where));

        } catch (Exception ex) {
        }
        return count;
    }

    /**
     * Only state-1 rows move to 0, so drafts, sending and failed rows keep their state. Returns
     * false if anything throws.
     */
    public static boolean updateUnreadMsg(final String mypin) {
        boolean ret = true;
        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("UPDATE %s SET state = %d WHERE mypin = '%s' and (state = %d)", tableName,
                    0, escapeSql(mypin), 1);
            db().execNonQuery(sql);
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Same as updateUnreadMsg, applied to the single_notice.Body table.
     */
    public static boolean updateNotifyUnreadMsg(final String mypin) {
        boolean ret = true;
        try {
            String tableName = TableUtils.getTableName(single_notice.Body.class);
            String sql = String.format("UPDATE %s SET state = %d WHERE mypin = '%s' and (state = %d)", tableName,
                    0, escapeSql(mypin), 1);
            db().execNonQuery(sql);
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }


    /**
     * Runs in one transaction. Each contact with a pin is matched by mypin, lower-cased uid and
     * type 1: a found row keeps its id and is overwritten, and a new row is inserted with type 1.
     * Each entity also goes into the AppConfig contact cache. A failing contact is skipped without
     * stopping the rest. With a null or empty body nothing is written or deleted.
     */
    public static void putRoster(String mypin, IepContactList contacts) {

        if (contacts == null)
            return;

        WhereBuilder where = new WhereBuilder();

        try {
            db().beginTransaction();
            if (contacts.body != null && contacts.body.size() > 0) {
                ArrayList<String> arrayUids = new ArrayList<String>();
                for (IepContactList.User contact : contacts.body) {
                    if (contact.pin != null) {

                        arrayUids.add(contact.pin);

                        try {
                            where.clear().and("mypin", "=", mypin)
                                    .and("uid", "=", contact.pin.toLowerCase())
                                    .and("type", "=", 1);

                            TbContact entity = new TbContact();
                            entity.mypin = mypin;
                            entity.fill(contact);

                            int id = db().find(Selector.from(TbContact.class).where(where));
                            if (idIsValid(id)) {
                                entity.id = id;

                                Log.d("org_db", "putRoster()--users-update->, TbContact:  " + entity);
                                db().update(entity);
                            } else {
                                entity.type = 1;
                                Log.d("org_db", "putRoster()--users-save->, TbContact:  " + entity);
                                db().save(entity);
                            }

                            AppConfig.getInst().putMyContact(entity);
                        } catch (Exception e) {
                            e.toString();
                        }

                    }
                }

                // After the upserts, type-1 contacts of this account whose uid is not in the
                // received list are deleted, so the table mirrors the server list.
                if (arrayUids.size() > 0) {

                    try {
                        String deleteFlag = CommonUtil.makeToArrayString(escapeSqlList(arrayUids), ",", "(", ")");
                        String tableName = TableUtils.getTableName(TbContact.class);
                        String sql = String.format("DELETE FROM %s WHERE mypin = '%s' AND uid NOT IN %s AND type=%d", tableName, escapeSql(mypin),
                                deleteFlag, 1);
                        db().execNonQuery(sql);
                    } catch (Exception ex) {
                        ex.toString();
                    }
                }
            }

            db().setTransactionSuccessful();

        } finally {
            db().endTransaction();
        }


    }

    /**
     * Same upsert as putRoster, but the uid is matched exactly as received and no rows are
     * deleted. mypin and type are set explicitly only on inserted rows; updated rows keep what
     * fill assigned.
     */
    public static void update_org_status(String mypin, IepContactList contacts) {

        if (contacts == null)
            return;

        WhereBuilder where = new WhereBuilder();

        try {
            db().beginTransaction();

            if (contacts.body != null && contacts.body.size() > 0) {
                ArrayList<String> arrayUids = new ArrayList<String>();
                for (IepContactList.User contact : contacts.body) {
                    if (contact.pin != null) {
                        arrayUids.add(contact.pin);

                        try {
                            where.clear().and("mypin", "=", mypin)
                                    .and("uid", "=", contact.pin)
                                    .and("type", "=", 1);

                            TbContact entity = new TbContact();
                            entity.fill(contact);

                            int id = db().find(Selector.from(TbContact.class).where(where));
                            if (idIsValid(id)) {
                                entity.id = id;
                                Log.d("org_db", "update_org_status()--users-update->, TbContact:  " + entity);
                                db().update(entity);
                            } else {
                                entity.mypin = mypin;
                                entity.type = 1;
                                Log.d("org_db", "update_org_status()--users-save->, TbContact:  " + entity);
                                db().save(entity);
                            }
                            AppConfig.getInst().putMyContact(entity);
                        } catch (Exception e) {
                            e.toString();
                        }

                    }
                }
            }

            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    /**
     * Never returns null. The returned list's body stays null if the query throws or gives null,
     * and otherwise holds one User per type-1 contact. groupId is narrowed to int by the cast.
     */
    public static IepContactList getRosters(final String mypin) {
        IepContactList contacts = new IepContactList();
        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and("type", "=", 1);

            List<TbContact> listContacts = db().findAll(Selector.from(TbContact.class).where(where));
            if (listContacts != null) {

                contacts.body = new ArrayList<IepContactList.User>(30);

                for (TbContact tbContacts : listContacts) {

                    IepContactList.User contact = new IepContactList.User();
                    contact.pin = tbContacts.uid;
                    contact.id = (int) tbContacts.groupId;
                    contact.nickname = tbContacts.nickname;
                    contact.onlineweb = tbContacts.onlineweb;
                    contact.presence = tbContacts.presence;
                    contact.type = tbContacts.type;
                    contact.status = tbContacts.status;
                    contact.avatar = tbContacts.avatar;

                    contacts.body.add(contact);
                }

            }
        } catch (Exception e) {
        }

        return contacts;
    }

    /**
     * Upsert keyed by lastMsgTarget and the current AppConfig account. When a row exists, its id
     * is copied into lastMsg, so the caller's object then refers to that row. Returns true only
     * when the save or update ran without throwing; the transaction is committed either way.
     */
    public static boolean putLastMessage(TbLastMessage lastMsg) {
        boolean ret = false;

        WhereBuilder where = WhereBuilder.b("lastMsgTarget", "=", lastMsg.lastMsgTarget).and(
                "mypin", "=", AppConfig.getInst().mMy.pin);
        try {
            db().beginTransaction();
            try {

                TbLastMessage msg = db().findFirst(Selector.from(TbLastMessage.class).where(where));
                if (null != msg) {
                    lastMsg.id = msg.id;
                    db().update(lastMsg);

                } else {
                    db().save(lastMsg);
                }
                ret = true;

            } catch (Exception e) {
                LogUtils.d("--------------putLastMessage-------e----" + e.toString());
            }

            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }

        return ret;

    }

    /**
     * Chooses the key from chatType: 1 matches lastMsgTarget, 2 matches groupId, and any other
     * type returns false before any write. In that early return, the finally block ends the
     * transaction without it having been marked successful. columns is passed on to
     * DbUtils.update, which decides which fields are written.
     */
    public static boolean updateLastMessage(TbLastMessage lastMsg, String... columns) {
        boolean ret = false;

        if (lastMsg == null) {
            ret = false;
            return ret;
        }

        WhereBuilder where;
        try {
            db().beginTransaction();
            try {
                if (lastMsg.chatType == 1) {
                    where = WhereBuilder.b("lastMsgTarget", "=", lastMsg.lastMsgTarget).and(
                            "mypin", "=", AppConfig.getInst().mMy.pin);
                } else if (lastMsg.chatType == 2) {
                    where = WhereBuilder.b("groupId", "=", lastMsg.groupId).and(
                            "mypin", "=", AppConfig.getInst().mMy.pin);
                } else {
                    return ret;
                }

                db().update(lastMsg, where, columns);
                ret = true;

            } catch (Exception e) {
            }
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }

        return ret;
    }

    /**
     * Writes presence for one target's summary row; errors are only printed.
     */
    public static void updateLastMsgStatus(String mypin, String pin, int status) {
        String tablName = TableUtils.getTableName(TbLastMessage.class);
        String sql = String.format(
                "UPDATE %s SET presence = %d WHERE mypin = '%s' and lastMsgTarget = '%s'", tablName,
                status, escapeSql(mypin), escapeSql(pin));
        try {
            db().execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the stored unread count with the given value rather than adding to it.
     */
    public static void updateLastMsgUnReadCount(String mypin, String pin, long count) {
        String tablName = TableUtils.getTableName(TbLastMessage.class);
        String sql = String.format("UPDATE %s SET unreadMsgCount = %d WHERE mypin = '%s' and lastMsgTarget = '%s'",
                tablName, count, escapeSql(mypin), escapeSql(pin));
        try {
            db().execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 全部清空lastmessage的内容和未读数
     */
    public static void updateAllLastMsgContent(String mypin) {
        String tableName = TableUtils.getTableName(TbLastMessage.class);
        // Content becomes an empty string, not NULL, and visibility is left unchanged.
        String sql = String.format("UPDATE %s SET lastMsgContent = '', unreadMsgCount = 0 WHERE mypin = '%s'", tableName,
                escapeSql(mypin));
        try {
            db().execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * uid is read as a target pin when chatType is 1 and as a group id when it is 2. An empty uid
     * or any other chatType returns null, and errors inside the lookup also give null. The read
     * runs inside a transaction.
     */
    public static TbLastMessage getLastMsg(String uid, int chatType) {
        TbLastMessage msg = null;
        if (TextUtils.isEmpty(uid)) {
            return msg;
        }
        WhereBuilder where;
        try {
            db().beginTransaction();
            try {
                if (chatType == 1) {
                    where = WhereBuilder.b("lastMsgTarget", "=", uid).and("mypin",
                            "=", AppConfig.getInst().mMy.pin);
                } else if (chatType == 2) {
                    where = WhereBuilder.b("groupId", "=", uid).and("mypin", "=",
                            AppConfig.getInst().mMy.pin);
                } else {
                    return msg;
                }

                msg = db().findFirst(Selector.from(TbLastMessage.class).where(where));
            } catch (Exception e) {
            }
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }

        return msg;
    }

    /**
     * A filter of -1 returns all visible summaries of the current account. Any other value also
     * requires a matching filter column and isWorkMate false. Returns null when the query throws
     * or returns null.
     */
    public static ArrayList<TbLastMessage> getLastMsgList(int filter) {
        ArrayList<TbLastMessage> messages = null;
        try {

            WhereBuilder where = WhereBuilder.b("mypin", "=", AppConfig.getInst().mMy.pin).and(
                    "visible", "=", 1);
            if (filter != -1) {
                where.and("filter", "=", filter).and("isWorkMate", "=", false);
            }

            List<TbLastMessage> list = db().findAll(
                    Selector.from(TbLastMessage.class)
                            .where(where)
                            .orderBy("lastMsgTime", true));

            if (list != null) {

                messages = new ArrayList<TbLastMessage>(30);
                messages.addAll(list);
            }
        } catch (Exception e) {
        }

        return messages;

    }

    /**
     * 忽略所有未读消息
     */
    public static ArrayList<TbLastMessage> markAsReadAllMsgList() {
        // First zeroes every unread count of the current account, then returns all of its summary
        // rows, visible or not. If findAll returns null, addAll throws after the list was created,
        // so an empty list comes back; null is returned only when findAll itself throws.
        ArrayList<TbLastMessage> messages = null;
        String tablename = TableUtils.getTableName(TbLastMessage.class);
        String sql = String.format("UPDATE %s SET unreadMsgCount = %d WHERE mypin = '%s'", tablename, 0, escapeSql(AppConfig
                .getInst().mMy.pin));
        try {
            db().execNonQuery(sql);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", AppConfig.getInst().mMy.pin);

            List<TbLastMessage> list = db().findAll(Selector.from(TbLastMessage.class).where(where));

            messages = new ArrayList<TbLastMessage>();
            messages.addAll(list);
        } catch (Exception e) {
        }

        return messages;
    }

    /**
     * Hides the summary by setting visible to 0; the row and its data stay in the table.
     */
    public static boolean deleteLastMsgList(String pin, int type) {
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbLastMessage.class);
            String sql = String.format("UPDATE %s SET visible = 0 WHERE mypin = '%s' AND lastMsgTarget = '%s'",
                    tableName, escapeSql(AppConfig.getInst().mMy.pin), escapeSql(pin));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Removes the rows outright, unlike deleteLastMsgList and clearLastMsgList, which only hide
     * them.
     */
    public static boolean deleteAllLastMsg(String pin) {
        boolean ret = false;

        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", pin);
            db().delete(TbLastMessage.class, where);

            ret = true;
        } catch (DbException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Hides every summary row of the account; getLastMsgList and countForLastMsgUnread then skip
     * them.
     */
    public static boolean clearLastMsgList(String pin) {
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbLastMessage.class);
            String sql = String.format("UPDATE %s SET visible = 0 WHERE mypin = '%s'", tableName, escapeSql(pin));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception ex) {
            LogUtils.d(ex.toString());
        }
        return ret;
    }

    /**
     * Deletes by lastMsgTarget when pin is non-empty, otherwise by groupId. There is no mypin
     * condition, so matching rows of every account go. Both keys empty returns false without
     * touching the table.
     */
    public static boolean clearLastMsgListWithPin(String pin, String gid) {
        boolean ret = false;
        try {
            WhereBuilder where;
            if (!TextUtils.isEmpty(pin))
                where = WhereBuilder.b("lastMsgTarget", "=", pin);
            else if (!TextUtils.isEmpty(gid))
                where = WhereBuilder.b("groupId", "=", gid);
            else
                return ret;

            db().delete(TbLastMessage.class, where);
            ret = true;
        } catch (Exception ex) {

        }
        return ret;
    }

    /**
     * A zero traffic value is ignored. Otherwise this is an upsert keyed by timestamp that
     * replaces the stored value: put(t, 10) followed by put(t, 25) leaves 25, not 35.
     */
    public static void putTrafficInfo(long timestamp, long traffic) {

        if (traffic == 0)
            return;

        WhereBuilder where = WhereBuilder.b("timestamp", "=", timestamp);
        try {
            db().beginTransaction();
            try {
                TbTraffic trafficInfo = db().findFirst(Selector.from(TbTraffic.class).where(where));
                if (trafficInfo != null) {
                    trafficInfo.traffic = traffic;
                    trafficInfo.timeStamp = timestamp;
                    db().update(trafficInfo);
                } else {

                    trafficInfo = new TbTraffic();

                    trafficInfo.traffic = traffic;
                    trafficInfo.timeStamp = timestamp;
                    db().save(trafficInfo);
                }
            } catch (Exception e) {
            }
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }


    /**
     * Deletes all chat rows of pin, then blanks each non-draft summary returned by
     * getLastMsgList(0): content, time and unread count are cleared and state is set to 3. That
     * list is limited to the current AppConfig account, to filter 0 and to non-workmate rows. The
     * result is true only if the delete and every update succeed.
     */
    public static boolean resetChatMessages(String pin) {
        boolean result = deleteChatMessages(pin);
        ArrayList<TbLastMessage> allLastMessageList = getLastMsgList(0);
        if (allLastMessageList != null) {
            for (TbLastMessage lastMessage : allLastMessageList) {
                if (!lastMessage.isDraft) {
                    lastMessage.isSent = false;
                    lastMessage.lastMsgContent = null;
                    lastMessage.lastMsgTime = null;
                    lastMessage.unreadMsgCount = 0;
                    lastMessage.state = 3;
                    result &= updateLastMessage(lastMessage);
                }
            }
        }
        return result;
    }

    /**
     * 用户删除聊天记录
     */
    public static boolean deleteChatMessages(String mypin) {
        boolean ret = false;
        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin);
            // Returns true unless the delete throws; deleting zero rows still counts as success.
            db().delete(TbChatMessages.class, where);
            ret = true;
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * 用户删除聊天记录
     */
    public static boolean deleteChatMessages(String mypin, String msgid) {
        boolean ret = false;
        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and(
                    "msgid", "=", msgid);
            db().delete(TbChatMessages.class, where);
            ret = true;
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * customerId is the reserve1 conversation key, so the whole conversation with that customer is
     * removed.
     */
    public static boolean deleteChatMessagesByCustomerId(String mypin, String customerId) {
        boolean ret = false;
        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and(
                    "reserve1", "=", customerId);
            db().delete(TbChatMessages.class, where);
            ret = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 按msgid批量删除消息
     */
    public static boolean deleteChatMessages(String mypin, ArrayList<String> msgids) {
        boolean ret = false;
        try {
            String del_msgids = CommonUtil.makeToArrayString(escapeSqlList(msgids), ",", "(", ")");

            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("DELETE FROM %s WHERE mypin = '%s' AND msgid IN %s", tableName, escapeSql(mypin),
                    del_msgids);
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Returns the account's groups ordered by id through orderBy("id", true), or null when the
     * query fails.
     */
    public static ArrayList<TbChatGroups> getGroups(String mypin) {
        ArrayList<TbChatGroups> groups = null;
        try {

            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin);
            List<TbChatGroups> list = db().findAll(
                    Selector.from(TbChatGroups.class).where(where).orderBy("id", true));
            if (list != null) {
                groups = new ArrayList<TbChatGroups>(30);
                groups.addAll(list);
            }
        } catch (Exception e) {
        }

        return groups;

    }

    /**
     * Null when the group is not stored or the lookup fails.
     */
    public static TbChatGroups getGroups(String mypin, String gid) {
        TbChatGroups chatGroup = null;
        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and("gid", "=",
                    gid);
            chatGroup = db().findFirst(Selector.from(TbChatGroups.class).where(where));
        } catch (Exception e) {
        }
        return chatGroup;

    }

    public static boolean deleteGroups(String mypin, String gid) {
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbChatGroups.class);
            String sql = String.format("DELETE FROM %s WHERE mypin = '%s' and gid = '%s'", tableName, escapeSql(mypin), escapeSql(gid));
            db().execNonQuery(sql);
            ret = true;

        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * False both when no row exists and when the count throws.
     */
    public static boolean hasGroupInfo(String mypin, String gid) {
        long count = 0;
        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and("gid", "=",
                    gid);
            count = db().count(Selector.from(TbChatGroups.class).where(where));
        } catch (Exception ex) {

        }
        return count > 0;
    }

    /**
     * Removes every tracker row of one ip_type.
     */
    public static boolean deleteTrackerInfo(int type) {
        boolean ret = false;
        try {
            WhereBuilder where = WhereBuilder.b("ip_type", "=", type);
            db().delete(TbTracker.class, where);
            ret = true;
        } catch (Exception ex) {
            LogUtils.d("TAG4", " -----------------deleteTrackerInfo -----" + ex.toString());
            ex.toString();
        }
        return ret;
    }

    /**
     * Matches the ip_adderss column, spelled as the table defines it.
     */
    public static boolean deleteTrackerInfo(String host) {
        boolean ret = false;
        try {
            WhereBuilder where = WhereBuilder.b("ip_adderss", "=", host);
            db().delete(TbTracker.class, where);
            ret = true;
        } catch (Exception ex) {
            LogUtils.d("TAG4", " -----------------deleteTrackerInfo -----" + ex.toString());
            ex.toString();
        }
        return ret;
    }

    /**
     * Inserts every tracker in one transaction without checking for existing rows. A failing save
     * is skipped and the others are still committed.
     */
    public static void saveTrackerInfo(ArrayList<TbTracker> trackers) {
        try {
            db().beginTransaction();
            for (TbTracker tracker : trackers) {
                try {

                    db().save(tracker);
                } catch (Exception e) {
                    e.toString();
                }
            }
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    public static void saveTrackerInfo(TbTracker tracker) {

        try {
            db().save(tracker);
        } catch (Exception e) {
            e.toString();
        }

    }

    /**
     * Ordered by ip_type. When the query throws, the empty list created first is returned.
     */
    public static List<TbTracker> getTrackerInfo() {
        List<TbTracker> list = new ArrayList<TbTracker>();
        try {

            list = db().findAll(Selector.from(TbTracker.class).orderBy("ip_type"));

        } catch (Exception e) {
            e.toString();
        }
        return list;
    }

    /**
     * 更新消息
     */
    public static boolean updateChatMessage(final String mypin, TbChatMessages msg) {
        // Upsert keyed by mypin and msgid: an existing row's id is copied into msg before the
        // update. msg.mypin is not set here, so the caller must have filled it.
        boolean ret = false;
        WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and(
                "msgid", "=", msg.msgid);
        try {
            TbChatMessages entity = db().findFirst(Selector.from(TbChatMessages.class).where(where));
            if (entity != null) {
                msg.id = entity.id;
                db().update(msg);
            } else {
                db().save(msg);
            }
            ret = true;
        } catch (DbException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Besides the audio status, this always resets state to 0 for the msgid.
     */
    public static boolean updateChatMessageAudioState(String msgid, int audioStatu) {
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("UPDATE %s SET state = %d,audioStatu = %d WHERE msgid = '%s'", tableName,
                    0, audioStatu, escapeSql(msgid));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception ex) {
            ex.toString();
        }
        return ret;
    }

    /**
     * Unlike updateChatMessageLocalFileInforByMsdId, a null path is stored as the quoted text null
     * rather than NULL.
     */
    public static boolean updateChatMessageLocalFilePathByMsdId(String msgid, String localFilePath) {
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("UPDATE %s SET localFilePath = '%s' WHERE msgid = '%s'", tableName, escapeSql(localFilePath),
                    escapeSql(msgid));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * 查询该会话下所有的聊天记录
     */
    public static List<TbChatMessages> getChatMessages(String mypin, String session_key) {
        List<TbChatMessages> list = null;
        try {

            // Oldest first: sorted by datetime, then by mid for rows with the same datetime.
            String sql = String.format("mypin = '%s' and reserve1='%s' order by datetime,mid", escapeSql(mypin), escapeSql(session_key));
            list = db().findAll(Selector.from(TbChatMessages.class).expr(sql));

        } catch (Exception e) {
            e.toString();
        }
        return list;
    }

    /**
     * 分页查询该会话下更早的聊天记录（每次最多10条）
     */
    public static List<TbChatMessages> getChatMessages2(String mypin, String uid, String lastDateTime, long mid, String msgId) {
        // Three cases. With no lastDateTime, the 10 newest rows come back. With mid > 0, rows come
        // back whose mid is lower and whose datetime is not later. With mid <= 0, the anchor is a
        // message without a server mid, so rows at or before its datetime are taken, excluding the
        // anchor by msgid. For example, anchor mid 300 at 10:05 returns up to 10 rows with mid <
        // 300 and datetime <= 10:05, newest first.
        List<TbChatMessages> list = null;
        try {
            String sql;
            if (lastDateTime != null) {
                if (mid > 0)
                    sql = String.format("mypin = '%s' and reserve1='%s' and mid < %d and datetime <= '%s' order by datetime desc,mid desc", escapeSql(mypin), escapeSql(uid), mid,
                            escapeSql(lastDateTime));
                else
                    sql = String.format("mypin = '%s' and reserve1='%s' and datetime <= '%s' and msgid <> '%s' order by datetime desc,mid desc", escapeSql(mypin), escapeSql(uid),
                            escapeSql(lastDateTime), escapeSql(msgId));
            } else
                sql = String.format("mypin = '%s' and reserve1='%s' order by datetime desc,mid desc,transfer_mid desc",
                        escapeSql(mypin), escapeSql(uid));

            list = db().findAll(Selector.from(TbChatMessages.class).expr(sql).limit(10));

        } catch (Exception e) {
            e.toString();
        }
        return list;
    }

    /**
     * Finds the highest mid of the conversation, ignoring mid 1000000000 and anything at or above
     * 2000000000. SQLite pairs a bare datetime column in a max() query with the row holding the
     * maximum. When the cursor is null or anything throws, a RoamItem with default values is
     * returned.
     */
    public static ActivityChatting.RoamItem getMaxMid(String uid) {
        ActivityChatting.RoamItem item = new ActivityChatting.RoamItem();
        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);

            String sql = String.format("select max(mid),datetime from %s where mypin = '%s' and reserve1 = '%s' and mid <> %d and mid < %d",
                    tableName, escapeSql(AppConfig.getInst().mMy.pin), escapeSql(uid), 1000000000L, 2000000000);

            Cursor cursor = db().execQuery(sql);
            if (cursor == null) {
                return item;
            }

            try {
                if (cursor.getCount() > 0) {
                    // 获取数据都放在moveToNext方法后
                    cursor.moveToNext();
                    item.maxMid = cursor.getInt(0);
                    item.datetime = cursor.getString(1);
                }
            } finally {
                DbUtils.closeQuietly(cursor);
            }
        } catch (Exception ex) {
        }
        return item;
    }

    /**
     * Like getMaxMid, restricted to rows in state 1 or 5, without the mid range limits.
     */
    public static ActivityChatting.RoamItem getMaxUnReadMid(String uid) {
        ActivityChatting.RoamItem item = new ActivityChatting.RoamItem();
        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("select max(mid),datetime from %s where mypin = '%s' and reserve1 = '%s' and (state = 1 or state = 5)",
                    tableName, escapeSql(AppConfig.getInst().mMy.pin), escapeSql(uid));

            Cursor cursor = db().execQuery(sql);
            if (cursor == null) {
                return item;
            }
            try {
                if (cursor.getCount() > 0) {
                    // 获取数据都放在moveToNext方法后
                    cursor.moveToNext();
                    item.maxMid = cursor.getInt(0);
                    item.datetime = cursor.getString(1);
                }

            } finally {
                DbUtils.closeQuietly(cursor);
            }
        } catch (Exception ex) {
        }
        return item;
    }

    /**
     * Stores the status as text keyed by msgid alone.
     */
    public static boolean updateChatMessageFileUploadStatus(String msgid, String status) {
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("UPDATE %s SET fileStatus = '%s' WHERE msgid = '%s'", tableName, escapeSql(status), escapeSql(msgid));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception ex) {
            ex.toString();
        }
        return ret;
    }

    /**
     * 统计该会话下更早的聊天记录条数
     */
    public static long countForBeforeChatMessages(String mypin, String uid, String lastDateTime, long mid, String msgId) {
        // Uses the same three conditions as getChatMessages2 but counts without the 10-row limit,
        // so the result tells whether more pages remain. Returns 0 on error.
        long count = 0;
        try {

            String sql;
            if (lastDateTime != null) {
                if (mid > 0)
                    sql = String.format("mypin = '%s' and reserve1='%s' and mid < %d and datetime <= '%s' order by datetime desc,mid desc", escapeSql(mypin), escapeSql(uid), mid, escapeSql(lastDateTime));
                else
                    sql = String.format("mypin = '%s' and reserve1='%s' and datetime <= '%s' and msgid <> '%s' order by datetime desc,mid desc", escapeSql(mypin), escapeSql(uid),
                            escapeSql(lastDateTime), escapeSql(msgId));

            } else
                sql = String.format("mypin = '%s' and reserve1='%s' order by datetime desc,mid desc,transfer_mid desc", escapeSql(mypin), escapeSql(uid));

            count = db().count(Selector.from(TbChatMessages.class).expr(sql));

        } catch (Exception e) {
            e.toString();
        }
        return count;
    }

    /**
     * Returns the stored roamMsgDatetime of the contact uid for this account, or null when there
     * is no contact row or the lookup throws.
     */
    public static String getLastMsgRoamDatetime(String mypin, String uid) {
        String ret = null;
        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and("uid", "=", uid);

            WhereBuilder where2 = WhereBuilder.b("roamMsgDatetime", "<>", null).or("roamMsgDatetime", "<>", null);

            TbContact entity = db().findFirst(Selector.from(TbContact.class).where(where).and(where2));
            if (entity != null)
                ret = entity.roamMsgDatetime;

        } catch (Exception e) {
            e.toString();
        }
        return ret;
    }

    /**
     * Writes the whole entity back; errors are only printed.
     */
    public static void updateContact(TbContact entity){
        try {
            db().update(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets roamMsgDatetime for uid in the contacts table, clearing it to NULL when datetime is
     * null. mypin is not used in the SQL, so every account's row for uid changes. The cached
     * contact, if any, is updated afterwards.
     */
    public static boolean updateLastMsgRoamDatetime(String mypin, String uid, String datetime) {
        boolean ret = false;
        try {

            String tableName = TableUtils.getTableName(TbContact.class);
            String sql;
            if (datetime != null)
                sql = String.format("UPDATE %s SET roamMsgDatetime = '%s' WHERE uid = '%s'", tableName, escapeSql(datetime), escapeSql(uid));
            else
                sql = String.format("UPDATE %s SET roamMsgDatetime = NULL WHERE uid = '%s'", tableName, escapeSql(uid));

            db().execNonQuery(sql);

            TbContact myContact = AppConfig.getInst().getMyContact(uid);
            if (myContact != null) {
                myContact.roamMsgDatetime = datetime;
                AppConfig.getInst().putMyContact(myContact);
            }

            ret = true;
        } catch (Exception ex) {
            ex.toString();
        }
        return ret;
    }

    /**
     * Sets or clears roamMsgDatetime on every contact row in the table, then on every cached
     * contact. An exception in the cache loop, for example a key whose contact is null, leaves the
     * SQL change in place but returns false.
     */
    public static boolean updateLastMsgRoamDatetime(String mypin, String datetime) {
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbContact.class);

            String sql;
            if (datetime != null)
                sql = String.format("UPDATE %s SET roamMsgDatetime = '%s'", tableName, escapeSql(datetime));
            else
                sql = String.format("UPDATE %s SET roamMsgDatetime = NULL", tableName);

            db().execNonQuery(sql);

            TbContact contact;
            for (final String key : AppConfig.getInst().mMyContacts.keySet()) {
                contact = AppConfig.getInst().getMyContact(key);
                contact.roamMsgDatetime = datetime;
                AppConfig.getInst().putMyContact(contact);
            }

            ret = true;
        } catch (Exception ex) {
            ex.toString();
        }
        return ret;
    }

    /**
     * Returns the state and mid of each unread row in the conversation, oldest first. Returns null
     * when there are no such rows, the cursor is null, or the query fails. name is not filled.
     */
    public static List<TSeKeyReadNotify> getChatMsgMidForReadNotify(String mypin, String uid) {
        List<TSeKeyReadNotify> list = null;
        try {

            String sql = String.format(
                    "select state,mid from chat_message where mypin = '%s' and reserve1='%s' and (state=%d) order by datetime,mid",
                    escapeSql(mypin), escapeSql(uid), 1, 1000000000L);

            Cursor cursor = db().execQuery(sql);
            if (cursor == null) {
                return list;
            }

            try {
                if (cursor.getCount() > 0) {
                    list = new ArrayList<TSeKeyReadNotify>();
                    // 获取数据都放在moveToNext方法后
                    while (cursor.moveToNext()) {
                        TSeKeyReadNotify entity = new TSeKeyReadNotify();
                        entity.state = cursor.getInt(cursor.getColumnIndex("state"));
                        entity.mid = cursor.getInt(cursor.getColumnIndex("mid"));

                        list.add(entity);
                    }
                }
            } finally {
                DbUtils.closeQuietly(cursor);
            }
        } catch (Exception ex) {
            ex.toString();
        }
        return list;

    }

    /**
     * Only rows in state 1 or 10 of this conversation change; all other states stay as they are.
     */
    public static boolean updateChatMessageStateByFrom(String mypin, String session_key, int state) {
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format(
                    "UPDATE %s SET state = %d WHERE mypin='%s' and (state=1 or state=10) and reserve1='%s'",
                    tableName, state, escapeSql(mypin), escapeSql(session_key));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception ex) {
            ex.toString();
        }
        return ret;
    }

    /**
     * Stores the input-mode flag as 1 or 0: on the contact when uid is non-null, otherwise on the
     * group gid, without an account filter. For a group, the cached TbChatGroups object is then
     * patched. A group missing from the cache throws, which is caught and returns false after the
     * SQL has already run.
     */
    public static boolean updateContactUIInputMode(String mypin, String uid, String gid, boolean mode) {
        boolean ret = false;
        try {
            String tableName;
            String sql;
            if (uid != null) {
                tableName = TableUtils.getTableName(TbContact.class);
                sql = String.format("UPDATE %s SET isTextInputMode = %d WHERE uid = '%s'", tableName, mode ? 1 : 0, escapeSql(uid));
            } else {
                tableName = TableUtils.getTableName(TbChatGroups.class);
                sql = String.format("UPDATE %s SET isTextInputMode = %d WHERE gid = '%s'", tableName, mode ? 1 : 0, escapeSql(gid));
            }

            db().execNonQuery(sql);

            if (gid == null)
                AppConfig.getInst().getMyContact(uid);
            else
                AppConfig.getInst().getMyContact(gid);

            // update chat groups uiInputMode
            if (gid != null) {
                TbChatGroups group = AppConfig.getInst().getChatGroupInfo(gid);
                group.isTextInputMode = mode;
                AppConfig.getInst().putChatGroup(group);
            }

            ret = true;
        } catch (Exception ex) {
            ex.toString();
        }
        return ret;
    }

    /**
     * Null when no contact of that type exists or the lookup fails.
     */
    public static TbContact getContacts(String mypin, String uid, int type) {
        TbContact entitiy = null;
        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and("uid", "=", uid)
                    .and("type", "=", type);
            entitiy = db().findFirst(Selector.from(TbContact.class).where(where));
        } catch (Exception e) {
        }
        return entitiy;
    }

    // ============== notice
    static public List<TbNotice> queryAllNotice(final String pin) {
        List<TbNotice> list = null;
        try {
            list = db().findAll(Selector.from(TbNotice.class).where("pin", "=", pin));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Notices of one type for pin, passing true to orderBy on createTime.
     */
    static public List<TbNotice> queryAllNoticeByType(final String pin, int type) {
        List<TbNotice> list = null;
        try {
            list = db().findAll(Selector.from(TbNotice.class).where("type", "=", type).and("pin", "=", pin)
                    .orderBy("createTime", true));
        } catch (DbException e) {
        }
        return list;
    }

    static public void updateAllNoticeState(String pin, int state) {
        // The table and column names are written in as fixed literals, so this statement targets
        // the table named notice directly rather than through TableUtils.
        String sql = String.format("UPDATE %s SET %s=%d WHERE %s='%s'", "notice", "state", state,
                "pin", escapeSql(pin));
        try {
            db().execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    static public void updateNoticeState(String pin, String sender, long messageId, int state) {
        // Sets the state of every notice from sender to pin whose messageId is at or below the
        // given one; the messageId value is written quoted.
        String sql = String.format("UPDATE %s SET %s=%d WHERE %s='%s' AND %s='%s' AND %s<='%s'", "notice",
                "state", state, "pin", escapeSql(pin), "sender", escapeSql(sender), "messageId",
                messageId);

        try {
            db().execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks as read every row of conversation from for the current account whose mid is strictly
     * below mid, whatever its state. With mid 50, row 49 changes but 50 does not, unlike
     * updateChatMessageState(from, mid, state), which includes the given mid.
     */
    public static boolean updateReadChatMessageState(String from, long mid) {
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql;
            sql = String.format("UPDATE %s SET state = %d WHERE mid < %d AND mypin = '%s' AND reserve1 = '%s'",
                    tableName, 0, mid, escapeSql(AppConfig.getInst().mMy.pin), escapeSql(from));

            db().execNonQuery(sql);
            ret = true;
        } catch (Exception ex) {
            ex.toString();
        }
        return ret;
    }

    /**
     * Whole-entity update; errors are only printed.
     */
    public static void updateNotice(TbNotice notice) {
        try {
            db().update(notice);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void deleteAllNotice(String pin) {
        try {
            db().delete(TbNotice.class, WhereBuilder.b("pin", "=", pin));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears one notice type for pin and leaves the other types.
     */
    public static void deleteAllNoticeByType(String pin, int type) {
        try {
            db().delete(TbNotice.class, WhereBuilder.b("pin", "=", pin).and("type", "=", type));
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public static void saveNotice(TbNotice notice) {
        try {

            // saveOrUpdate decides between insert and update for the entity.
            db().saveOrUpdate(notice);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Identifies a notice by sender, receiver pin and messageId; null when absent or on error.
     */
    public static TbNotice findNotice(String sender, long messageId, String receiver) {
        TbNotice notice = null;
        try {
            notice = db().findFirst(
                    Selector.from(TbNotice.class).where("messageId", "=", messageId).and("pin", "=", receiver)
                            .and("sender", "=", sender));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return notice;
    }

    /**
     * Copies the id of the stored row with the same userId so saveOrUpdate overwrites that row
     * instead of adding a second one. A null argument is ignored.
     */
    public static void saveAccountInfo(TbAccountInfo accountInfo) {
        if (accountInfo != null) {
            TbAccountInfo savedAccountInfo = queryAccountInfo(accountInfo.userId);
            if (savedAccountInfo != null) {
                accountInfo.id = savedAccountInfo.id;
            }
            try {
                db().saveOrUpdate(accountInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public static TbAccountInfo queryAccountInfo(String pin) {

        TbAccountInfo info = null;
        try {
            // Looks up by the userId column with the value passed as pin.
            info = db().findFirst(Selector.from(TbAccountInfo.class).where("userId", "=", pin));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Newest row of the conversation by datetime, then mid, or null.
     */
    public static TbChatMessages getLastChatMessage(String mypin, String from) {
        TbChatMessages entity = null;

        String sql = String.format("mypin = '%s' and reserve1='%s' order by datetime desc,mid desc", escapeSql(mypin), escapeSql(from));
        try {
            entity = db().findFirst(Selector.from(TbChatMessages.class).expr(sql));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;

    }

    /**
     * Updates the AppConfig customer cache first: a missing customer is created from info and
     * cached, an existing one is refilled in place. The same cached object is then saved or
     * updated under the current account and info.pin. On update the existing row id is assigned to
     * it, which the cache sees as well because it is the same object.
     */
    public static void updateCustomerInfo(IepUserInfo info) {
        TbCustomer customer = AppConfig.getInst().getMyCustomer(info.pin);
        if (customer == null) {
            customer = new TbCustomer();
            customer.fillTbCustomer(info);
            AppConfig.getInst().putMyCustomer(customer);
        } else {
            customer.fillTbCustomer(info);
        }
        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", AppConfig.getInst().mMy.pin).and(
                    "pin", "=", info.pin);
            TbCustomer entity = db().findFirst(Selector.from(TbCustomer.class).where(where));
            if (entity == null) {
                db().save(customer);
            } else {
                customer.id = entity.id;
                db().update(customer);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public static void saveCustomer(TbCustomer customer) {
        try {
            // Plain insert with no existence check, so repeated calls can store duplicate
            // customers.
            db().save(customer);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scoped to the current AppConfig account; null when absent or on error.
     */
    public static TbCustomer getCustomer(String pin) {
        TbCustomer entity = null;
        WhereBuilder where = WhereBuilder.b("mypin", "=", AppConfig.getInst().mMy.pin).and(
                "pin", "=", pin);
        try {
            entity = db().findFirst(Selector.from(TbCustomer.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public static List<TbCustomer> getCustomers() {
        List<TbCustomer> entitys = null;
        WhereBuilder where = WhereBuilder.b("mypin", "=", AppConfig.getInst().mMy.pin);
        try {
            entitys = db().findAll(Selector.from(TbCustomer.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entitys;
    }

    /**
     * 更新客户在线状态
     */
    public static void updateCustomerStatus(String pin, String pcStatus, String mobileStatus, String webStatus) {
        // The three statuses are stored as text, and the cached customer is patched only when the
        // SQL ran without DbException.
        String tableName = TableUtils.getTableName(TbCustomer.class);
        String sql = String.format(
                "UPDATE %s SET pcStatus = '%s', mobileStatus = '%s', webStatus = '%s' WHERE mypin = '%s' and pin = '%s'",
                tableName, escapeSql(pcStatus), escapeSql(mobileStatus), escapeSql(webStatus), escapeSql(AppConfig.getInst().mMy.pin), escapeSql(pin));
        try {
            db().execNonQuery(sql);
            TbCustomer customer = AppConfig.getInst().getMyCustomer(pin);
            if (customer != null) {
                customer.pcStatus = pcStatus;
                customer.mobileStatus = mobileStatus;
                customer.webStatus = webStatus;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /******************
     * 批量把发送中的消息置为失败状态
     *******************/
    public static void updateUnreadMsgToFaile(final String mypin) {
        // Moves every row of the account from state 4 to state 2.
        String tableName = TableUtils.getTableName(TbChatMessages.class);
        String sql = String.format(
                "UPDATE %s SET state = %d WHERE mypin = '%s' and state = %d",
                tableName, 2, escapeSql(mypin), 4);
        try {
            // The table is created first if needed, so the update also runs on a database where no
            // chat row has ever been written.
            db().createTableIfNotExist(TbChatMessages.class);
            db().execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the organisation result into type-1 contacts in one transaction. It walks each body's
     * groups and each body's direct users, lower-cases every pin in the received objects, and
     * upserts by mypin, uid and type 1. Each stored entity is cached in AppConfig. Finally it
     * deletes type-1 contacts whose uid was not received. An exception outside the per-user try
     * blocks, such as a null mBody, reaches the caller after endTransaction, without the
     * transaction having been marked successful.
     */
    public static void put_org(String mypin, org_result contacts) {

        if (contacts == null)
            return;

        WhereBuilder where = new WhereBuilder();

        try {
            db().beginTransaction();

            ArrayList<String> arrayUids = new ArrayList<String>();

            org_result.Bodys bodys = (org_result.Bodys) contacts.mBody;
            for (org_result.Body body : bodys.bodys) {
                if (body.group != null && body.group.size() > 0) {

                    for (org_result.group group : body.group) {
                        if (group.users != null) {
                            for (org_result.user user : group.users) {
                                if (user != null && (!TextUtils.isEmpty(user.pin))) {
                                    user.pin = user.pin.toLowerCase();
                                    // Group members whose pin equals the account's own pin are
                                    // skipped; the direct-user branch below has no such check.
                                    if (!user.pin.equals(mypin)) {
                                        arrayUids.add(user.pin);
                                        try {
                                            where.clear().and("mypin", "=", mypin)
                                                    .and("uid", "=", user.pin)
                                                    .and("type", "=", 1);

                                            TbContact entity = new TbContact();
                                            entity.fill_by_ory_group(group, user);
                                            entity.mypin = mypin;
                                            entity.type = 1;
                                            int id = db().find(Selector.from(TbContact.class).where(where));
                                            if (idIsValid(id)) {
                                                entity.id = id;
                                                Log.d("org_db", "put_org()--groups-update->, TbContact:  " + entity);
                                                db().update(entity);
                                            } else {
                                                Log.d("org_db", "put_org()--groups-save->, TbContact:  " + entity);
                                                // saveBindingId writes the new row id back into the
                                                // entity, so the contact cached next carries that
                                                // id.
                                                db().saveBindingId(entity);
                                            }

                                            AppConfig.getInst().putMyContact(entity);
                                        } catch (Exception e) {
                                            Log.e("org_db", "put_org()--groups update or save-exception:  ", e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (body.users != null && body.users.size() > 0) {
                    for (org_result.user user : body.users) {
                        if (user != null && (!TextUtils.isEmpty(user.pin))) {
                            // As in the group branch, entries without a pin are skipped.
                            user.pin = user.pin.toLowerCase();
                            // Pins from both branches collect in one list, duplicates included,
                            // which only repeat values in the IN list.
                            arrayUids.add(user.pin);
                            try {
                                where.clear().and("mypin", "=", mypin)
                                        .and("uid", "=", user.pin).and("type", "=", 1);

                                TbContact entity = new TbContact();
                                entity.fill_by_org_body(body, user);
                                entity.mypin = mypin;
                                entity.type = 1;
                                int id = db().find(Selector.from(TbContact.class).where(where));
                                if (idIsValid(id)) {
                                    entity.id = id;

                                    Log.d("org_db",
                                            "put_org()--users-update->, TbContact:  " + entity);
                                    db().update(entity);
                                } else {
                                    Log.d("org_db",
                                            "put_org()--users-save->, TbContact:  " + entity);
                                    db().save(entity);
                                }
                                AppConfig.getInst().putMyContact(entity);
                            } catch (Exception e) {
                                Log.e("org_db", "put_org()--users update or save-exception:  ", e);
                            }

                        }
                    }
                }
            }

            // Runs only when at least one pin was received, so an empty organisation result
            // deletes nothing.
            if (arrayUids.size() > 0) {

                try {
                    String deleteFlag = CommonUtil.makeToArrayString(escapeSqlList(arrayUids), ",", "(", ")");
                    String tableName = TableUtils.getTableName(TbContact.class);
                    String sql = String.format("DELETE FROM %s WHERE mypin = '%s' AND uid NOT IN %s AND type=%d", tableName, escapeSql(mypin),
                            deleteFlag, 1);
                    db().execNonQuery(sql);
                } catch (Exception e) {
                    Log.e("org_db", "put_org()--deleteFlag exception:  ", e);
                }
            }
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }

    }

    /**
     * Type-1 contacts of the account, without the account's own entry. Null when the query throws.
     */
    public static ArrayList<TbContact> get_org(String mypin) {
        Log.d("org_db", "get_org()---->,pin:  " + mypin);
        List<TbContact> list_contacts = null;
        try {

            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and("type", "=", 1)
                    .and("uid", "<>", mypin);
            list_contacts = db().findAll(Selector.from(TbContact.class).where(where));
        } catch (Exception e) {
            Log.e("org_db", "get_org异常: ", e);
        }

        return (ArrayList<TbContact>) list_contacts;

    }

    public static ArrayList<TbContact> get_org_group(String pin) {
        Log.d("org_db", "get_org_group()---->,pin:  " + pin);
        List<TbContact> list_contacts = null;
        // One row per groupid across all contact types of the account. Which row of each group
        // SQLite returns is not set by the query, so only group-level fields are meaningful.
        String sql = String.format("mypin='%s' GROUP BY groupid", escapeSql(pin));
        try {
            list_contacts = db().findAll(Selector.from(TbContact.class).expr(sql));
        } catch (DbException e) {
            Log.e("org_db", "get_org_group异常: ", e);
        }
        return (ArrayList<TbContact>) list_contacts;
    }

    /**
     * Type-1 contacts of one group for the account, or null on error.
     */
    public static ArrayList<TbContact> get_org_by_groupid(String mypin, long groupid) {
        Log.d("org_db", "get_org_by_groupid()---->,pin:  " + mypin + ", groupid:" + groupid);
        List<TbContact> list_contacts = null;
        try {

            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and("type", "=", 1)
                    .and("groupId", "=", groupid);
            list_contacts = db().findAll(Selector.from(TbContact.class).where(where));
        } catch (Exception e) {
            Log.e("org_db", "get_org_by_groupid异常: ", e);
        }

        return (ArrayList<TbContact>) list_contacts;
    }

    /**
     * Upsert keyed by pid: inserts when no product row exists, otherwise calls update with the
     * newly built entity. Returns true unless a DbException occurs.
     */
    public static boolean updateProduct(IepProduct product) {
        boolean ret = false;
        TbProduct entity = new TbProduct();
        entity.imgurl = product.imgurl;
        entity.url = product.url;
        entity.name = product.name;
        entity.price = product.price;
        entity.pid = product.id;

        WhereBuilder where = WhereBuilder.b("pid", "=", product.id);
        try {
            TbProduct entity1 = db().findFirst(Selector.from(TbProduct.class).where(where));
            if (entity1 == null) {
                db().save(entity);
            } else {
                db().update(entity);
            }
            ret = true;
        } catch (DbException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Null when the product is not stored or on DbException.
     */
    public static TbProduct getProduct(long pid) {
        TbProduct entity = null;
        WhereBuilder where = WhereBuilder.b("pid", "=", pid);
        try {
            entity = db().findFirst(Selector.from(TbProduct.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Messages of the current account whose datetime lies within startTime and endTime, bounds
     * included and compared as stored, and whose type is one of the three transfer values.
     */
    public static List<TbChatMessages> getTransferMsg(String startTime, String endTime) {
        WhereBuilder where = WhereBuilder.b("mypin", "=", AppConfig.getInst().mMy.pin)
                .and("datetime", "<=", endTime)
                .and("datetime", ">=", startTime);
        WhereBuilder where2 = WhereBuilder.b("type", "=", "transfer_begin").or("type", "=", "transfer_end")
                .or("type", "=", "transfer_middle");

        List<TbChatMessages> list = null;
        try {
            list = db().findAll(Selector.from(TbChatMessages.class).where(where).and(where2));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Merges the blacklist in one transaction. A non-empty list upserts each user as a type-1 row
     * keyed by mypin and lower-cased uid, caches it in AppConfig, and then deletes rows not in the
     * list. A null or empty list deletes every type-1 entry of the account, so an empty server
     * list clears the local blacklist, unlike put_org.
     */
    public static void put_all_black_list(String mypin, all_black_list_result contacts) {

        if (null == contacts)
            return;

        WhereBuilder where = new WhereBuilder();

        try {
            db().beginTransaction();

            all_black_list_result.Body body = (all_black_list_result.Body) contacts.mBody;

            if (body.body != null && body.body.size() > 0) {
                ArrayList<String> arrayUids = new ArrayList<String>();

                for (all_black_list_result.User user : body.body) {
                    if (body.body != null && body.body.size() > 0) {
                        if (user != null && !TextUtils.isEmpty(user.pin)) {
                            user.pin = user.pin.toLowerCase();
                            arrayUids.add(user.pin);
                            try {
                                where.clear().and("mypin", "=", mypin)
                                        .and("uid", "=", user.pin).and("type", "=", 1);

                                TbBlackList entity = new TbBlackList();
                                entity.fill_by_black_user(user);
                                entity.mypin = mypin;
                                entity.type = 1;
                                int id = db().find(Selector.from(TbBlackList.class).where(where));
                                if (idIsValid(id)) {
                                    entity.id = id;
                                    Log.d("org_db", "put_all_black_list()---update->, TbBlackList:  " + entity);
                                    db().update(entity);
                                } else {
                                    Log.d("org_db", "put_all_black_list()---save->, TbBlackList:  " + entity);
                                    db().saveBindingId(entity);
                                }
                                AppConfig.getInst().put_all_black_list(entity);
                            } catch (Exception e) {
                                Log.e("org_db", "put_all_black_list()--groups update or save-exception:  ", e);
                            }
                        }
                    }
                }
                if (arrayUids.size() > 0) {

                    try {
                        String deleteFlag = CommonUtil.makeToArrayString(escapeSqlList(arrayUids), ",", "(", ")");
                        String tableName = TableUtils.getTableName(TbBlackList.class);
                        String sql = String.format("DELETE FROM %s WHERE mypin = '%s' AND uid NOT IN %s AND type=%d", tableName, escapeSql(mypin),
                                deleteFlag, 1);
                        db().execNonQuery(sql);
                    } catch (Exception ex) {
                        Log.e("org_db", "put_all_black_list()--deleteFlag exception:  ", ex);
                    }
                }
            } else {

                try {

                    String tableName = TableUtils.getTableName(TbBlackList.class);
                    String sql = String.format("DELETE FROM %s WHERE mypin = '%s' AND  type=%d", tableName, escapeSql(mypin),
                            1);
                    db().execNonQuery(sql);
                } catch (Exception ex) {

                    Log.e("org_db", "put_all_black_list()--deleteFlag exception:  ", ex);
                }
            }

            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    /**
     * Type-1 blacklist rows of the account, or null on error.
     */
    public static ArrayList<TbBlackList> get_all_black_list(String mypin) {
        Log.d("org_db", "get_all_black_list()---->,pin:  " + mypin);
        List<TbBlackList> black_list = null;
        try {

            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and("type", "=", 1);
            black_list = db().findAll(Selector.from(TbBlackList.class).where(where));
        } catch (Exception e) {
            Log.e("org_db", "get_all_black_list异常: ", e);
        }

        return (ArrayList<TbBlackList>) black_list;
    }

    /**
     * True when no type-1 row exists for the account, and also when the lookup throws, since ret
     * starts as true.
     */
    public static boolean is_all_black_list_null(String mypin) {
        boolean ret = true;
        Log.d("org_db", "is_all_black_list_null()---->,pin:  " + mypin);
        try {

            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and("type", "=", 1);
            int id = db().find(Selector.from(TbBlackList.class).where(where));

            if (idIsValid(id))
                ret = false;
            else
                ret = true;

        } catch (Exception e) {
            Log.e("org_db", "get_all_black_list异常: ", e);
        }

        return ret;
    }

    /**
     * Null when uid is not blacklisted with that type or the lookup fails.
     */
    public static TbBlackList get_user_black_list(String mypin, String uid, int type) {
        TbBlackList entitiy = null;
        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and("uid", "=", uid)
                    .and("type", "=", type);
            entitiy = db().findFirst(Selector.from(TbBlackList.class).where(where));
        } catch (Exception e) {
        }
        return entitiy;
    }

    /**
     * Takes the avatar and nickname from the cached customer when there is one; otherwise the
     * nickname falls back to uid. The row is inserted only if no type-1 entry exists, so an
     * existing entry is never refreshed, and the AppConfig blacklist cache is not touched.
     */
    public static void putUserToBlackList(String mypin, String uid) {
        TbBlackList entity = new TbBlackList();
        TbCustomer customer = AppConfig.getInst().getMyCustomer(uid);
        if (customer != null) {
            entity.avatar = customer.avatar;
            entity.mypin = mypin;
            entity.nickname = customer.nickname;
            entity.uid = uid;
            entity.type = 1;
        } else {
            entity.mypin = mypin;
            entity.uid = uid;
            entity.nickname = uid;
            entity.type = 1;
        }
        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin)
                    .and("uid", "=", uid).and("type", "=", 1);
            TbBlackList tmpEntity = db().findFirst(Selector.from(TbBlackList.class).where(where));
            if (tmpEntity == null) {
                db().save(entity);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断消息是否已经存在
     */
    public static boolean isChatMsgExist(String uid, long mid) {
        // The check uses the current AppConfig account, not a caller-supplied pin. Returns false
        // on DbException.
        boolean ret = false;
        WhereBuilder where = WhereBuilder.b("mypin", "=", AppConfig.getInst().mMy.pin).and(
                "reserve1", "=", uid).and("mid", "=", mid);
        try {
            TbChatMessages msg = db().findFirst(Selector.from(TbChatMessages.class).where(where));
            if (msg != null)
                ret = true;
            else
                ret = false;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Row holder filled by getChatMsgMidForReadNotify with state and mid; name is left unset
     * there.
     */
    public static class TSeKeyReadNotify {
        public int state;//消息状态
        public String name;//联系人uid
        public int mid;//消息mid
    }


    /**
     * One conversation key (sender, taken from reserve1) with its highest mid.
     */
    public static class MaxMidItem {
        public long mid;
        public String sender;
    }

    /**
     * Returns, for each conversation of the account, its highest mid, leaving out mid 1000000000
     * and anything at or above 2000000000. Columns are looked up by label; if the cursor does not
     * expose the aggregate as max(mid), the index is -1 and mid stays 0. Returns an empty list on
     * error.
     */
    public static ArrayList<MaxMidItem> getUnReadMsgByMaxMid(String mypin) {
        ArrayList<MaxMidItem> list = new ArrayList<MaxMidItem>();
        String tableName = TableUtils.getTableName(TbChatMessages.class);

        String sql = String.format("select max(mid),reserve1 from %s where mypin = '%s' and mid <> %d and mid < %d group by reserve1",
                tableName, escapeSql(mypin), 1000000000L, 2000000000);

        Cursor cursor = null;
        try {
            cursor = db().execQuery(sql);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MaxMidItem entity = new MaxMidItem();
                    int index;
                    index = cursor.getColumnIndex("reserve1");
                    if (index >= 0)
                        entity.sender = cursor.getString(index);
                    index = cursor.getColumnIndex("max(mid)");
                    if (index >= 0)
                        entity.mid = cursor.getLong(index);

                    list.add(entity);
                }
            }
        } catch (DbException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Throwable th2) {
            }
        }
        return list;
    }

}
