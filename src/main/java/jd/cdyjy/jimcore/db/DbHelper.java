/*
 * Provides one static gateway to the app's encrypted SQLite database (SQLCipher), opened by
 * DbCenter and used through its DbUtils wrapper, for chat messages, conversation-list rows, login
 * records, contacts and groups, blacklists, notices, plugins, phrase groups and user info. A
 * lazily created singleton holds the DbCenter, and static methods reach it through db(), which
 * calls getInstance() and builds the instance from the application context on first use. Most
 * queries scope rows to the signed-in account by a mypin or pin column, often filled from owner(),
 * which reads the cached MyInfo profile. Queries are written either with the Selector/WhereBuilder
 * helpers or as raw SQL from String.format, with text values passed through escapeSql. Errors are
 * mostly caught and logged, and results fall back to false, null, -1 or 0. Multi-step writes are
 * grouped between beginTransaction, setTransactionSuccessful and endTransaction.
 */
package jd.cdyjy.jimcore.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.dblib.DbCenter;
import jd.cdyjy.jimcore.core.dblib.entity.TbTraffic;
import jd.cdyjy.jimcore.core.dblib.entity.TbUserInfo;
import jd.cdyjy.jimcore.core.dblib.exception.DbException;
import jd.cdyjy.jimcore.core.dblib.sqlite.Selector;
import jd.cdyjy.jimcore.core.dblib.sqlite.WhereBuilder;
import jd.cdyjy.jimcore.core.dblib.table.TableUtils;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tcp.core.ExBroadcast;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.StringCacheUtils;
import jd.cdyjy.jimcore.db.dbtable.TbAccountInfo;
import jd.cdyjy.jimcore.db.dbtable.TbBlackList;
import jd.cdyjy.jimcore.db.dbtable.TbChatInfo;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbContactGroup;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;
import jd.cdyjy.jimcore.db.dbtable.TbLoginer;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.cdyjy.jimcore.db.dbtable.TbNotice;
import jd.cdyjy.jimcore.db.dbtable.TbNoticeType;
import jd.cdyjy.jimcore.db.dbtable.TbPhase;
import jd.cdyjy.jimcore.db.dbtable.TbPlugin;
import jd.cdyjy.jimcore.db.dbtable.TbProduct;
import jd.cdyjy.jimcore.db.dbtable.TbUrlInfo;
import jd.cdyjy.jimcore.http.entities.IepPlugin;
import jd.cdyjy.jimcore.http.entities.IeqAllPhases;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.Info;
import jd.cdyjy.jimcore.tcp.protocol.down.all_black_list_result;
import jd.cdyjy.jimcore.tcp.protocol.down.down_chat_message;
import jd.cdyjy.jimcore.tcp.protocol.down.down_org_new;
import jd.cdyjy.jimcore.tcp.protocol.down.msg_read_ack;
import jd.cdyjy.jimcore.tcp.protocol.down.single_notice;
import jd.cdyjy.jimcore.tcp.protocol.up.chat_message;
import jd.cdyjy.jimcore.tcp.protocol.up.staff_message;
import jd.cdyjy.jimcore.tools.CollectionUtils;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.cdyjy.jimcore.tools.GlobalUtils;
import jd.cdyjy.jimcore.tools.RoamItem;
import jd.cdyjy.jimcore.tools.StringUtils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 强制
 * 1.只能调用create创建一个实例
 * 2.必须在 close()调用后，再调用create，这样才能确定使用新的数据库
 */
public final class DbHelper {
    /**
     * Log tag built from the class's simple name. The transaction error path in
     * updateAppOtherMsgState logs with it.
     */
    private final static String TAG = DbHelper.class.getSimpleName();

    /**
     * Table names are resolved by TableUtils in the constructor and set again on each
     * construction. They stay null until the first DbHelper is built, so raw SQL that formats them
     * in before calling db(), as recoveryMsgStatus and the TbUserInfo updates do, needs an
     * instance to exist already.
     */
    public static String TbChatMessagesN;
    public static String TbUserInfoN;
    public static String TbCustomerN;

    /**
     * NAME is also the file name that coypDb writes its export to in external storage.
     */
    public static final int VERSION = 20170802;
    public static final String NAME = "database_seller.db";

    /**
     * Expression templates for a Selector over the chat rows of one account and conversation,
     * newest first, with mid desc breaking ties. The third has the same shape as the paging
     * expression that getChatMessages2 formats inline with ts.
     */
    private static final String SQL2_JD01 = "mypin = '%s' and app_pin='%s' and mid < %d and datetime <= '%s' order by datetime desc,mid desc";
    private static final String SQL2_JD02 = "mypin = '%s' and app_pin='%s' order by datetime desc,mid desc";
    private static final String SQL2_JD03 = "mypin = '%s' and app_pin='%s' and ts <= %d and msgid <> '%s' order by ts desc,mid desc";

    /**
     * Returns the pin of the cached MyInfo.mMy, first calling MyInfo.loadMyInfo when it is null.
     * If the profile is still absent the result is an empty string; getMySetting and
     * updateLastMessage test for that with TextUtils.isEmpty before querying, while other callers
     * put the result straight into a where clause.
     */
    public static String owner() {//获取TbMy的主键pin
        if (MyInfo.mMy == null) {
            MyInfo.loadMyInfo();
        }
        return MyInfo.mMy != null ? MyInfo.mMy.pin : "";
    }

    /**
     * The single helper instance. It is volatile so readers see a fully published reference, while
     * create and getInstance also synchronize on the class so two threads cannot build it at the
     * same moment.
     */
    private static volatile DbHelper instance = null;

    /**
     * Builds the helper only when none exists; otherwise it returns the existing one and ignores
     * the context argument. close() leaves this field set, so a later call constructs a new
     * DbCenter only after clear().
     */
    public synchronized static DbHelper create(Context context) {
        if (instance == null) {
            instance = new DbHelper(context);
        }
        return instance;
    }

    /**
     * Closes the current database and drops the instance, so the next db() or getInstance() builds
     * a new helper and DbCenter. Because close() goes through db(), calling this while no instance
     * exists first creates one, running the constructor and its background thread, and then closes
     * it.
     */
    public static void clear() {
        close();
        instance = null;
    }

    /**
     * Lazily creates the instance from App.getAppContext(). This method and create are both static
     * synchronized, so the nested call re-enters the class lock that is already held.
     */
    public synchronized static DbHelper getInstance() {
        return instance == null ? create(App.getAppContext()) : instance;
    }

    /**
     * Owns the opened database. getDb(), and through it every static helper that touches the
     * database, reads from this object.
     */
    DbCenter mDbCenter;
    Context context;

    /**
     * The order of steps matters. The static table names are set first so raw SQL built later can
     * use them, and SQLCipher's native libraries are loaded before DbCenter opens the encrypted
     * file. Construction runs inside the synchronized create, so the background thread's db() call
     * waits on the class lock until the instance has been assigned rather than starting a second
     * construction.
     */
    private DbHelper(final Context context) {
        TbChatMessagesN = TableUtils.getTableName(TbChatMessages.class);
        TbUserInfoN = TableUtils.getTableName(TbUserInfo.class);
        TbCustomerN = TableUtils.getTableName(TbCustomer.class);
        this.context = context;
        SQLiteDatabase.loadLibs(context);
        mDbCenter = new DbCenter(context);
        // Tables are created only when App.RunCoreApp is set; otherwise the constructor creates no
        // tables.
        if (App.RunCoreApp) {
            preCreateTable(mDbCenter.db());
            createUniqueKey(mDbCenter.db());
        }

        // Resets message states on a separate thread, so the constructor returns without waiting
        // for the UPDATE.
        new Thread(new Runnable() {//启动子线程
            public void run() {
                recoveryMsgStatus();
            }
        }).start();
    }

    /**
     * Moves every chat row in state 2 (send failed, per the state list in updateChatMessageState)
     * to state 4 (sending). The statement has no mypin filter, so it covers all accounts. Returns
     * what execNonQuery reports. TbChatMessagesN is already set when this runs from the
     * constructor's thread.
     */
    public static boolean recoveryMsgStatus() {//更改消息状态
        String sql = String.format(
                "UPDATE %s SET state = %d WHERE state = %d",
                TbChatMessagesN,
                4,
                2);
        return db().execNonQuery(sql);
    }

    /**
     * Each table is created in its own try, so a failure on the first still lets the second be
     * created. Errors are only logged at debug level.
     */
    private void preCreateTable(DbUtils db) {//创建表TbChatMessages，TbMySetting
        try {
            db.createTableIfNotExist(TbChatMessages.class);
        } catch (DbException e) {
            LogUtils.d(e.toString());
        }


        try {
            db.createTableIfNotExist(TbMySetting.class);
        } catch (DbException e) {
            LogUtils.d(e.toString());
        }

    }

    private void createUniqueKey(DbUtils db) {
    }

    /**
     * Every static method that touches the database gets it here, so the first such call anywhere
     * triggers lazy construction of the singleton.
     */
    public static DbUtils db() {
        return getInstance().getDb();
    }

    /**
     * Closes the current connection but keeps the instance, so later db() calls return the DbUtils
     * of the same DbCenter.
     */
    public static void close() {
        db().close();
    }

    public DbUtils getDb() {
        return mDbCenter.db();
    }

    public DbCenter getDbCenter() {
        return mDbCenter;
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a '...' literal; for example
        // O'Neil becomes O''Neil. A null value is returned as null, and String.format then writes
        // the text null into the SQL, inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Escapes each element into a new list of the same size and order, ready for IN lists. A null
     * list yields null.
     */
    private static ArrayList<String> escapeSqlList(List<String> values) {
        if (values == null) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>(values.size());
        for (String value : values) {
            result.add(escapeSql(value));
        }
        return result;
    }

    /**
     * @param tablename
     * @param where
     * @return -1为没找到
     */
    public static int getAutoID(String tablename, String where) {

        // Runs SELECT id on the given table with the where text inserted verbatim, so callers must
        // quote and escape values themselves: hasUserInfo escapes its pin, and the blacklist
        // callers pass WhereBuilder.toString(). Only the first row's id is read. The result is -1
        // when no row matches or the query throws.
        int dbId = -1;
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT id FROM %s WHERE %s", tablename, where);
            cursor = db().execQuery(sql);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // A fresh cursor sits before the first row, so one moveToNext is needed before
                    // column 0 can be read.
                    cursor.moveToNext();
                    dbId = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            LogUtils.d(e.toString());
        } finally {
            // Closes the cursor on every path, including when the query threw or returned null.
            DbUtils.closeQuietly(cursor);
        }
        return dbId;
    }

//----------设置表相关操作----------

    public static void saveMySetting(TbMySetting mySetting) {
        // Writes through update only and ignores every error. The row for an account is inserted
        // by getMySetting, not here.
        try {
            db().update(mySetting);
        } catch (Exception e) {

        }
    }

    /**
     * Finds the setting row for owner() and inserts one with only mypin set when none exists. If
     * saveBindingId reports false, the row is read again with the same filter. Never returns null:
     * when owner() is empty or any step throws, a blank TbMySetting without mypin is returned.
     */
    public static TbMySetting getMySetting() {
        TbMySetting entity = null;
        if (!TextUtils.isEmpty(owner())) {
            try {
                WhereBuilder where = WhereBuilder.b("mypin", "=", owner());
                entity = db().findFirst(Selector.from(TbMySetting.class).where(where));
                if (entity == null) {
                    entity = new TbMySetting();
                    entity.mypin = owner();
                    if (!db().saveBindingId(entity)) {
                        entity = db().findFirst(Selector.from(TbMySetting.class).where(where));
                    }
                }
            } catch (Exception e) {

            }
        }
        if (entity == null) {
            entity = new TbMySetting();
        }
        return entity;
    }

    /**
     * Stores a remembered password for a pin. For a pin not seen before, the table is capped: with
     * five or more stored logins, the first users.size() - 4 rows in findAll's order are deleted,
     * so adding the new row leaves five. Example: six stored rows give a delSize of 2, leaving
     * four plus the new one. For a stored pin, only pwd is rewritten.
     */
    public static void saveLoginerWithPwd(String pin, String pwd) {
        WhereBuilder where = WhereBuilder.b("mypin", "=", pin);

        try {
            TbLoginer entity = db().findFirst(Selector.from(TbLoginer.class).where(where));
            if (entity == null) {
                List<TbLoginer> users = db().findAll(TbLoginer.class);
                if (CollectionUtils.isListMoreEqualSzie(users, 5)) {
                    // delete  delta users
                    int delSize = users.size() - (5 - 1);
                    for (int i = 0; i < delSize; ++i) {
                        db().delete(users.get(i));
                    }
                }


                TbLoginer loginer = new TbLoginer();
                loginer.pwd = pwd;
                loginer.mypin = pin;

                db().save(loginer);
            } else {
                entity.pwd = pwd;
                entity.mypin = pin;
                db().update(entity);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }



    /**
     * Same capped insert-or-update as saveLoginerWithPwd, but it also records the login datetime
     * and the remember-password and hang flags. getLoginers later sorts on that datetime.
     * DbException failures are printed and swallowed.
     */
    public static void saveLoginer(String pin, String pwd, String datetime, boolean remenberpwd,boolean hang) {
        WhereBuilder where = WhereBuilder.b("mypin", "=", pin);

        try {
            TbLoginer entity = db().findFirst(Selector.from(TbLoginer.class).where(where));
            if (entity == null) {
                List<TbLoginer> users = db().findAll(TbLoginer.class);
                if (CollectionUtils.isListMoreEqualSzie(users, 5)) {
                    // delete  delta users
                    int delSize = users.size() - (5 - 1);
                    for (int i = 0; i < delSize; ++i) {
                        db().delete(users.get(i));
                    }
                }


                TbLoginer loginer = new TbLoginer();
                loginer.pwd = pwd;
                loginer.mypin = pin;
                loginer.datetime = datetime;
                loginer.remenber_pwd = remenberpwd;
                loginer.hang = hang;

                db().save(loginer);
            } else {
                entity.pwd = pwd;
                entity.mypin = pin;
                entity.datetime = datetime;
                entity.remenber_pwd = remenberpwd;
                entity.hang = hang;

                db().update(entity);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns the stored login row for a pin, or null when there is none or the query fails.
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
     * Reads the login rows of all pins, newest datetime first (a text comparison of the stored
     * strings), and copies each column by name into a new TbLoginer. Never returns null: an error
     * leaves whatever rows were read before it.
     */
    public static ArrayList<TbLoginer> getLoginers() {
        ArrayList<TbLoginer> loginers = new ArrayList<TbLoginer>();
        Cursor cursor = null;
        try {
            String tabName = TableUtils.getTableName(TbLoginer.class);

            String sql = String.format("SELECT * FROM %s ORDER BY datetime desc", tabName);
            cursor = db().execQuery(sql);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        TbLoginer entity = new TbLoginer();
                        entity.mypin = cursor.getString(cursor.getColumnIndex("mypin"));
                        entity.pwd = cursor.getString(cursor.getColumnIndex("pwd"));
                        entity.chat_state = cursor.getString(cursor.getColumnIndex("chat_state"));
                        entity.aid = cursor.getString(cursor.getColumnIndex("aid"));
                        entity.login_state = cursor.getInt(cursor.getColumnIndex("login_state"));
                        entity.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        // Boolean columns come back as integers, and any nonzero value counts as
                        // true.
                        long temp = cursor.getLong(cursor.getColumnIndex("remenber_pwd"));
                        entity.remenber_pwd = temp!=0;
                        temp = cursor.getLong(cursor.getColumnIndex("hang"));
                        entity.hang = temp!=0;


                        loginers.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing is wrapped on its own, so a failure while closing does not hide the list
            // that was already built.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable e) {

            }
        }
        return loginers;

    }

    /**
     * Writes the login state for one pin, then mirrors it into the cache manager. The cache is
     * updated only when the UPDATE did not throw.
     */
    public static void updateLoginerStatus(String mypin, int status) {
        String tabName = TableUtils.getTableName(TbLoginer.class);
        String sql = String.format("UPDATE %s SET login_state = %d WHERE mypin = '%s'", tabName, status, escapeSql(mypin));
        try {
            db().execNonQuery(sql);
            GlobalUtils.cacheMgr().setState(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//----------消息相关操作-------------

    public static boolean deleteDraftMessages(String mypin, String uid, String gid) {
        // Deletes the state-8 (draft) rows of one conversation. uid takes priority over gid, and
        // both are matched against app_pin. Returns false without touching the database when mypin
        // is empty, and true whenever the delete call did not throw.
        boolean ret = false;
        if (TextUtils.isEmpty(mypin)) {
            return ret;
        }
        try {
            WhereBuilder where = null;
            if (uid != null) {
                where = WhereBuilder.b("mypin", "=", mypin).and("app_pin", "=", uid).and("state", "=",
                        8);
            } else if (gid != null) {
                where = WhereBuilder.b("mypin", "=", mypin).and("app_pin", "=", gid).and("state", "=",
                        8);
            }
            db().delete(TbChatMessages.class, where);
            ret = true;
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Persists one chat packet. The row comes from the body of an upstream chat_message or
     * staff_message, or from down_chat_message.fillTbChatMessage; any other message type gives
     * null. A row with direction 2 that already exists (see existChatMsg) is dropped. Otherwise,
     * inside one transaction: the row gets mypin; an own message, matched against owner() ignoring
     * case, has its state normalized; the row is saved with its generated id bound; its chat info
     * is upserted; and that id is copied to message.dbId. Returns the saved row, or null when
     * nothing was stored.
     */
    public static TbChatMessages saveChatMessage(String mypin, BaseMessage message) {
        TbChatMessages entity = null;

        if (message instanceof chat_message) {
            entity = ((chat_message) message).body;
        } else if (message instanceof down_chat_message) {
            entity = ((down_chat_message) message).fillTbChatMessage(message);
        } else if (message instanceof staff_message) {
            entity = ((staff_message) message).body;
        }


        if (entity == null) {
            entity = null;
        } else if (entity.direction == 2 && existChatMsg(mypin, entity)) {
            entity = null;
        } else {
            try {
                db().beginTransaction();
                entity.mypin = mypin;//附上我的pin

                //如果是自己发送，并且不是草稿或失败的消息，标记成功
                if (entity.from2.equalsIgnoreCase(owner()) && entity.state != 8//草稿
                        && entity.state != 2) {//失败
                    entity.state = 0;//成功
                }

                try {
                    // A save failure is caught here, so setTransactionSuccessful still runs and
                    // the transaction commits. The caller sees only the null return, and
                    // message.dbId keeps its old value.
                    db().saveBindingId(entity);

                    if (entity.chatinfo != null) {//如果不为空，存一份
                        // The chat info is linked to its message by msgId and copies the message's
                        // app_pin and datetime, which lets getChatInfoByMsgId find it later.
                        entity.chatinfo.app_pin = entity.app_pin;
                        entity.chatinfo.datetime = entity.datetime;
                        entity.chatinfo.msgId = entity.msgid;
                        saveChatInfo(entity.chatinfo);
                    }
                    // saveBindingId has filled entity.id with the generated row id, which the
                    // packet carries from here on.
                    message.dbId = entity.id;
                } catch (DbException e) {
                    LogUtils.e(StringCacheUtils.LOGTAG, String.format("DbHelper.saveChatMessage() %s", e.toString()));
                    entity = null;
                }
                db().setTransactionSuccessful();
            } finally {
                db().endTransaction();
            }
        }
        return entity;
    }

    /**
     * Saves an already-built row outside any transaction. The existence check looks up msgid, or
     * mid when msgid is empty, and filters on owner(), not on the mypin argument that is written
     * into the row. Returns true only when the save and the chat-info upsert ran without a
     * DbException.
     */
    public static boolean saveChatMessage(String mypin, TbChatMessages entity) {
        boolean ret = false;//状态位
        try {

            if (!isChatMsgExist(entity.app_pin, entity.msgid, entity.mid) || 1000000000L == entity.mid) {//在不存在时或mid的值为1000000000

                entity.mypin = mypin;
                db().saveBindingId(entity);

                if (entity.chatinfo != null) {
                    entity.chatinfo.app_pin = entity.app_pin;
                    entity.chatinfo.datetime = entity.datetime;
                    entity.chatinfo.msgId = entity.msgid;
                    saveChatInfo(entity.chatinfo);
                }

                ret = true;
            }
        } catch (DbException e) {

        }
        return ret;
    }

    /**
     * @param queue                  刚刚从队列中取出来的聊天数据
     * @param eImageWaittingMessages 需要进行二次事务操作的聊天数据
     * @return 最新聊天数据key
     */
    public static HashMap<String, TbChatMessages> saveChatMessageBatch(BlockingQueue<TbChatMessages> queue, Vector<TbChatMessages> eImageWaittingMessages) {
        // Drains the incoming queue inside one transaction and returns, keyed by app_pin, the
        // entry chosen for each conversation. Draining stops when poll returns null, or at the
        // first entity that has waitForAction set with a waitForActionState other than 3. That
        // entity is moved to eImageWaittingMessages and the loop ends, so later entities stay
        // queued for the next call. Role-1 entries are not saved; they mark messages read through
        // updateMessageReadNotifyToREAD2. Other entries are saved only if new, with state 0 when
        // sent by the account or belonging to the open conversation.
        HashMap<String, TbChatMessages> lastSesseionMap = new HashMap<String, TbChatMessages>();//最新聊天数据map集合
        try {
            db().beginTransaction();//开始事务操作
            while (true) {
                final TbChatMessages entity = queue.poll();
                // poll does not block, so an empty queue ends the batch at once with an empty map.
                if (entity == null) {
                    break;
                } else if (entity.waitForAction && entity.waitForActionState != 3) {
                    //特殊消息暂时没参与，等待下一步处理
                    System.out.println("image message->IncomeCharMsgProcessor.收集器=" + entity);
                    eImageWaittingMessages.add(entity);
                    break;
                } else if (1 == entity.role) {
                    // A role-1 entry takes the map slot only when its app_pin has none yet. A
                    // later normal message with a higher mid replaces it in the comparison further
                    // down. Its read update uses owner() rather than entity.mypin.
                    if (!lastSesseionMap.containsKey(entity.app_pin)) {
                        LogUtils.d(StringCacheUtils.LOGTAG, "IncomeCharMsgProcessor-->>role is refresh unread count. find it");
                        lastSesseionMap.put(entity.app_pin, entity);
                    } else {
                        LogUtils.d(StringCacheUtils.LOGTAG, "IncomeCharMsgProcessor-->>role is refresh unread count. not find it");
                    }

                    updateMessageReadNotifyToREAD2(owner(), entity.app_pin, entity.role_message_mids);
                } else {
                    //尝试寻找消息是否存在
                    if (!existChatMsg(entity.mypin, entity)) {//不存在
                        // Only rows not yet stored reach this point; existence is checked by
                        // app_pin plus uuid, or mid when uuid is empty, for owner(). This sender
                        // check uses String.equals, so a pin in different case is not treated as
                        // the account's own message.
                        if (entity.from2.equals(entity.mypin)) {//发送者为本人
                            entity.state = 0;
                        } else {
                            //正在聊天窗口中，就把消息标示成已读
                            boolean flag = false;
                            // An empty session type means a one-to-one chat is open. A message
                            // counts as seen when it goes between the open chatter and this
                            // account in either direction. For a group chat it counts as seen when
                            // addressed to the open session key. The comparisons use
                            // StringUtils.isStringEqualsIgnoreCase.
                            if (TextUtils.isEmpty(MyInfo.getChattingSessionType())) {
                                //单聊
                                String chatter = MyInfo.getChattingSessionKey();
                                if (StringUtils.isStringEqualsIgnoreCase(chatter, entity.from2) && StringUtils.isStringEqualsIgnoreCase(entity.mypin, entity.to2)) {//如果发送者是好友，并且发送给自己
                                    flag = true;
                                } else if (StringUtils.isStringEqualsIgnoreCase(chatter, entity.to2) && StringUtils.isStringEqualsIgnoreCase(entity.mypin, entity.from2)) {//如果是自己发的
                                    flag = true;
                                }
                            } else {
                                //群聊
                                if (StringUtils.isStringEqualsIgnoreCase(MyInfo.getChattingSessionKey(), entity.to2)) {
                                    flag = true;
                                }
                            }
                            if (flag) {
                                entity.state = 0;
                            }
                        }

                        if (!TextUtils.isEmpty(entity.gid)) {
                        }

                        // Keeps the highest mid per conversation; with equal mids the first entity
                        // stays. Example: app x gets mids 5 and then 9, and app y gets 3, so the
                        // map ends as {x: mid 9, y: mid 3}.
                        TbChatMessages tmp = lastSesseionMap.get(entity.app_pin);
                        if (null == tmp) {
                            lastSesseionMap.put(entity.app_pin, entity);
                        } else if (entity.mid > tmp.mid) {
                            lastSesseionMap.put(entity.app_pin, entity);
                        }

                        try {
                            db().save(entity);

                            // The UI broadcast repeats the open-conversation test, using
                            // String.equals and MyInfo.mMy.pin instead of the StringUtils helper
                            // and entity.mypin. It shares the catch below with the save, so a
                            // failure while broadcasting is logged after the row is already saved.
                            String sessionKey = MyInfo.getChattingSessionKey();
                            String groupKind = MyInfo.getChattingSessionType();
                            if (TextUtils.isEmpty(groupKind)) {//单聊
                                if (sessionKey.equals(entity.from2) && MyInfo.mMy.pin.equals(entity.to2)
                                        || sessionKey.equals(entity.to2) && MyInfo.mMy.pin.equals(entity.from2)) {
                                    // The saved entity travels in the intent as obj1, with what
                                    // set to NOTIFY_CHAT_MSG_RECV_NOTIFY_UI, and is sent through
                                    // ExBroadcast on BROADCAST_SERVICE_COMMAND.
                                    Intent intent = new Intent(TcpConstant.BROADCAST_SERVICE_COMMAND);
                                    intent.putExtra("what", TcpConstant.NOTIFY_CHAT_MSG_RECV_NOTIFY_UI);
                                    intent.putExtra("obj1", entity);
                                    ExBroadcast.sendExBroadcast(intent);
                                }
                            } else {//群聊
                                if (!TextUtils.isEmpty(sessionKey) && sessionKey.equals(entity.to2)) {
                                    Intent intent = new Intent(TcpConstant.BROADCAST_SERVICE_COMMAND);
                                    intent.putExtra("what", TcpConstant.NOTIFY_CHAT_MSG_RECV_NOTIFY_UI);
                                    intent.putExtra("obj1", entity);
                                    ExBroadcast.sendExBroadcast(intent);
                                }

                            }

                            LogUtils.d(StringCacheUtils.LOGTAG, "IncomeCharMsgProcessor-->>save message was successsul->" + entity.toString());

                        } catch (Exception e) {
                            LogUtils.e(StringCacheUtils.LOGTAG, String.format("Exception:DbHelper.batchSaveChatMsg() %s", e.toString()));
                        }
                    }
                }


            }

            //刷新聊天列表
            for (TbChatMessages lastMsg : lastSesseionMap.values()) {
                // Only role-0 winners update the conversation list. Role-1 entries are still
                // returned to the caller in the map.
                if (lastMsg.role == 0) {
                    updateLastMessage(lastMsg);
                }
            }
            // Per-message save errors are caught inside the loop, so the transaction still commits
            // the rows that did save.
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }

        return lastSesseionMap;
    }

    /**
     * Looks up the entity's uuid as the packet id (or mid when uuid is empty) within
     * entity.app_pin for owner(). An entity with an empty uuid and mid 0 counts as existing.
     */
    public static boolean existChatMsg(String mypin, TbChatMessages entity) {
        return isChatMsgExist(entity.app_pin, entity.uuid, entity.mid);
    }

    /**
     * Marks the listed mids as read (state 0). For a one-to-one chat, only rows sent by to and
     * addressed to mypin change; for a group, only rows addressed to to. Returns true when the
     * UPDATE was issued. Exceptions are swallowed and give false.
     */
    public static boolean updateMessageReadNotifyToREAD(String mypin, String groupKind, String to, ArrayList<Integer> mids) {

        boolean ret = false;

        try {
            //通知自己本地未读消息就是当前的消息
            String inValues = CoreCommonUtils.makeToArray(mids, ",", "(", ")");

            // An empty mid list gives "()", which matches no row.
            if (!TextUtils.isEmpty(inValues)) {
                // The IN list is built from mids with comma separators inside parentheses; integer
                // values need no escaping.
                String sql = null;
                if (TextUtils.isEmpty(groupKind)) {//单聊
                    String tabName = TableUtils.getTableName(TbChatMessages.class);
                    sql = String.format("UPDATE %s SET state = %d WHERE mypin='%s' AND from2 = '%s' AND to2='%s' AND mid IN %s", tabName, 0, escapeSql(mypin), escapeSql(to), escapeSql(mypin), inValues);
                } else {//群聊
                    String tabName = TableUtils.getTableName(TbChatMessages.class);
                    sql = String.format("UPDATE %s SET state = %d WHERE mypin='%s' AND to2='%s' AND mid IN %s", tabName, 0, escapeSql(mypin), escapeSql(to), inValues);
                }
                if (sql != null) {
                    db().execNonQuery(sql);
                    ret = true;
                }
            }


        } catch (Exception e) {
            e.toString();
        }
        return ret;
    }

    /**
     * 获取所有未读消息
     *
     * @param mypin
     * @return
     */
    public static List<TbChatMessages> getAllUnReadMsg(String mypin) {
        // State 1 means unread here. Returns null when the query fails.
        WhereBuilder where = WhereBuilder.b("state", "=", 1).and("mypin", "=", mypin);
        List<TbChatMessages> msgs = null;
        try {
            msgs = db().findAll(Selector.from(TbChatMessages.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msgs;
    }

    /**
     * 更新所有消息为已读
     */
    public static boolean updateAllMsgRead(String mypin) {
        // Sets every row of the account to state 0 whatever its state, including drafts (8) and
        // failed sends (2). updateAllMsgReadOnlyForUnreadState limits the change to state 1.
        boolean ret = true;
        String tabName = TableUtils.getTableName(TbChatMessages.class);
        String sql = String.format("UPDATE %s SET state = %d WHERE mypin = '%s'", tabName, 0, escapeSql(mypin));
        try {
            db().execNonQuery(sql);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * 更新所有未读消息为已读
     */
    public static boolean updateAllMsgReadOnlyForUnreadState(String mypin) {
        // Only state-1 rows change, so drafts, failed sends and in-flight messages keep their
        // states. Returns false only when the UPDATE throws.
        boolean ret = true;
        String tabName = TableUtils.getTableName(TbChatMessages.class);
        String sql = String.format("UPDATE %s SET state = %d WHERE mypin = '%s' AND state=%d", tabName, 0, escapeSql(mypin), 1);
        try {
            db().execNonQuery(sql);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * Marks one conversation as read by app_pin regardless of each row's current state, drafts
     * included.
     */
    public static boolean updateAllMsgReadAtFrom(String mypin, String from) {
        boolean ret = true;
        String tabName = TableUtils.getTableName(TbChatMessages.class);
        String sql = String.format("UPDATE %s SET state = %d WHERE mypin = '%s' and app_pin='%s'", tabName, 0, escapeSql(mypin), escapeSql(from));
        try {
            db().execNonQuery(sql);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * 客户端作为己发消息送达消息入库
     *
     * @param msgid
     * @param mid
     * @param datetime
     * @return
     */
    public static boolean updateChatMessageState(String msgid, long mid, int state, String datetime) {

        // Applies the server's acknowledgement to a message this client sent: state, the server
        // mid and datetime are stored on the row with that msgid. The match is by msgid alone, not
        // by account. Returns true unless the UPDATE throws.
        boolean ret = false;

        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("UPDATE %s SET state = %d,mid = %d,datetime = '%s' WHERE msgid = '%s'", tableName, state, mid, escapeSql(datetime), escapeSql(msgid));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception e) {
            e.toString();
        }
        return ret;
    }

    //根据reserve1判断会话id、按照顺序批量状态修改消息
    public static boolean updateMessageReadNotifyToREAD2(String mypin, String id, ArrayList<Integer> mids) {
        // Only the largest mid is used: unread (state 1) rows whose reserve1 equals id and whose
        // rawMid is at or below it become 0. Example: mids [4, 9, 6] give a maxMid of 9, so every
        // unread row with rawMid ≤ 9 is marked, including any whose mid was not listed. A null or
        // empty list returns false without querying, and because maxMid starts at 0, a list of
        // only negative values uses 0.
        boolean ret = false;
        if (mids != null && !mids.isEmpty()) {
            try {

                //查询出最大的消息id
                int maxMid = 0;
                for (Integer element : mids) {
                    if (element.intValue() > maxMid) {
                        maxMid = element.intValue();
                    }
                }
                String tabName = TableUtils.getTableName(TbChatMessages.class);
                String sql = String.format("UPDATE %s SET state = %d WHERE mypin='%s' AND reserve1='%s' AND rawMid <= %d AND state = %d", tabName, 0, escapeSql(mypin), escapeSql(id), maxMid, 1);
                db().execNonQuery(sql);
                ret = true;
            } catch (Exception e) {
                e.toString();
            }
        }
        return ret;
    }

    /**
     * 修改消息状态
     *
     * @param msgid
     * @return
     */
    public static boolean updateChatMessageState(String msgid, int state) {

        // Returns true whenever the UPDATE ran, whether or not a row matched. The match is by
        // msgid across all accounts.
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("UPDATE %s SET state = %d WHERE msgid = '%s' AND state <> %d AND state <> %d", tableName, state, escapeSql(msgid), 3, 8);
            //状态不能已经是已发送，或草稿
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception e) {
            e.toString();
        }
        return ret;
    }

    /**
     * 批量修改app-other的消息为已读
     *
     * @param map
     * @return
     */
    public static ArrayList<msg_read_ack.BodyRead> updateAppOtherMsgState(Map<String, msg_read_ack.BodyRead> map) {

        // For each read receipt, one UPDATE marks as read every row of the receipt's conversation
        // with a mid at or below the receipt's mid, skipping sent (3) and draft (8) rows. The
        // conversation's app_pin comes from CoreCommonUtils.formatAppPin(sender, app). Receipts
        // for which execNonQuery returned true are returned. An exception stops the loop and skips
        // setTransactionSuccessful, so endTransaction runs without the success mark, and the list
        // holds only receipts handled before the exception.
        final ArrayList<msg_read_ack.BodyRead> bodyReads = new ArrayList<>();

        String tab = TableUtils.getTableName(TbChatMessages.class);

        //发消息已被其他客户端读取回执，消息已读入库
        try {
            db().beginTransaction();// 开始事务
            for (msg_read_ack.BodyRead notify : map.values()) {

                String sql = String.format("UPDATE %s SET state = %d WHERE mid <= %d AND app_pin = '%s'AND state <> %d AND state <> %d",
                        tab,
                        0,
                        notify.mid,
                        escapeSql(CoreCommonUtils.formatAppPin(notify.sender, notify.app)),
                        3,
                        8);


                boolean flag = db().execNonQuery(sql);

                if (flag) {
                    bodyReads.add(notify);
                }
            }

            db().setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e(TAG, "saveAppOtherMsg.Exception:" + e.toString());
        } finally {
            db().endTransaction();
        }

        return bodyReads;
    }

    /**
     * Same pattern for one conversation given directly as app_pin: rows with mid ≤ mid, except
     * sent and draft rows, take the given state. The statement is not scoped by account, and the
     * method returns true unless the UPDATE throws.
     */
    public static boolean updateChatMessageState(String from, long mid, int state) {
//        state（ 1 未读，2 发送失败，3 已发送，4 正在发送，5 服务器收到，8 草稿，0 已读）
        boolean ret = false;//状态位

        try {
            String tab = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("UPDATE %s SET state = %d WHERE mid <= %d AND app_pin = '%s'AND state <> %d AND state <> %d",
                    tab,
                    state,
                    mid,
                    escapeSql(from),
                    3,
                    8);
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception e) {
            e.toString();
        }
        return ret;
    }

    /**
     * Loads the row for mypin and msgid, then attaches its chat info, which is looked up by msgid
     * alone.
     */
    public static TbChatMessages getChatMessageByMsgId(String mypin, String msgid) {
        TbChatMessages entity = null;
        WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and("msgid",
                "=", msgid);
        try {
            entity = db().findFirst(Selector.from(TbChatMessages.class).where(where));
            if (entity != null) {
                entity.chatinfo = getChatInfoByMsgId(entity.msgid);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Returns the largest mid above TcpConstant.LOCAL_CREATE_MSG_ID in one conversation, or -1
     * when there is no such row or the query fails. The expression's order by mid desc makes
     * findFirst return that row.
     */
    public static long getBaseCountMsgId(String mypin, String session_key) {
        long baseNumber = -1;
        try {

            String sql = String.format("mypin = '%s' and app_pin='%s' and mid > %d order by mid desc", escapeSql(mypin), escapeSql(session_key), TcpConstant.LOCAL_CREATE_MSG_ID);
            TbChatMessages tbChatMessages = db().findFirst(Selector.from(TbChatMessages.class).expr(sql));
            //取出数据库原始存储的mid
            if (tbChatMessages != null)
                baseNumber = tbChatMessages.mid;
        } catch (Exception e) {
            e.toString();
        }
        return baseNumber;
    }


    /**
     * @param pin 保留
     * @param msg
     * @return
     */
    public static boolean updateChatMessageLocalFileInforByMsdId(String pin, TbChatMessages msg) {
        // Writes state, elapse, fileStatus and localFilePath from msg onto every row with
        // msg.msgid. Null file fields are written as the text null, as described at escapeSql.
        // Returns false only when the UPDATE throws.
        boolean ret = false;
        try {
            String tabName = TableUtils.getTableName(TbChatMessages.class);
            String sql;
            sql = String.format("UPDATE %s SET state = %d, elapse = %d, fileStatus = '%s', localFilePath = '%s'  WHERE msgid = '%s'",
                    tabName,
                    msg.state,
                    msg.elapse,
                    escapeSql(msg.fileStatus),
                    escapeSql(msg.localFilePath),
                    escapeSql(msg.msgid));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Loads the full row, sets original and writes the whole entity back. Nothing happens when no
     * row matches.
     */
    public static void updateMsgImageOriginal(String mypin, String msgId, boolean original) {
        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and(
                    "msgid", "=", msgId);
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
     * @param msgid
     * @param content
     * @return
     */
    public static boolean updateFileMessageContent(String msgid, String content) {
        // Replaces content on the rows with this msgid. Returns false only when the statement
        // throws.
        boolean ret = false;
        try {

            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("UPDATE %s SET content = '%s' WHERE msgid = '%s'", tableName, escapeSql(content), escapeSql(msgid));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * @param msgid
     * @param url
     * @return
     */
    public static boolean updateFileMessageUrl(String msgid, String url) {
        // Replaces url on the rows with this msgid. Returns false only when the statement throws.
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("UPDATE %s SET url = '%s' WHERE msgid = '%s'", tableName, escapeSql(url), escapeSql(msgid));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Counts the account's unread (state 1) messages across all conversations. Returns 0 when
     * mypin is empty or the count fails.
     */
    public static long countForUnreadMsgsAllChat(String mypin) {

        long count = 0;
        if (!TextUtils.isEmpty(mypin)) {
            try {
                String sql = String.format("state = %d and mypin = '%s'", 1, escapeSql(mypin));
                count = db().count(Selector.from(TbChatMessages.class).expr(sql));
            } catch (Exception e) {

            }
        }

        return count;

    }

    /**
     * 获取未读消息总数
     *
     * @param mypin
     * @return
     */
    public static long countForLastMsgUnread(String mypin) {

        // Sums unreadMsgCount over the account's visible conversation rows instead of counting
        // message rows. Example: visible rows with counts 2, 0 and 5 give 7. Returns 0 when the
        // query fails.
        long count = 0;
        TableUtils.getTableName(TbLastMessage.class);
        String sql = String.format("mypin = '%s' and visible = 1", escapeSql(mypin));
        try {
            List<TbLastMessage> lastMessages = db().findAll(Selector.from(TbLastMessage.class).expr(sql));
            CopyOnWriteArrayList<TbLastMessage> tmpLastMsgs = new CopyOnWriteArrayList<>();
            if (lastMessages != null) {
                tmpLastMsgs.addAll(lastMessages);
                for (TbLastMessage lastmsg : tmpLastMsgs) {
                    count = count + lastmsg.unreadMsgCount;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns one unread row of owner() with its chat info, or null. No ordering is applied, so
     * which unread row comes back depends on findFirst.
     */
    public static TbChatMessages getUnReadMsg() {

        TbChatMessages entity = null;
        WhereBuilder whereBuilder = WhereBuilder.b("mypin", "=", owner())
                .and("state", "=", 1);
        try {
            entity  = db().findFirst(Selector.from(TbChatMessages.class).where(whereBuilder));
            if(entity!=null){
                entity.chatinfo = getChatInfoByMsgId(entity.msgid);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Unread count for one conversation, matched by app_pin. Returns 0 on error.
     */
    public static long countForUnreadMsgsAllChatBypin(String mypin, String pin) {

        long count = 0;
        try {
            String sql = String.format("state = %d and mypin = '%s' and app_pin = '%s'", 1, escapeSql(mypin), escapeSql(pin));
            count = db().count(Selector.from(TbChatMessages.class).expr(sql));
        } catch (Exception e) {
        }
        return count;


    }

    /**
     * 获取消息通知未读数量
     *
     * @param mypin
     * @param type  如果小于0，不筛选
     * @return
     */
    public static long countForUnreadMsgNotice(String mypin, int type) {
        // A notice counts as unread here while its state is 0, unlike chat rows, where unread is
        // 1. Returns 0 when counting fails.
        long count = 0;
        try {
            WhereBuilder where;
            if (type >= 0) {
                where = WhereBuilder.b("pin", "=", mypin).and("type", "=", type).and("state", "=", 0);
            } else {
                where = WhereBuilder.b("pin", "=", mypin).and("state", "=", 0);
            }
            count = db().count(Selector.from(TbNotice.class).where(where));
        } catch (Exception ex) {
        }
        return count;
    }

    /**
     * Runs the same statement as updateAllMsgReadOnlyForUnreadState: the account's state-1 rows
     * become 0. Returns true unless it throws.
     */
    public static boolean updateUnreadMsg(String mypin) {
        boolean ret = false;
        try {
            //更改内部消息
            String tabName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("UPDATE %s SET state = %d WHERE mypin = '%s' and (state = %d)", tabName, 0, escapeSql(mypin), 1);
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Makes the same state 1 to 0 change on the table mapped from single_notice.Body, matched by
     * its mypin column.
     */
    public static boolean updateNotifyUnreadMsg(String mypin) {
        boolean ret = false;
        try {
            //更改内部消息
            String tabName = TableUtils.getTableName(single_notice.Body.class);
            String sql = String.format("UPDATE %s SET state = %d WHERE mypin = '%s' and (state = %d)", tabName, 0, escapeSql(mypin), 1);
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * 保存或更新会话列表的最后一条消息
     *
     * @param lastMsg
     * @return
     */
    public static boolean putLastMessage(TbLastMessage lastMsg) {//如果找到，更新，否则保存
        // Upsert keyed by app_pin and owner(). When a row exists, lastMsg's data is merged into it
        // through updateSelf, and the stored row, not the argument, is written and cached;
        // otherwise the argument is inserted and cached. The inner catch keeps the transaction
        // committing, and the return value tells whether the write succeeded.
        boolean ret = false;
        WhereBuilder where = WhereBuilder.b("app_pin", "=", lastMsg.app_pin).and("mypin", "=", owner());
        try {
            db().beginTransaction();
            try {
                TbLastMessage msg = db().findFirst(Selector.from(TbLastMessage.class).where(where));
                if (msg != null) {
                    msg.updateSelf(lastMsg);
                    db().update(msg);
                    GlobalUtils.cacheMgr().putLastMsg(msg);
                    LogUtils.e("TK", "----------update--------lastmessage = " + lastMsg);
                } else {
                    db().save(lastMsg);
                    LogUtils.e("TK", "----------save--------lastmessage = " + lastMsg);
                    GlobalUtils.cacheMgr().putLastMsg(lastMsg);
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
     * Creates or advances the conversation row for a saved message. The insert-or-update choice is
     * made from the cache manager alone: when the cache has no entry for msg.app_pin, a new row is
     * built with newLastMsg and inserted even if the table already holds one. Such duplicates are
     * removed by ensureLastMessageJustOne when updateLastMessage(TbLastMessage, ...) runs for that
     * app_pin. Otherwise the cached row is advanced with upDateLastMsg and updated. The cache
     * receives the row only on success.
     */
    public static TbLastMessage updateLastMessage(TbChatMessages msg) {//会话列表

        TbLastMessage lastMessage = GlobalUtils.cacheMgr().getLastMsg(msg.app_pin);
        try {
            if (lastMessage == null) {//缓存中没有，新建会话
                lastMessage = new TbLastMessage();
                lastMessage.newLastMsg(msg);
                db().saveBindingId(lastMessage);
                LogUtils.e("TK", "-------save-------------DB---updateLastMessage__app_pin = " + msg.app_pin);
            } else {//更新会话列表
                lastMessage.upDateLastMsg(msg);
                db().update(lastMessage);
                LogUtils.e("TK", "--------update------------DB---updateLastMessage__app_pin = " + msg.app_pin);

            }
            GlobalUtils.cacheMgr().putLastMsg(lastMessage);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastMessage;
    }

    /**
     * 确保最终只有一个相同app_pin的会话列表
     *
     * @param lastMsg
     */
    private static boolean ensureLastMessageJustOne(TbLastMessage lastMsg) {
        // Keeps the first row findAll returns and deletes the others with the same app_pin for the
        // account. Example: rows with ids 7 and 12 keep 7 and delete 12. Returns false when
        // duplicates were removed, and true otherwise, including when the lookup failed.
        boolean result = true;
        WhereBuilder where = WhereBuilder.b("app_pin", "=", lastMsg.app_pin).and("mypin", "=", owner());
        try {
            db().beginTransaction();
            try {
                List<TbLastMessage> msgs = db().findAll(Selector.from(TbLastMessage.class).where(where));
                if (CollectionUtils.isListMoreEqualSzie(msgs, 2)) {
                    long keepId = msgs.get(0).id;
                    db().delete(TbLastMessage.class, WhereBuilder.b("id", "!=", keepId)
                            .and("app_pin", "=", lastMsg.app_pin).and("mypin", "=", owner()));
                    result = false;
                    LogUtils.e("TK", "--------update------------DB---ensureLastMessageJustOne__app_pin = " + lastMsg.app_pin);
                }
            } catch (Exception e) {

            }
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }

        return result;
    }

    /**
     * Requires a non-empty owner() and a non-null lastMsg. Duplicates are removed first, in their
     * own transaction. The target row is chosen by app_pin for chatType 1 or by groupId for
     * chatType 2. Any other chatType returns false, and the finally still ends the transaction
     * without the success mark. Only the named columns are passed to update. The cache receives
     * the argument as passed, not a reloaded row.
     */
    public static boolean updateLastMessage(TbLastMessage lastMsg, String... columns) {//找到其中一行并更新
        boolean ret = false;
        String pin = owner();//自己的pin
        if (!TextUtils.isEmpty(pin) && lastMsg != null) {

            ensureLastMessageJustOne(lastMsg);

            try {
                db().beginTransaction();
                try {
                    WhereBuilder where;
                    if (lastMsg.chatType == 1) {//单聊
                        where = WhereBuilder.b("app_pin", "=", lastMsg.app_pin).and("mypin", "=", owner());
                    } else if (lastMsg.chatType == 2) {//群聊
                        where = WhereBuilder.b("groupId", "=", lastMsg.groupId).and("mypin", "=", owner());
                    } else {
                        return ret;
                    }

                    db().update(lastMsg, where, columns);

                    GlobalUtils.cacheMgr().putLastMsg(lastMsg);
                    ret = true;
                } catch (Exception e) {

                }
                db().setTransactionSuccessful();
            } finally {
                db().endTransaction();
            }
        }
        return ret;
    }

    /**
     * Sets the presence value of one conversation row. Failures are only printed.
     */
    public static void updateLastMsgStatus(String mypin, String app_pin, int status) {
        //在线or离线状态更新
        String tablName = TableUtils.getTableName(TbLastMessage.class);
        String sql = String.format("UPDATE %s SET presence = %d WHERE mypin = '%s' and app_pin = '%s'", tablName, status, escapeSql(mypin), escapeSql(app_pin));
        try {
            db().execNonQuery(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the stored unread count of one conversation; the cache is not touched here.
     */
    public static void updateLastMsgUnReadCount(String mypin, String pin, long count) {
        String tablName = TableUtils.getTableName(TbLastMessage.class);
        String sql = String.format("UPDATE %s SET unreadMsgCount = %d WHERE mypin = '%s' and app_pin = '%s'", tablName, count, escapeSql(mypin), escapeSql(pin));
        try {
            db().execNonQuery(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blanks the preview text and zeroes the unread counts on all of the account's conversation
     * rows, then clears the cached previews. The cache is left as it is when the UPDATE throws.
     */
    public static void updateAllLastMsgContent(String mypin) {
        String tableName = TableUtils.getTableName(TbLastMessage.class);
        String sql = String.format("UPDATE %s SET lastMsgContent = '', unreadMsgCount = 0 WHERE mypin = '%s'", tableName, escapeSql(mypin));
        try {
            db().execNonQuery(sql);
            GlobalUtils.cacheMgr().clearLastMessageContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For chatType 2, the app_pin argument is matched against groupId. Returns null for an empty
     * key, another chatType, no match or an error. The read runs inside a transaction that is
     * marked successful except on the early return.
     */
    public static TbLastMessage getLastMsg(String app_pin, int chatType) {
        TbLastMessage msg = null;
        if (!TextUtils.isEmpty(app_pin)) {
            try {
                db().beginTransaction();
                try {
                    WhereBuilder where;
                    if (chatType == 1) {
                        where = WhereBuilder.b("app_pin", "=", app_pin).and("mypin", "=", owner());
                    } else if (chatType == 2) {
                        where = WhereBuilder.b("groupId", "=", app_pin).and("mypin", "=", owner());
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
        }
        return msg;
    }

    /**
     * Returns the account's visible conversations ordered by lastMsgTime. A filter of -1 returns
     * all of them; any other value also requires that filter value and isWorkMate false. and()
     * changes the builder in place, so its return value need not be kept. Returns null when
     * findAll gives null or the query fails.
     */
    public static ArrayList<TbLastMessage> getLastMsgList(int filter) {//最新消息
        ArrayList<TbLastMessage> messages = null;
        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", owner()).and("visible", "=", 1);
            if (filter != -1) {
                where.and("filter", "=", filter).and("isWorkMate", "=", false);
            }
            List<TbLastMessage> list = db().findAll(Selector.from(TbLastMessage.class).where(where)
                    .orderBy("lastMsgTime", true));
            if (list != null) {
                messages = new ArrayList<>(30);
                messages.addAll(list);
            }
        } catch (Exception e) {

        }
        return messages;
    }

    /**
     * First zeroes every unread count of the account, then reloads all its conversation rows,
     * hidden ones included. A failing UPDATE is printed and the reload still happens. A failing
     * reload returns null, or an empty list when findAll returned null.
     */
    public static ArrayList<TbLastMessage> markAsReadAllMsgList() {//标记所有包含未读消息的会话为已读
        ArrayList<TbLastMessage> messages = null;
        String tablename = TableUtils.getTableName(TbLastMessage.class);
        String sql = String.format("UPDATE %s SET unreadMsgCount = %d WHERE mypin = '%s'", tablename, 0, escapeSql(owner()));
        try {
            db().execNonQuery(sql);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", owner());
            List<TbLastMessage> list = db().findAll(Selector.from(TbLastMessage.class).where(where));
            messages = new ArrayList<>();
            messages.addAll(list);
        } catch (Exception e) {

        }
        return messages;
    }

    /**
     * Hides the conversation row of owner() with app_pin equal to pin by setting visible to 0. The
     * row and its messages stay in the database.
     */
    public static boolean deleteLastMsgList(String pin, int type) { //关闭某个会话项

        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbLastMessage.class);
            String sql = String.format("UPDATE %s SET visible = 0 WHERE mypin = '%s' AND app_pin = '%s'", tableName, escapeSql(owner()), escapeSql(pin));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * Deletes the account's conversation rows outright, hidden or not.
     */
    public static boolean deleteAllLastMsg(String pin) {
        boolean ret = false;
        try {
            db().delete(TbLastMessage.class, WhereBuilder.b("mypin", "=", pin));
            ret = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Hides all conversation rows of pin. The cache is cleared before the UPDATE, so it stays
     * empty even if the statement then fails.
     */
    public static boolean clearLastMsgList(String pin) {
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbLastMessage.class);
            String sql = String.format("UPDATE %s SET visible = 0 WHERE mypin = '%s'", tableName, escapeSql(pin));
            GlobalUtils.cacheMgr().clearLastMessages();
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
        return ret;
    }

    /**
     * Deletes rows matching lastMsgTarget when pin is given, and otherwise rows matching groupId.
     * With neither, nothing is deleted and false is returned. No account filter is applied.
     */
    public static boolean clearLastMsgListWithPin(String pin, String gid) {//联系人消息指定列表
        boolean ret = false;
        try {
            WhereBuilder where = null;
            if (!TextUtils.isEmpty(pin)) {
                where = WhereBuilder.b("lastMsgTarget", "=", pin);
            } else if (!TextUtils.isEmpty(gid)) {
                where = WhereBuilder.b("groupId", "=", gid);
            } else {
                return ret;
            }
            db().delete(TbLastMessage.class, where);
            ret = true;
        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * Stores one traffic figure per timestamp, overwriting an existing value rather than adding to
     * it. A traffic value of 0 is ignored.
     */
    public static void putTrafficInfo(long timestamp, long traffic) {

        if (0 == traffic)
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
                    TbTraffic trafficInfo1 = new TbTraffic();
                    trafficInfo1.traffic = traffic;
                    trafficInfo1.timeStamp = timestamp;
                    db().save(trafficInfo1);
                }
            } catch (Exception e) {

            }
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }

    }

    /**
     * Deletes all messages and chat infos of pin, then blanks each non-draft conversation returned
     * by getLastMsgList(0) and writes it back. That list is read for owner() with filter 0, so
     * conversations with another filter value or marked as workmate keep their preview. Returns
     * true only when the delete and every update succeeded.
     */
    public static boolean resetChatMessages(String pin) {
        boolean result = true;

        result = deleteChatMessages(pin);

        ArrayList<TbLastMessage> allLastMessageList = getLastMsgList(0);
        if (allLastMessageList != null) {
            for (TbLastMessage lastMessage : allLastMessageList) {
                if (lastMessage.isDraft) {
                    continue;
                }

                lastMessage.isSent = false;
                lastMessage.lastMsgContent = null;
                lastMessage.lastMsgTime = null;
                lastMessage.unreadMsgCount = 0;
                lastMessage.state = 3;
                result &= updateLastMessage(lastMessage);
            }
        }
        return result;
    }

    /**
     * One where builder serves both tables, so TbChatInfo rows are matched by their own mypin
     * column.
     */
    public static boolean deleteChatMessages(String mypin) {
        boolean ret = false;
        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin);
            db().delete(TbChatMessages.class, where);

            db().delete(TbChatInfo.class, where);
            ret = true;
        } catch (Exception e) {


        }
        return ret;
    }
    /**
     * Deletes one message and its chat info by mypin and msgid. Returns true unless a delete
     * throws.
     */
    public static boolean deleteChatMessages(String mypin, String msgid) {
        boolean ret = false;
        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and("msgid","=", msgid);
            db().delete(TbChatMessages.class, where);
            db().delete(TbChatInfo.class, where);
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }
    /**
     * Deletes a whole conversation and its chat infos, matched on app_pin.
     */
    public static boolean deleteChatMessagesByCustomerId(String mypin,String customerId){
        boolean ret = false;
        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and("app_pin","=", customerId);
            db().delete(TbChatMessages.class, where);
            db().delete(TbChatInfo.class, where);
            ret = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Deletes the rows whose msgid is in the escaped list. Chat info rows are left in place,
     * unlike the single-msgid overload.
     */
    public static boolean deleteChatMessages(String mypin, ArrayList<String> msgids) {


        boolean ret = false;
        try {
            String del_msgids = CoreCommonUtils.makeToArrayString(escapeSqlList(msgids), ",", "(", ")");
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("DELETE FROM %s WHERE mypin = '%s' AND msgid IN %s", tableName, escapeSql(mypin), del_msgids);
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Upsert by mypin and msgid: on a match, the stored id is copied into msg so update writes
     * over that row. The chat info takes msg.mypin, not the mypin argument.
     */
    public static boolean updateChatMessage(String mypin, TbChatMessages msg) {
        boolean ret = false;
        WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and("msgid",
                "=", msg.msgid);
        try {
            TbChatMessages entity = db().findFirst(Selector.from(TbChatMessages.class).where(where));

            if (entity != null) {

                msg.id = entity.id;
                db().update(msg);
            } else {
                db().save(msg);
            }

            if (msg.chatinfo != null) {
                msg.chatinfo.mypin = msg.mypin;
                msg.chatinfo.app_pin = msg.app_pin;
                msg.chatinfo.msgId = msg.msgid;
                msg.chatinfo.datetime = msg.datetime;
                saveChatInfo(msg.chatinfo);
            }
            ret = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Stores the audio playback status and also forces the row to state 0.
     */
    public static boolean updateChatMessageAudioState(String msgid, int audioStatu) {
        boolean ret = false;

        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("UPDATE %s SET state = %d,audioStatu = %d WHERE msgid = '%s'", tableName, 0, audioStatu, escapeSql(msgid));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception e) {
            e.toString();
        }
        return ret;

    }


    /**
     * Stores the local file path on the rows with this msgid. Returns false only on an exception.
     */
    public static boolean updateChatMessageLocalFilePathByMsdId(String msgid, String localFilePath) {
        boolean ret = false;
        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql;
            sql = String.format("UPDATE %s SET localFilePath = '%s' WHERE msgid = '%s'", tableName, escapeSql(localFilePath), escapeSql(msgid));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception e) {

        }
        return ret;
    }




    /**
     * Returns the whole conversation, oldest first, and attaches chat info to each row with one
     * extra query per message. Returns null on error.
     */
    public static List<TbChatMessages> getChatMessages(String mypin, String session_key) {

        List<TbChatMessages> list = null;

        try {

            String sql = String.format("mypin = '%s' and app_pin='%s' order by datetime,mid", escapeSql(mypin), escapeSql(session_key));
            list = db().findAll(Selector.from(TbChatMessages.class).expr(sql));
            if (list != null && !list.isEmpty()) {
                for (TbChatMessages msg : list) {
                    msg.chatinfo = getChatInfoByMsgId(msg.msgid);
                }
            }
        } catch (Exception e) {
            e.toString();
        }

        return list;
    }

    /**
     * Pages through history ten rows at a time, newest first. With ts > 0 it returns rows at or
     * before ts, excluding msgId itself; otherwise it returns the latest ten by datetime. Example:
     * ts 1000 with msgId m returns up to ten rows with ts ≤ 1000 other than m.
     */
    public static List<TbChatMessages> getChatMessages2(String mypin, String uid, long ts, String msgId) {

        List<TbChatMessages> list = null;

        try {
            String sql;
            if (ts > 0) {
                sql = String.format("mypin = '%s' and app_pin='%s' and ts <= %d and msgid <> '%s' order by ts desc,mid desc", escapeSql(mypin), escapeSql(uid), ts, escapeSql(msgId));
            } else {
                sql = String.format("mypin = '%s' and app_pin='%s' order by datetime desc,mid desc", escapeSql(mypin), escapeSql(uid));
            }
            list = db().findAll(Selector.from(TbChatMessages.class).expr(sql).limit(10));
            if (list != null && !list.isEmpty()) {
                for (TbChatMessages msg : list) {
                    msg.chatinfo = getChatInfoByMsgId(msg.msgid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
        }

        return list;

    }


    /**
     * Finds the highest server mid of one conversation for owner(), ignoring 1000000000 and
     * anything at or above LOCAL_CREATE_MSG_ID. SQLite takes the bare datetime column from the row
     * that holds the max. The aggregate returns one row even when nothing matches, with max(mid)
     * as NULL, so getCount() > 0 does not by itself mean a mid was found. getInt narrows the value
     * to int.
     */
    public static RoamItem getMaxMid(String uid) {//形参指app_pin
        RoamItem item = new RoamItem();
        try {
            String tabName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("select max(mid),datetime from %s where mypin = '%s' and app_pin = '%s' and mid <> %d and mid < %d",
                    tabName,
                    escapeSql(owner()),
                    escapeSql(uid),
                    1000000000L,
                    TcpConstant.LOCAL_CREATE_MSG_ID);

            Cursor cursor = db().execQuery(sql);

            try {
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToNext();
                        item.maxMid = cursor.getInt(0);
                        item.datetime = cursor.getString(1);
                    }
                }
            } finally {
                DbUtils.closeQuietly(cursor);
            }
        } catch (Exception e) {
        }

        return item;
    }


    /**
     * Same aggregate over unread (1) and server-received (5) rows; it also reads app from the row
     * holding the max.
     */
    public static RoamItem getMaxUnReadMid(String uid) {
        RoamItem item = new RoamItem();
        try {
            String tabName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("select max(mid),app,datetime from %s where mypin = '%s' and app_pin = '%s' and (state = 1 or state = 5)"
                    , tabName, escapeSql(owner()), escapeSql(uid));

            Cursor cursor = db().execQuery(sql);
            try {
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToNext();
                        item.maxMid = cursor.getInt(0);
                        item.app = cursor.getString(1);
                        item.datetime = cursor.getString(2);
                    }
                }
            } finally {
                DbUtils.closeQuietly(cursor);
            }
        } catch (Exception e) {

        }

        return item;
    }

    /**
     * @param msgid
     * @param status
     * @return
     */
    public static boolean updateChatMessageFileUploadStatus(String msgid, String status) {
        // Stores the upload status text on the rows with this msgid.
        boolean ret = false;

        try {
            String tabName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("UPDATE %s SET fileStatus = '%s' WHERE msgid = '%s'", tabName, escapeSql(status), escapeSql(msgid));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception e) {
            e.toString();
        }

        return ret;
    }

    /**
     * Counts every row that matches the getChatMessages2 filter, without its limit of ten.
     */
    public static long countForBeforeChatMessages(String mypin, String uid, long ts, String msgId) {

        long count = 0;
        try {

            String sql;
            if (ts > 0) {
                sql = String.format("mypin = '%s' and app_pin='%s' and ts <= %d and msgid <> '%s' order by ts desc,mid desc", escapeSql(mypin), escapeSql(uid), ts, escapeSql(msgId));
            } else {
                sql = String.format("mypin = '%s' and app_pin='%s' order by datetime desc,mid desc", escapeSql(mypin), escapeSql(uid));
            }
            count = db().count(Selector.from(TbChatMessages.class).expr(sql));

        } catch (Exception e) {
            e.toString();
        }

        return count;

    }

    /**
     * Lists the unread mids of one conversation, oldest first, from the chat_message table, which
     * is named directly in the SQL. Returns null when there are none or the query fails.
     */
    public static List<TSeKeyReadNotify> getChatMsgMidForReadNotify(String mypin, String uid) {
        List<TSeKeyReadNotify> list = null;
        try {

            String sql = String.format("select state,mid from chat_message where mypin = '%s' and app_pin='%s' and (state=%d) order by datetime,mid", escapeSql(mypin), escapeSql(uid), 1, 1000000000L);

            Cursor cursor = db().execQuery(sql);
            try {
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        list = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            TSeKeyReadNotify entity = new TSeKeyReadNotify();

                            entity.state = cursor.getInt(cursor.getColumnIndex("state"));
                            entity.mid = cursor.getInt(cursor.getColumnIndex("mid"));

                            list.add(entity);
                        }

                    }
                }
            } finally {
                DbUtils.closeQuietly(cursor);
            }
        } catch (Exception e) {
            e.toString();
        }
        return list;
    }

    /**
     * Rows of the conversation in state 1 or 10 take the given state.
     */
    public static boolean updateChatMessageStateByFrom(String mypin, String session_key, int state) {
        boolean ret = false;
        try {
            String tabName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format(
                    "UPDATE %s SET state = %d WHERE mypin='%s' and (state=1 or state=10) and app_pin='%s'",
                    tabName,
                    state,
                    escapeSql(mypin),
                    escapeSql(session_key));

            db().execNonQuery(sql);
            ret = true;
        } catch (Exception e) {
            e.toString();
        }
        return ret;
    }

    /**
     * Row holder for getChatMsgMidForReadNotify, which fills only mid and state.
     */
    public static class TSeKeyReadNotify {
        public String name;
        public int mid;
        public int state;
    }

    /**
     * Queries up to limit rows of one conversation, optionally at or before dt. The ordering and
     * the limit are appended to the where builder as raw expressions, so they follow the
     * conditions in the generated text.
     */
    public static List<TbChatMessages> getChatMsgBEDateTime(String app_pin, String dt, int limit) {
        List<TbChatMessages> msgList = null;
        WhereBuilder where = WhereBuilder.b("mypin", "=", owner()).and("app_pin", "=", app_pin);
        if (!TextUtils.isEmpty(dt)) {
            where.and("datetime", "<=", dt);
        }
        where.expr("order by datetime, mid desc");
        where.expr("limit " + limit);
        try {
            msgList = db().findAll(Selector.from(TbChatMessages.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msgList;
    }

    /**
     * 查询某人的所有消息通知
     *
     * @param pin 个人标识
     * @return
     */
    public static List<TbNotice> queryAllNotice(String pin) {
        // Returns all notices for pin in stored order, or null on failure.
        List<TbNotice> noticeList = null;
        try {
            noticeList = db().findAll(Selector.from(TbNotice.class).where("pin", "=", pin));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return noticeList;
    }

    /**
     * 查询某人某种类型的所有消息通知
     *
     * @param pin  个人标识
     * @param type 业务类型
     * @return
     */
    public static List<TbNotice> queryAllNoticeByType(String pin, int type) {
        // Ordered by createTime according to the flag passed to orderBy. A failure returns null
        // without logging.
        List<TbNotice> notices = null;
        try {
            notices = db().findAll(Selector.from(TbNotice.class).where("type", "=", type).and("pin", "=", pin).orderBy("createTime", true));
        } catch (DbException e) {

        }
        return notices;
    }

    /**
     * 更新某人的所有消息通知的状态
     *
     * @param pin   个人标识
     * @param state 状态
     */
    public static void updateAllNoticeState(String pin, int state) {
        // Uses the literal table name notice and sets state on every notice of pin.
        String tableName = "notice";
        String whereColumn = "pin";
        String stateColumn = "state";
        String sql = String.format("UPDATE %s SET %s=%d WHERE %s='%s'", tableName, stateColumn, state, whereColumn, escapeSql(pin));
        try {
            db().execNonQuery(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新某一条消息通知的状态
     *
     * @param pin       个人标识
     * @param sender    发件人标识
     * @param messageId 消息id
     * @param state     状态
     */
    public static void updateNoticeState(String pin, String sender, long messageId, int state) {
        // Updates every notice from sender to pin whose messageId is at or below the given one,
        // not only the exact message. The messageId is written inside quotes.
        String tableName = "notice";
        String whereColumn = "pin";
        String senderColumn = "sender";
        String messageIdColumn = "messageId";
        String stateColumn = "state";
        String sql = String.format("UPDATE %s SET %s=%d WHERE %s='%s' AND %s='%s' AND %s<='%s'", tableName, stateColumn, state, whereColumn, escapeSql(pin), senderColumn, escapeSql(sender), messageIdColumn, messageId);
        try {
            db().execNonQuery(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks as read every row of the conversation for owner() with a mid strictly below mid,
     * whatever its current state.
     */
    public static boolean updateReadChatMessageState(String from, long mid) {

        boolean ret = false;

        try {
            String tableName = TableUtils.getTableName(TbChatMessages.class);
            String sql = String.format("UPDATE %s SET state = %d WHERE mid < %d AND mypin = '%s' AND app_pin = '%s'",
                    tableName,
                    0,
                    mid,
                    escapeSql(owner()),
                    escapeSql(from));
            db().execNonQuery(sql);
            ret = true;
        } catch (Exception e) {
            e.toString();
        }
        return ret;
    }

    /**
     * 更新某一条消息通知信息
     *
     * @param notice 更新对象
     */
    public static void updateNotice(TbNotice notice) {
        // Writes the whole notice back through update. Failures are printed.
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

    public static void deleteAllNoticeByType(String pin, int type) {
        try {
            db().delete(TbNotice.class, WhereBuilder.b("pin", "=", pin).and("type", "=", type));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void saveNotice(TbNotice notice) {
        try {
            db().saveOrUpdate(notice);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds a notice by messageId, receiver pin and sender. Returns null when there is none.
     */
    public static TbNotice findNotice(String sender, long messageId, String receiver) {
        TbNotice notice = null;
        try {
            notice = db().findFirst(Selector.from(TbNotice.class).where("messageId", "=", messageId).and("pin", "=", receiver).and("sender", "=", sender));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return notice;
    }

    /**
     * Copies the id of the stored row with the same userId onto the argument, so saveOrUpdate
     * writes over that row instead of adding another row for the user.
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

    /**
     * Changes only status on the stored row, or creates a row holding userId and status.
     */
    public static void saveAccountInfo(String userId, int status) {
        TbAccountInfo savedAccountInfo = queryAccountInfo(userId);
        if (savedAccountInfo != null) {
            savedAccountInfo.status = status;
        } else {
            savedAccountInfo = new TbAccountInfo();
            savedAccountInfo.userId = userId;
            savedAccountInfo.status = status;
        }
        try {
            db().saveOrUpdate(savedAccountInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is matched against userId.
     */
    public static TbAccountInfo queryAccountInfo(String pin) {
        TbAccountInfo accountInfo = null;
        try {
            accountInfo = db().findFirst(Selector.from(TbAccountInfo.class).where("userId", "=", pin));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return accountInfo;
    }

    /**
     * 得到最新的一条消息
     *
     * @param mypin
     * @param from
     * @return
     */
    public static TbChatMessages getLastChatMessage(String mypin, String from) {
        // Returns the newest row of one conversation by datetime, then mid, with its chat info
        // attached.
        TbChatMessages entity = null;
        String sql = String.format("mypin = '%s' and app_pin='%s' order by datetime desc,mid desc", escapeSql(mypin), escapeSql(from));
        try {
            entity = db().findFirst(Selector.from(TbChatMessages.class).expr(sql));
            if (entity != null) {
                entity.chatinfo = getChatInfoByMsgId(entity.msgid);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * 更新客户信息
     *
     * @param info
     */
    public static void updateCustomerInfo(Info info) {
        // Merges info into the cached customer, or into a new one, then upserts the database row
        // keyed by owner() and apppin, copying the stored id on a match. The cache is refreshed
        // even when the database write failed.
        TbCustomer customer = GlobalUtils.cacheMgr().getMyCustomer(info.app_pin);
        if (customer == null) {
            customer = new TbCustomer();
            customer.fillInfo(info);
        } else {
            customer.fillInfo(info);
        }

        try {
            WhereBuilder where = WhereBuilder.b("mypin", "=", owner()).and("apppin", "=", info.app_pin);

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

        GlobalUtils.cacheMgr().putMyCustomer(customer);
    }

    /**
     * 保存客户信息
     *
     * @param customer
     */
    public static void saveCustomer(TbCustomer customer) {
        // Inserts without a duplicate check. The cache is updated only after a successful save.
        try {
            db().save(customer);
            GlobalUtils.cacheMgr().putMyCustomer(customer);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询某个客户信息
     *
     * @param pin
     * @return
     */
    public static TbCustomer getCustomer(String pin) {
        // Looks up one customer of owner() by apppin. Returns null when absent or on error.
        TbCustomer entity = null;
        WhereBuilder where = WhereBuilder.b("mypin", "=", owner()).and("apppin", "=", pin);
        try {
            entity = db().findFirst(Selector.from(TbCustomer.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * @return 获得所有的客户数据
     */
    public static List<TbCustomer> getCustomers() {
        // Returns every customer row of owner(), or null on error.
        List<TbCustomer> entitys = null;
        WhereBuilder where = WhereBuilder.b("mypin", "=", owner());
        try {
            entitys = db().findAll(Selector.from(TbCustomer.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entitys;
    }

    /**
     * 将所有正在发送的消息改为发送失败
     * <p>
     * param mypin
     */
    public static void updateUnreadMsgToFaile(String mypin) {
        // Moves the account's sending (4) rows to failed (2). The table is created first, so the
        // UPDATE has a table to run on.
        String tabName = TableUtils.getTableName(TbChatMessages.class);
        String sql = String.format("UPDATE %s SET state = %d WHERE mypin = '%s' and state = %d", tabName, 2, escapeSql(mypin), 4);
        try {
            db().createTableIfNotExist(TbChatMessages.class);
            db().execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    //保存群信息和群成员信息
    public static void saveOrgNew(String pin, down_org_new.Body body) {
        // Applies one organization node from the server in a single transaction. The group row
        // keeps its stored id and parent, and its old name when the new one is empty; its version
        // and newestVersion both become body.version. When child groups are sent, the stored
        // children are deleted and rebuilt, each keeping its stored version while newestVersion
        // takes the server's, and their users are replaced. Then the node's own users are
        // replaced. The finally marks the transaction successful even after an exception, so the
        // steps done before it are kept.
        if (pin != null && body != null) {
            try {
                db().beginTransaction();
                TbContactGroup savedCurrrentGroup = queryContactGroupByGroupId(pin, body.groupId);
                TbContactGroup currentGroup = new TbContactGroup();
                currentGroup.pin = pin;
                currentGroup.groupId = body.groupId;
                if (!TextUtils.isEmpty(body.groupName)) {
                    currentGroup.name = body.groupName;//有名字赋值名字
                } else if (savedCurrrentGroup != null) {
                    currentGroup.name = savedCurrrentGroup.name;
                }
                currentGroup.newestVersion = currentGroup.version = body.version;
                if (savedCurrrentGroup != null) {
                    currentGroup.id = savedCurrrentGroup.id;
                    currentGroup.parentGroupId = savedCurrrentGroup.parentGroupId;
                }
                saveContactGroup(currentGroup);
                //子群处理
                if (body.groups != null) {
                    //子群
                    List<TbContactGroup> savedChildGroups = queryContactGroupByParentGroupId(pin, body.groupId);
                    deleteContactGroupByParentGroupId(pin, body.groupId);
                    // savedChildGroups was read before the delete so the stored versions survive
                    // the rebuild. When it is null, the loop in the other branch sets no version.
                    if (savedChildGroups != null) {
                        for (down_org_new.Body group : body.groups) {
                            TbContactGroup contactGroup = new TbContactGroup();
                            contactGroup.pin = pin;
                            contactGroup.parentGroupId = body.groupId;
                            contactGroup.groupId = group.groupId;
                            contactGroup.name = group.groupName;
                            contactGroup.newestVersion = group.version;
                            // The group type maps staff to 2 and waiter to 1; any other value
                            // leaves the default.
                            if ("staff".equals(group.groupType)) {
                                contactGroup.groupType = 2;
                            } else if ("waiter".equals(group.groupType)) {
                                contactGroup.groupType = 1;
                            }
                            for (TbContactGroup savedChildGroup : savedChildGroups) {
                                if (savedChildGroup.groupId == contactGroup.groupId) {
                                    contactGroup.version = savedChildGroup.version;
                                    break;
                                }
                            }
                            saveContactGroup(contactGroup);
                            saveContactAtParentGroup(pin, group.users, group.groupId);
                        }
                    } else {
                        for (down_org_new.Body group : body.groups) {
                            TbContactGroup contactGroup = new TbContactGroup();
                            contactGroup.pin = pin;
                            contactGroup.parentGroupId = body.groupId;
                            contactGroup.groupId = group.groupId;
                            contactGroup.name = group.groupName;
                            contactGroup.newestVersion = group.version;
                            if ("staff".equals(group.groupType)) {
                                contactGroup.groupType = 2;
                            } else if ("waiter".equals(group.groupType)) {
                                contactGroup.groupType = 1;
                            }
                            saveContactGroup(contactGroup);
                            saveContactAtParentGroup(pin, group.users, group.groupId);
                        }
                    }
                }
                //联系人处理
                saveContactAtParentGroup(pin, body.users, body.groupId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db().setTransactionSuccessful();
                db().endTransaction();
            }
        }
    }

    /**
     * Removes duplicate pins in place and keeps the later occurrence. Walking from right to left,
     * each entry removes the first earlier entry with the same non-empty pin. Example: pins [a, b,
     * a] become [b, a]. Entries with an empty pin are never removed.
     */
    private static void filterUser(List<down_org_new.Body.User> groupUsers) {
        int size = CollectionUtils.size(groupUsers);
        int outer_index = size - 1;
        for (int inner = outer_index; inner >= 0; --inner) {
            down_org_new.Body.User right = groupUsers.get(inner);
            String rightPin = right.pin;
            for (int leftInner = 0; leftInner < inner; ++leftInner) {
                down_org_new.Body.User left = groupUsers.get(leftInner);
                String leftPin = left.pin;
                if (!TextUtils.isEmpty(leftPin) && leftPin.equals(rightPin)) {
                    groupUsers.remove(leftInner);
                    break;
                }
            }
        }
    }

    /**
     * @param pin         pin
     * @param groupUsers  一级子群的联系人
     * @param groupId     parentId
     */
    private static void saveContactAtParentGroup(String pin, List<down_org_new.Body.User> groupUsers, long groupId) {
        // Replaces the users stored under groupId. The stored users are read first and then
        // deleted. Each incoming user is saved with a lower-cased userId, and when a stored row
        // has the same userId, its avatar, nickname and status are carried over, so a stored
        // nickname wins over the server's. Returns early only when groupId is negative and the
        // list is empty.
        if (groupId < 0 && CollectionUtils.isListEmpty(groupUsers)) {
            return;
        }
        //一级子群所对应的联系人
        List<TbContactUser> savedContactUsers = new ArrayList<TbContactUser>();
        List<TbContactUser> users = queryContactUserByParentGroupId(pin, groupId);
        if (users != null) {
            savedContactUsers.addAll(users);
        }
        deleteContactUserByParentGroupId(pin, groupId);

        // Deduplication runs after the old rows are removed and before any new row is saved, so a
        // pin listed twice is stored once.
        filterUser(groupUsers);

        if (groupUsers != null) {
            for (down_org_new.Body.User user : groupUsers) {
                // Entries without a pin are skipped, so the rest of the sync still runs.
                if (TextUtils.isEmpty(user.pin)) {
                    continue;
                }
                TbContactUser contactUser = new TbContactUser();
                contactUser.parentGroupId = groupId;
                contactUser.mypin = pin;
                // userId is lower-cased before the comparison below, so a stored row is matched
                // only through its stored lower-case userId.
                contactUser.userId = user.pin.toLowerCase();
                contactUser.nickname = user.nickname;
                for (TbContactUser savedContactUser : savedContactUsers) {
                    if (savedContactUser.userId.equals(contactUser.userId)) {
                        contactUser.avatar = savedContactUser.avatar;
                        contactUser.nickname = savedContactUser.nickname;
                        contactUser.status = savedContactUser.status;
                        break;
                    }
                }
                saveContactUser(contactUser);
            }
        }
    }


    public static void saveOrUpdateContactGroup(TbContactGroup group) {
    }

    /**
     * Calls saveOrUpdate with the group as given; saveOrgNew sets the stored id first, so existing
     * groups are written over.
     */
    public static void saveContactGroup(TbContactGroup group) {
        try {
            db().saveOrUpdate(group);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain insert. saveContactAtParentGroup deletes the old rows before calling it.
     */
    public static void saveContactUser(TbContactUser user) {
        try {
            db().save(user);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the pin column against owner() and userId against the argument.
     */
    public static TbContactUser getContactuser(String pin) {
        TbContactUser entity = null;
        try {
            entity = db().findFirst(Selector.from(TbContactUser.class).where(
                    "pin", "=", owner()).and("userId", "=", pin));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Writes only the status column of the row identified by the entity itself.
     */
    public static void updateContactState(TbContactUser contactUser) {
        try {
            db().update(contactUser, "status");//更新后面的属性
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes icon, nickname and signature on the row with this userId whose pin equals
     * contactUser.mypin.
     */
    public static void updateContactInfo(TbContactUser contactUser) {
        try {
            WhereBuilder where = WhereBuilder.b("userId", "=",
                    contactUser.userId).and("pin", "=", contactUser.mypin);
            db().update(contactUser, where, "icon", "nickname", "signature");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据groupId删除联系人分组数据
     *
     * @param groupId
     */
    public static void deleteContactGroupByGroupId(String pin, Long groupId) {
        // Deletes one group of the account. Nothing happens when either argument is null.
        if (pin != null && groupId != null) {
            WhereBuilder builder = WhereBuilder.b("pin", "=", pin);//一定带上自己的pin
            builder.and("groupId", "=", groupId);
            try {
                db().delete(TbContactGroup.class, builder);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据父groupId删除联系人数据，主要用于删除下一级的部门
     *
     * @param pin
     * @param parentGroupId
     */
    public static void deleteContactGroupByParentGroupId(String pin, Long parentGroupId) {
        // Deletes the direct children of a group for this account. saveOrgNew calls it before
        // rebuilding the children.
        if (pin != null && parentGroupId != null) {
            WhereBuilder builder = WhereBuilder.b("pin", "=", pin);
            builder.and("parentGroupId", "=", parentGroupId);
            try {
                db().delete(TbContactGroup.class, builder);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null without querying when either argument is null.
     */
    public static TbContactGroup queryContactGroupByGroupId(String pin, Long groupId) {
        TbContactGroup group = null;
        if (pin != null && groupId != null) {
            WhereBuilder builder = WhereBuilder.b("pin", "=", pin);
            builder.and("groupId", "=", groupId);
            try {
                group = db().findFirst(Selector.from(TbContactGroup.class).where(builder));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return group;
    }

    public static List<TbContactGroup> queryContactGroupByParentGroupId(String pin, Long parentGroupId) {
        List<TbContactGroup> groups = null;
        if (pin != null && parentGroupId != null) {
            WhereBuilder builder = WhereBuilder.b("pin", "=", pin);
            builder.and("parentGroupId", "=", parentGroupId);
            try {
                groups = db().findAll(Selector.from(TbContactGroup.class).where(builder));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return groups;
    }

    public static List<TbContactUser> queryContactUserByParentGroupId(String pin, Long parentGroupId) {
        List<TbContactUser> contactUsers = null;
        if (pin != null && parentGroupId != null) {
            WhereBuilder builder = WhereBuilder.b("pin", "=", pin);
            builder.and("parentGroupId", "=", parentGroupId);
            try {
                contactUsers = db().findAll(Selector.from(TbContactUser.class).where(builder));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return contactUsers;
    }

    /**
     * Leaves out the row whose userId equals pin, so the account itself is not listed among the
     * group's users.
     */
    public static List<TbContactUser> queryContactUserByParentGroupIdExceptAtPin(String pin, Long parentGroupId) {
        List<TbContactUser> contactUsers = null;
        if (pin != null && parentGroupId != null) {
            WhereBuilder builder = WhereBuilder.b("pin", "=", pin);
            builder.and("parentGroupId", "=", parentGroupId);
            builder.and("userId", "!=", pin);
            try {
                contactUsers = db().findAll(Selector.from(TbContactUser.class).where(builder));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return contactUsers;
    }

    /**
     * Deletes the users stored under a parent group for this account. Null arguments skip the
     * delete.
     */
    public static void deleteContactUserByParentGroupId(String pin, Long parentGroupId) {
        if (pin != null && parentGroupId != null) {
            WhereBuilder builder = WhereBuilder.b("pin", "=", pin);
            builder.and("parentGroupId", "=", parentGroupId);
            try {
                db().delete(TbContactUser.class, builder);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes icon, nickname and status for userId under pin.
     */
    public static void updateUser(String pin, TbContactUser user) {
        if (user != null) {
            try {
                WhereBuilder builder = WhereBuilder.b("userId", "=", user.userId);
                builder.and("pin", "=", pin);
                db().update(user, builder, "icon", "nickname", "status");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Batch write of icon, nickname and signature for the rows identified by each entity. A null
     * or empty list is skipped.
     */
    public static void updateUser(List<TbContactUser> userList) {
        if (userList != null && userList.size() > 0) {
            try {
                db().updateAll(userList, "icon", "nickname", "signature");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Looks up by a pid equal to product.id. On a match, product.id is replaced by the stored
     * row's id before update; otherwise the product is inserted as given.
     */
    public static boolean updateProduct(TbProduct product) {
        boolean ret = false;
        WhereBuilder where = WhereBuilder.b("pid", "=", product.id);

        try {
            TbProduct entity = db().findFirst(Selector.from(
                    TbProduct.class).where(where));
            if (entity == null) {
                db().save(product);
            } else {
                product.id = entity.id;
                db().update(product);
            }

            ret = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Looks up one product by pid. Returns null when absent or on error.
     */
    public static TbProduct getProduct(long pid) {
        TbProduct entity = null;
        WhereBuilder where = WhereBuilder.b("pid", "=", pid);

        try {
            entity = db().findFirst(Selector.from(
                    TbProduct.class).where(where));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Returns the account's transfer_begin, transfer_middle and transfer_end rows with datetime
     * between startTime and endTime inclusive, compared as text.
     */
    static public List<TbChatMessages> getTransferMsg(String startTime, String endTime) {
        WhereBuilder where = WhereBuilder.b("mypin", "=", owner()).and("datetime", "<=",
                endTime).and("datetime", ">=", startTime);
        WhereBuilder where2 = WhereBuilder.b("type", "=",
                "transfer_begin").or("type", "=", "transfer_end")
                .or("type", "=", "transfer_middle");
        List<TbChatMessages> list = null;
        try {
            list = db().findAll(Selector.from(
                    TbChatMessages.class).where(where).and(where2));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return list;
    }

//----------联系人处理部分----------

    public static void put_all_black_list(final String mypin, all_black_list_result contacts) {
        // Replaces the account's type-1 blacklist with the server list in one transaction. Each
        // user with a non-empty pin is upserted and cached, and afterwards the type-1 rows whose
        // pin is not in the received list are deleted. A null or empty body deletes every type-1
        // row of the account, and a null contacts does nothing.
        if (contacts != null) {
            final WhereBuilder where = new WhereBuilder();

            try {
                db().beginTransaction();// 开始事务

                if (contacts.body != null && contacts.body.size() > 0) {

                    final ArrayList<String> arrayUids = new ArrayList<>();//存放所有uid

                    final String tabName = TableUtils.getTableName(TbBlackList.class);
                    for (all_black_list_result.User user : contacts.body) {
                        if (contacts.body != null && contacts.body.size() > 0 && user != null && !TextUtils.isEmpty(user.pin)) {

                            user.pin = user.pin;

                            arrayUids.add(user.pin);

                            try {
                                where.clear();
                                where.and("mypin", "=", mypin).and("pin", "=", user.pin).and("type", "=", 1);

                                TbBlackList entity = new TbBlackList();
                                entity.fill_by_black_user(user);
                                entity.mypin = mypin;
                                entity.type = 1;

                                // The shared builder, cleared and refilled for this user, is
                                // turned into text for getAutoID. A result of -1 means no row yet,
                                // so the entity is inserted; otherwise the stored id is reused for
                                // the update.
                                long id = getAutoID(tabName, where.toString());

                                if (-1 != id) {//已存在
                                    entity.id = id;

                                    Log.d("org_db", "put_all_black_list()---update->, TbBlackList:  " + entity);

                                    db().update(entity);
                                } else {//不存在
                                    Log.d("org_db", "put_all_black_list()---save->, TbBlackList:  " + entity);

                                    db().saveBindingId(entity);
                                }

                                GlobalUtils.cacheMgr().putBlackList(entity);


                            } catch (Exception e) {
                                Log.e("org_db", "put_all_black_list()--groups update or save-exception:  ", e);
                            }

                        }
                    }

                    //删除TbBlackList表中不存在的user
                    if (arrayUids.size() > 0) {
                        // The NOT IN list is built from the escaped pins collected above.
                        try {
                            String deleteFlag = CoreCommonUtils.makeToArrayString(escapeSqlList(arrayUids), ",", "(", ")");

                            String tableName = TableUtils.getTableName(TbBlackList.class);
                            String sql = String.format("DELETE FROM %s WHERE mypin = '%s' AND pin NOT IN %s AND type=%d", tableName, escapeSql(mypin), deleteFlag, 1);

                            db().execNonQuery(sql);

                        } catch (Exception e) {
                            Log.e("org_db", "put_all_black_list()--deleteFlag exception:  ", e);
                        }
                    }

                } else {
                    try {

                        String tableName = TableUtils.getTableName(TbBlackList.class);
                        String sql = String.format("DELETE FROM %s WHERE mypin = '%s' AND  type=%d", tableName, escapeSql(mypin), 1);
                        db().execNonQuery(sql);

                    } catch (Exception e) {
                        Log.e("org_db", "put_all_black_list()--deleteFlag exception:  ", e);
                    }
                }

                db().setTransactionSuccessful();

            } finally {
                db().endTransaction();
            }
        }
    }

    /**
     * Deletes all blacklist rows of mypin, of any type.
     */
    public static boolean delete_all_black_list(String mypin) {
        boolean ret = false;
        try {
            db().delete(TbBlackList.class, WhereBuilder.b("mypin", "=", mypin));
            ret = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns type-1 rows only, or null on failure.
     */
    public static ArrayList<TbBlackList> get_all_black_list(final String mypin) {

        Log.d("org_db", "get_all_black_list()---->,pin:  " + mypin);

        List<TbBlackList> black_list = null;

        try {

            final WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and("type", "=", 1);

            black_list = db().findAll(Selector.from(TbBlackList.class).where(where));

        } catch (Exception e) {
            Log.e("org_db", "get_all_black_list异常: ", e);
        }

        return (ArrayList<TbBlackList>) black_list;
    }

    /**
     * Returns true when no type-1 row exists, and also when an exception occurs, because attac
     * starts as true.
     */
    public static boolean is_all_black_list_null(final String mypin) {//判断数据库是否为空

        Log.d("org_db", "is_all_black_list_null()---->,pin:  " + mypin);
        boolean attac = true;


        try {

            final WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and(
                    "type", "=", 1);

            final String tabName = TableUtils.getTableName(TbBlackList.class);

            if (-1 == getAutoID(tabName, where.toString())) {
                //说明表中没有数据
                attac = true;
            } else {
                attac = false;
            }

        } catch (Exception e) {
            Log.e("org_db", "get_all_black_list异常: ", e);
        }

        return attac;
    }

    /**
     * Matches any given type. Returns null when the row is absent or on error, and errors are not
     * logged.
     */
    public static TbBlackList get_user_black_list(String mypin, String uid, int type) {
        TbBlackList entitiy = null;

        try {

            final WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and("pin", "=", uid).and("type", "=", type);

            entitiy = db().findFirst(Selector.from(TbBlackList.class).where(where));

        } catch (Exception e) {
        }

        return entitiy;
    }

    /**
     * Builds the entry from the cached customer's avatar and nickname, or uses uid as the nickname
     * when the customer is not cached. It inserts the entry only when no type-1 row for that pin
     * exists; an existing row is not updated.
     */
    public static void putUserToBlackList(String mypin, String uid) {
        TbBlackList entity = new TbBlackList();
        TbCustomer customer = GlobalUtils.cacheMgr().getMyCustomer(uid);
        if (customer != null) {
            entity.avatar = customer.avatar;
            entity.mypin = mypin;
            entity.nickname = customer.nickname;
            entity.pin = uid;
            entity.type = 1;
        } else {
            entity.mypin = mypin;
            entity.pin = uid;
            entity.nickname = uid;
            entity.type = 1;
        }
        try {

            WhereBuilder where = WhereBuilder.b("mypin", "=", mypin).and("pin",
                    "=", uid).and("type", "=", 1);
            TbBlackList tmpEntity = db().findFirst(Selector.from(
                    TbBlackList.class).where(where));

            if (tmpEntity == null) {
                db().save(entity);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null packet counts as existing, so callers treat it as a duplicate.
     */
    public static boolean isChatMsgExist(String uid, BaseMessage packet) {
        return packet == null
                ? true
                : isChatMsgExist(uid, packet.id, packet.mid);

    }

    /**
     * With no packet id and mid 0 there is nothing to match, so the method reports that the
     * message exists. A packet id is matched against msgid and takes priority; mid is used only
     * without one. Example: no id and mid 42 looks for mid = 42 in conversation uid for owner().
     */
    public static boolean isChatMsgExist(String uid, String packetId, long mid) {
        if (TextUtils.isEmpty(packetId) && mid == 0) {
            return true;
        }
        boolean isExist = false;

        WhereBuilder where = WhereBuilder.b("mypin", "=",
                DbHelper.owner()).and("app_pin", "=", uid);

        if (TextUtils.isEmpty(packetId)) {
            where.and("mid", "=", mid);
        } else {
            where.and("msgid", "=", packetId);
        }

        try {
            TbChatMessages msg = db().findFirst(Selector.from(
                    TbChatMessages.class).where(where));
            if (msg != null) {
                isExist = true;
            }
        } catch (DbException e) {
            e.printStackTrace();

        }

        return isExist;
    }

    /**
     * One result row of getUnReadMsgByMaxMid: the conversation's app_pin as sender, with its
     * highest mid.
     */
    public static class MaxMidItem {
        public long mid;
        public String sender;
    }


    /**
     * Groups the account's rows by app_pin and reads the highest mid of each, leaving out
     * 1000000000 and mids at or above LOCAL_CREATE_MSG_ID. The aggregate column is found by the
     * name SQLite gives it, max(mid). When a column is absent, the default value stays.
     */
    public static ArrayList<MaxMidItem> getUnReadMsgByMaxMid(String mypin) {
        ArrayList<MaxMidItem> list = new ArrayList<>();

        String tabName = TableUtils.getTableName(TbChatMessages.class);
        String sql = String.format("select max(mid),app_pin from %s where mypin = '%s' and mid <> %d and mid < %d group by app_pin"
                , tabName, escapeSql(mypin), 1000000000L, TcpConstant.LOCAL_CREATE_MSG_ID);

        Cursor cursor = null;
        try {
            cursor = db().execQuery(sql);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        MaxMidItem entity = new MaxMidItem();
                        int index;
                        index = cursor.getColumnIndex("app_pin");
                        if (index >= 0) {
                            entity.sender = cursor.getString(index);
                        }

                        index = cursor.getColumnIndex("max(mid)");
                        if (index >= 0) {
                            entity.mid = cursor.getLong(index);
                        }

                        list.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable e) {

            }
        }
        return list;
    }

//------ 保存所有阶段------

    public static void saveAllPhases(List<IeqAllPhases.Group> groups) {
        // Inserts phrase groups as flat rows: each group gets a header row without a phaseid, then
        // one row per phrase with its id, text and order. Example: a group with two phrases writes
        // three rows, and a group with none writes only the header. Nothing is deleted first, and
        // the finally commits even after an exception.
        if (groups != null) {
            try {
                db().beginTransaction();
                for (IeqAllPhases.Group group : groups) {
                    if (group != null) {
                        if (group.sps != null && group.sps.size() > 0) {
                            for (IeqAllPhases.Sp sp : group.sps) {
                                if (sp != null) {
                                    // The header row is written just before the first phrase,
                                    // which is found by indexOf.
                                    if (group.sps.indexOf(sp) == 0) {
                                        TbPhase phase = new TbPhase();
                                        phase.mypin = owner();
                                        phase.groupid = group.groupid;
                                        phase.group_name = group.groupName;
                                        phase.group_is_expand = group.isExpandGroup;
                                        db().save(phase);
                                    }
                                    TbPhase phase = new TbPhase();
                                    phase.mypin = owner();
                                    phase.groupid = group.groupid;
                                    phase.group_name = group.groupName;
                                    phase.group_is_expand = group.isExpandGroup;
                                    phase.phaseid = sp.phaseid;
                                    phase.phase_name = sp.content;
                                    phase.phase_order = sp.order;
                                    db().save(phase);
                                }
                            }
                        } else {
                            TbPhase phase = new TbPhase();
                            phase.mypin = owner();
                            phase.groupid = group.groupid;
                            phase.group_name = group.groupName;
                            phase.group_is_expand = group.isExpandGroup;
                            db().save(phase);
                        }
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            } finally {
                db().setTransactionSuccessful();
                db().endTransaction();
            }
        }
    }

    /**
     * Upsert by groupid and phaseid, not limited to one account. mypin defaults to owner() when
     * empty.
     */
    public static void saveAPhaseGroup(TbPhase phase) {
        if (phase != null) {
            if (TextUtils.isEmpty(phase.mypin)) {
                phase.mypin = owner();
            }
            try {
                TbPhase entity = (TbPhase) db()
                        .findFirst(Selector.from(TbPhase.class).where("groupid", "=", phase.groupid)
                                .and("phaseid", "=", phase.phaseid));
                if (entity == null) {
                    db().save(phase);
                } else {
                    phase.id = entity.id;
                    db().update(phase);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renames the group on all of its rows, since every phrase row repeats group_name. groupid is
     * written inside quotes.
     */
    public static void updateAPhaseGroup(int groupid, String group_name) {
        String tableName = TableUtils.getTableName(TbPhase.class);
        String sql = String.format("UPDATE %s SET group_name = '%s' WHERE mypin = '%s' AND groupid = '%s' ", tableName, escapeSql(group_name), escapeSql(owner()), groupid);
        try {
            db().execNonQuery(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result includes the header row, which has no phrase name.
     */
    public static List<TbPhase> queryAGroupPhases(int groupid) {
        List<TbPhase> phases = null;
        try {
            phases = db().findAll(Selector.from(TbPhase.class)
                    .where("mypin", "=", owner()).and("groupid", "=", groupid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return phases;
    }

    /**
     * Rebuilds nested groups from rows ordered by groupid. A new group starts whenever groupid
     * changes, and rows with an empty phase_name (headers) add no phrase. Example: rows (1,
     * header), (1, "hi"), (2, header) give group 1 with one phrase and group 2 with none. Returns
     * null on failure, and otherwise a list that may be empty.
     */
    public static ArrayList<IeqAllPhases.Group> queryAllPhases() {
        ArrayList<IeqAllPhases.Group> groups = null;
        try {
            List<TbPhase> phases = db().findAll(Selector.from(TbPhase.class)
                    .where("mypin", "=", owner()).orderBy("groupid"));
            groups = new ArrayList<IeqAllPhases.Group>();
            if (CollectionUtils.isListNotEmpty(phases)) {
                IeqAllPhases.Group group = null;
                int lastGroupid = -1;
                for (TbPhase phase : phases) {
                    if (phase != null) {
                        if (phase.groupid != lastGroupid) {
                            group = new IeqAllPhases.Group();
                            group.groupid = phase.groupid;
                            group.groupName = phase.group_name;
                            group.isExpandGroup = phase.group_is_expand;
                            group.sps = new ArrayList<>();
                            lastGroupid = phase.groupid;
                            groups.add(group);
                        }
                        if (group != null && !TextUtils.isEmpty(phase.phase_name)) {
                            IeqAllPhases.Sp sp = new IeqAllPhases.Sp();
                            sp.phaseid = phase.phaseid;
                            sp.content = phase.phase_name;
                            sp.order = phase.phase_order;
                            group.sps.add(sp);
                        }
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
            groups = null;
        }
        return groups;
    }

    /**
     * Returns one entity per stored row, not per group, since no DISTINCT is used; a group with
     * three rows yields three entries.
     */
    public static List<TbPhase> queryPhaseGroups() {
        List<TbPhase> groups = new ArrayList<TbPhase>();

        String tabName = TableUtils.getTableName(TbPhase.class);
        String sql = String.format("select groupid,group_name from %s where mypin = '%s' order by groupid "
                , tabName, escapeSql(owner()));

        Cursor cursor = null;
        try {
            cursor = db().execQuery(sql);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        TbPhase entity = new TbPhase();
                        entity.mypin = owner();
                        int index;
                        index = cursor.getColumnIndex("groupid");
                        if (index >= 0) {
                            entity.groupid = cursor.getInt(index);
                        }
                        index = cursor.getColumnIndex("group_name");
                        if (index >= 0) {
                            entity.group_name = cursor.getString(index);
                        }
                        groups.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable e) {

            }
        }
        return groups;
    }

    /**
     * Deletes a group's header row and all its phrases for owner().
     */
    public static void deleteAPhaseGroup(int groupid) {
        try {
            db().delete(TbPhase.class, WhereBuilder.b("mypin", "=", owner()).and("groupid", "=", groupid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every phrase row of owner().
     */
    public static void deleteAllPhases() {
        try {
            db().delete(TbPhase.class, WhereBuilder.b("mypin", "=", owner()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the id and mypin of the stored phrase with the same groupid and phaseid, so
     * saveOrUpdate writes over it.
     */
    public static void saveOrUpdateAPhase(TbPhase phase) {
        if (phase != null) {
            if (TextUtils.isEmpty(phase.mypin)) {
                phase.mypin = owner();
            }
            TbPhase savedPhase = queryAPhase(phase.groupid, phase.phaseid);
            if (savedPhase != null) {
                phase.id = savedPhase.id;
                phase.mypin = savedPhase.mypin;
            }
            try {
                db().saveOrUpdate(phase);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores 1 or 0 as quoted text, with groupid also quoted.
     */
    public static void updateAGroupIsExpand(int groupid, boolean isExpand) {
        String tableName = TableUtils.getTableName(TbPhase.class);
        String sql = String.format("UPDATE %s SET group_is_expand = '%s' WHERE mypin = '%s' AND groupid = '%s'", tableName, isExpand ? 1 : 0, escapeSql(owner()), groupid);
        try {
            db().execNonQuery(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the text of one phrase, matched by group and phase id for owner().
     */
    public static void updateAPhase(int groupid, int phaseid, String content) {
        String tableName = TableUtils.getTableName(TbPhase.class);
        String sql = String.format("UPDATE %s SET phase_name = '%s' WHERE mypin = '%s' AND groupid = '%s' AND phaseid = '%s' ", tableName, escapeSql(content), escapeSql(owner()), groupid, phaseid);
        try {
            db().execNonQuery(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one phrase of owner(), or null.
     */
    public static TbPhase queryAPhase(int groupid, int phaseid) {
        TbPhase phase = null;
        try {
            phase = db().findFirst(Selector.from(TbPhase.class)
                    .where("mypin", "=", owner()).and("groupid", "=", groupid)
                    .and("phaseid", "=", phaseid));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return phase;
    }

    public static void deleteAPhase(int groupid, int phaseid) {
        try {
            db().delete(TbPhase.class, WhereBuilder.b("mypin", "=", owner()).and("groupid", "=", groupid).and("phaseid", "=", phaseid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the plugins of pin ordered by localSort, or null on error.
     */
    public static List<TbPlugin> queryPlugins(String pin) {
        List<TbPlugin> plugins = null;
        try {
            plugins = db().findAll(Selector.from(TbPlugin.class)
                    .where("pin", "=", pin).orderBy("localSort"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return plugins;
    }

    public static List<TbPlugin> queryWorkDataPlugins(String pin, int category_id) {
        List<TbPlugin> plugins = null;
        try {
            plugins = db().findAll(Selector.from(TbPlugin.class)
                    .where("pin", "=", pin).and("categoryId", "=", category_id).orderBy("localSort"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return plugins;
    }

    /**
     * Category 6 is left out.
     */
    public static List<TbPlugin> queryPluginsByPositionId(String pin, int position_id) {
        List<TbPlugin> plugins = null;
        try {
            plugins = db().findAll(Selector.from(TbPlugin.class)
                    .where("pin", "=", pin).and("categoryId", "<>", 6).and("positionId", "=", position_id).orderBy("localSort"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return plugins;
    }

    /**
     * Counts the matching plugins rather than returning them. Returns 0 when MyInfo.mMy is null or
     * the query fails. isLoad is compared as 1 or 0.
     */
    public static int queryPluginsByPositionId(int position_id, boolean isLoad) {
        List<TbPlugin> plugins;
        int siz = 0;
        try {
            if (MyInfo.mMy != null) {
                String pin = owner();
                plugins = db().findAll(Selector.from(TbPlugin.class)
                        .where("pin", "=", pin).and("categoryId", "<>", 6)
                        .and("positionId", "=", position_id)
                        .and("isLoad", "=", isLoad ? 1 : 0)
                        .orderBy("localSort"));
                if (plugins != null) {
                    siz = plugins.size();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return siz;
    }

    /**
     * Ordered by localSort, then sort.
     */
    public static List<TbPlugin> queryLoadedPluginsByPosition(String pin, int positionId) {
        List<TbPlugin> plugins = null;
        try {
            plugins = db().findAll(Selector.from(TbPlugin.class)
                    .where("pin", "=", pin).and("isLoad", "=", 1)
                    .and("positionId", "=", positionId).orderBy("localSort,sort"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plugins;
    }

    /**
     * Merges the server plugin list into the stored one inside a transaction, then replaces the
     * stored set for pin. A matched plugin takes the server fields but keeps its stored isLoad and
     * localSort unless isNeedChangeIsLoad or isNeedChangeLocalSort is set, and the kept values are
     * also written back into the IepPlugin. A new plugin gets localSort = sort + j, where j is the
     * number of stored plugins scanned. Example: four stored, and a new plugin with sort 10 gets
     * 14. Stored plugins absent from the server list are dropped by deleteAll.
     */
    public static void savePluginsWithDeleteOld(String pin, ArrayList<Object> plugins) {
        if (plugins != null && pin != null) {
            try {
                List<TbPlugin> pendingPlugins;
                db().beginTransaction();
                List<TbPlugin> savedPlugins = db().findAll(Selector.from(TbPlugin.class).where("pin", "=", pin));
                pendingPlugins = new ArrayList<>();
                for (Object object : plugins) {
                    if (object instanceof IepPlugin) {
                        IepPlugin plugin = (IepPlugin) object;
                        boolean hasThisPlugin = false;
                        int j = 0;
                        if (savedPlugins != null) {
                            for (TbPlugin savedPlugin : savedPlugins) {
                                ++j;
                                if (plugin.id == savedPlugin.pluginId) {
                                    hasThisPlugin = true;
                                    savedPlugin.categoryId = plugin.categoryId;
                                    savedPlugin.configArgs = plugin.configArgs;
                                    savedPlugin.description = plugin.description;
                                    savedPlugin.icon = plugin.icon;
                                    savedPlugin.name = plugin.name;
                                    savedPlugin.requestUrl = plugin.requestUrl;
                                    if (plugin.isNeedChangeIsLoad) {
                                        savedPlugin.isLoad = plugin.isLoad;
                                    } else {
                                        plugin.isLoad = savedPlugin.isLoad;
                                    }
                                    if (plugin.isNeedChangeLocalSort) {
                                        savedPlugin.localSort = plugin.localSort;
                                    } else {
                                        plugin.localSort = savedPlugin.localSort;
                                    }
                                    savedPlugin.positionId = plugin.positionId;
                                    savedPlugin.sort = plugin.sort;
                                    savedPlugin.startArgs = plugin.startArgs;
                                    pendingPlugins.add(savedPlugin);
                                    break;
                                }
                            }
                        }
                        if (!hasThisPlugin) {
                            TbPlugin newPlugin = new TbPlugin();
                            newPlugin.pin = pin;
                            newPlugin.pluginId = plugin.id;
                            newPlugin.categoryId = plugin.categoryId;
                            newPlugin.configArgs = plugin.configArgs;
                            newPlugin.description = plugin.description;
                            newPlugin.icon = plugin.icon;
                            newPlugin.name = plugin.name;
                            newPlugin.isLoad = plugin.isLoad;
                            newPlugin.positionId = plugin.positionId;
                            newPlugin.sort = plugin.sort;
                            newPlugin.localSort = plugin.sort + j;
                            newPlugin.startArgs = plugin.startArgs;
                            newPlugin.requestUrl = plugin.requestUrl;
                            pendingPlugins.add(newPlugin);
                        }
                    }
                }
                // delete old data
                db().deleteAll(savedPlugins);
                // save new data
                for (TbPlugin plugin : pendingPlugins) {
                    db().save(plugin);
                }
            } catch (DbException e) {
                e.printStackTrace();
            } finally {
                db().setTransactionSuccessful();
                db().endTransaction();
            }
        }
    }

    /**
     * Updates only the plugins already stored for pin, with the same field rules as
     * savePluginsWithDeleteOld. Server plugins that are not stored are not inserted, and nothing
     * is deleted. The inner loop has no break, so every stored row with that pluginId is updated.
     */
    public static void updatePlugs(String pin, ArrayList<Object> plugins) {
        if (plugins != null && pin != null) {
            try {
                db().beginTransaction();
                List<TbPlugin> savedPlugins = db().findAll(Selector.from(TbPlugin.class).where("pin", "=", pin));
                for (Object object : plugins) {
                    if (object instanceof IepPlugin) {
                        IepPlugin plugin = (IepPlugin) object;
                        int j = 0;
                        // search plugin in database and update
                        if (savedPlugins != null) {
                            for (TbPlugin savedPlugin : savedPlugins) {
                                ++j;
                                if (plugin.id == savedPlugin.pluginId) {
                                    savedPlugin.categoryId = plugin.categoryId;
                                    savedPlugin.configArgs = plugin.configArgs;
                                    savedPlugin.description = plugin.description;
                                    savedPlugin.icon = plugin.icon;
                                    savedPlugin.name = plugin.name;
                                    if (plugin.isNeedChangeIsLoad) {
                                        savedPlugin.isLoad = plugin.isLoad;
                                    } else {
                                        plugin.isLoad = savedPlugin.isLoad;
                                    }
                                    if (plugin.isNeedChangeLocalSort) {
                                        savedPlugin.localSort = plugin.localSort;
                                    } else {
                                        plugin.localSort = savedPlugin.localSort;
                                    }
                                    savedPlugin.positionId = plugin.positionId;
                                    savedPlugin.sort = plugin.sort;
                                    savedPlugin.startArgs = plugin.startArgs;
                                    db().saveOrUpdate(savedPlugin);
                                }
                            }
                        }
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            } finally {
                db().setTransactionSuccessful();
                db().endTransaction();
            }
        }
    }

    /**
     * Upsert by url, copying the stored id on a match.
     */
    public static void saveUrlInfo(TbUrlInfo info) {
        try {
            TbUrlInfo entity = db().findFirst(Selector.from(TbUrlInfo.class).where("url", "=", info.url));
            if (entity == null) {
                db().save(info);
            } else {
                info.id = entity.id;
                db().update(info);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the entry for url, or null.
     */
    public static TbUrlInfo getUrlInfo(String url) {
        TbUrlInfo info = null;
        try {
            info = db().findFirst(Selector.from(TbUrlInfo.class).where("url", "=", url));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Upsert by msgId, so a message keeps a single chat info row.
     */
    public static void saveChatInfo(TbChatInfo chatInfo) {
        try {

            TbChatInfo entity = db().findFirst(Selector.from(TbChatInfo.class).
                    where("msgId", "=", chatInfo.msgId));

            if (entity == null) {
                db().save(chatInfo);
            } else {
                chatInfo.id = entity.id;
                db().update(chatInfo);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the chat info for msgId, or null.
     */
    public static TbChatInfo getChatInfoByMsgId(String msgId) {
        TbChatInfo entity = null;
        try {
            entity = db().findFirst(Selector.from(TbChatInfo.class).where("msgId", "=", msgId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Loads every chat info of app_pin ordered by datetime, takes the first one and returns its
     * message with chat info attached. Returns null when there is none.
     */
    public static TbChatMessages getRecentChatInfo(String app_pin) {

        TbChatMessages entity = null;
        try {
            List<TbChatInfo> list = db().findAll(Selector.from(TbChatInfo.class).where("app_pin", "=", app_pin).orderBy("datetime", true));

            if (list != null && !list.isEmpty()) {
                TbChatInfo chatInfo = list.get(0);
                entity = getChatMessageByMsgId(chatInfo.mypin, chatInfo.msgId);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Replaces all notice types with the list inside one transaction. A null or empty list leaves
     * the table unchanged.
     */
    public static void saveNoticeType(ArrayList<TbNoticeType> typs) {
        if (typs != null && !typs.isEmpty()) {
            try {
                db().beginTransaction();
                db().deleteAll(TbNoticeType.class);
                for (TbNoticeType tbNoticeType : typs) {
                    db().save(tbNoticeType);
                }
            } catch (DbException e) {
                e.printStackTrace();
            } finally {
                db().setTransactionSuccessful();
                db().endTransaction();
            }
        }
    }

    /**
     * Does the same replacement from the map's values.
     */
    public static void saveNoticeType(HashMap<Integer, TbNoticeType> typs) {
        if (typs != null && !typs.isEmpty()) {
            try {
                db().beginTransaction();
                db().deleteAll(TbNoticeType.class);
                for (int key : typs.keySet()) {
                    TbNoticeType tbNoticeType = typs.get(key);
                    db().save(tbNoticeType);
                }
            } catch (DbException e) {
                e.printStackTrace();
            } finally {
                db().setTransactionSuccessful();
                db().endTransaction();
            }
        }
    }

    /**
     * Returns every notice type, or null on error.
     */
    public static List<TbNoticeType> getNoticeTypes() {
        List<TbNoticeType> typs = null;
        try {
            typs = db().findAll(TbNoticeType.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return typs;
    }

    // 记录用户信息
    public static void saveUserInfo(TbUserInfo userInfo) {
        // Keeps a single user-info row: the first row found is overwritten whatever its pin;
        // otherwise the argument is inserted. Errors are ignored.
        try {
            TbUserInfo tbUserInfo = db().findFirst(TbUserInfo.class);
            if (tbUserInfo == null) {
                db().save(userInfo);
            } else {
                userInfo.id = tbUserInfo.id;
                db().update(userInfo);
            }
        } catch (DbException e) {
        }
    }

    /**
     * Returns true when a user-info row with this mypin exists; the pin is escaped before it goes
     * into the where text.
     */
    public static boolean hasUserInfo(String pin) {
        int dbId = getAutoID(TbUserInfoN, String.format("mypin='%s'", escapeSql(pin)));
        return -1 != dbId;
    }

    /**
     * The statement has no WHERE clause, so aid changes on every user-info row. Exceptions from
     * execNonQuery are not caught here.
     */
    public static void updateUserInfo(String aid) {
        String sql = String.format("UPDATE %s SET aid='%s'", TbUserInfoN, escapeSql(aid));
        db().execNonQuery(sql);
    }

    /**
     * Sets status on every user-info row, again without a WHERE clause or a catch.
     */
    public static void updateUserStatus(int status) {
        String sql = String.format("UPDATE %s SET status=%d", TbUserInfoN, status);
        db().execNonQuery(sql);
    }

    /**
     * Returns the first user-info row, or null.
     */
    public static TbUserInfo getUserInfo() {
        TbUserInfo userInfo = null;
        try {
            userInfo = db().findFirst(TbUserInfo.class);
        } catch (DbException e) {
        }
        return userInfo;
    }

    /**
     * Removes every user-info row.
     */
    public static void deleteUserInfo() {
        try {
            db().deleteAll(TbUserInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除TbUserInfo中保存的jdme_token、aid
     */
    public static void removeInfoWithOutPin() {
        // The statement has no WHERE clause and no catch: it applies to every user-info row, and
        // exceptions from execNonQuery reach the caller.
        String sql = String.format("UPDATE %s SET jdme_token = NULL, aid = NULL", TbUserInfoN);
        db().execNonQuery(sql);
    }

    /**
     * 清除TbUserInfo中保存的jdme_token、pwd、aid
     */
    public static void removeInfoWithAidAndPwd() {
        // Same scope as removeInfoWithOutPin, and it also clears the stored password.
        String sql = String.format("UPDATE %s SET jdme_token = NULL, pwd = NULL, aid = NULL", TbUserInfoN);
        db().execNonQuery(sql);
    }

    /**
     * 清理 会话 聊天
     *
     * @param endDate
     */
    public static void clearDbForChatMesageTable(String endDate) {
        // Trims long conversations. Row counts per sessionKey come back largest first, and rows
        // older than endDate (compared as text) are deleted from sessions with more than 200 rows.
        // The scan stops at the first session with 200 or fewer. Example: counts 500, 250, 120 and
        // 90 select the first two sessions. The trim is not scoped by account, and an empty
        // endDate does nothing.
        if (!TextUtils.isEmpty(endDate)) {
            try {
                String sql = String.format("SELECT sessionKey,count(id) as c FROM chat_message GROUP BY sessionKey ORDER BY c desc");

                List<String> owners = new ArrayList<>();
                Cursor cursor = db().execQuery(sql);

                try {
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                String sessionKey = cursor.getString(0);
                                int count = cursor.getInt(1);
                                if (count > 200) {
                                    if (!TextUtils.isEmpty(sessionKey)) {
                                        owners.add(sessionKey);
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    LogUtils.d(e.toString());
                } finally {
                    DbUtils.closeQuietly(cursor);
                }

                if (!owners.isEmpty()) {
                    String inValues = CoreCommonUtils.makeToArrayString(escapeSqlList(owners), ",", "(", ")");
                    if (!TextUtils.isEmpty(inValues)) {
                        String sqlDel = String.format("DELETE FROM %s WHERE datetime < '%s' and sessionKey IN %s", TbChatMessagesN, escapeSql(endDate), inValues);
                        db().execNonQuery(sqlDel);
                    }
                }
            } catch (Exception e) {
                LogUtils.d(e.toString());
            }
        }

    }


    /**
     * Exports the open encrypted database to NAME in external storage and replaces any earlier
     * file there. The key is set on the connection again, the target file is attached as
     * database_seller, sqlcipher_export copies schema and data into it, and it is then detached.
     * The outcome or the exception text is shown as a Toast, so the caller needs a thread with a
     * Looper.
     */
    public static void coypDb() {
        try {
            String newPath = Environment.getExternalStorageDirectory() + "/" + NAME;
            File fnewPath = new File(newPath);

            if (fnewPath != null && fnewPath.exists()) {
                fnewPath.delete();
            }


            SQLiteDatabase result = db().getDatabase();

            result.execSQL("PRAGMA key = '" + CoreCommonUtils.getKey() + "'");
            result.execSQL("ATTACH DATABASE '" + newPath + "' AS database_seller KEY ''");
            result.rawExecSQL("SELECT sqlcipher_export('database_seller')");
            result.execSQL("DETACH DATABASE database_seller");

            Toast.makeText(App.getAppContext(), "数据库拷贝成功：\n" + newPath, Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            e.toString();
            Toast.makeText(App.getAppContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
