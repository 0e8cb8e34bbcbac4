/*
 * Wraps one SQLCipher database and maps entity classes to tables. Table.get(this, type) holds the
 * per-class metadata, including whether the table is known to exist. Writes build statements
 * through SqlInfoBuilder and run them with execNonQuery(SqlInfo), which throws DbException on
 * failure. Reads turn a Selector into SQL, bind its arguments as strings and turn each row into an
 * entity with getEntity. The batch methods wrap their loops in transactions, so a failing item
 * undoes the whole batch. close drops the metadata and the database together.
 */
package jd.cdyjy.jimcore.db;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.dblib.exception.DbException;
import jd.cdyjy.jimcore.core.dblib.sqlite.Selector;
import jd.cdyjy.jimcore.core.dblib.sqlite.SqlInfo;
import jd.cdyjy.jimcore.core.dblib.sqlite.SqlInfoBuilder;
import jd.cdyjy.jimcore.core.dblib.sqlite.WhereBuilder;
import jd.cdyjy.jimcore.core.dblib.table.Column;
import jd.cdyjy.jimcore.core.dblib.table.Id;
import jd.cdyjy.jimcore.core.dblib.table.Table;
import jd.cdyjy.jimcore.core.dblib.table.TableUtils;

/**
 * The entity database: tables made from the entity classes, save / update / delete of
 * entities, queries with Selector and WhereBuilder, raw SQL and transactions.
 * Writes create the entity's table when it does not exist yet; reads of a missing table give
 * null.
 */
public class DbUtils {
    private static final String TAG = DbUtils.class.getSimpleName();

    /**
     * Owned by this instance: close closes it.
     */
    private final SQLiteDatabase database;

    public DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    //---------- transactions ----------

    public void beginTransaction() {
        // Every beginTransaction must be followed by endTransaction, normally in a finally block.
        // Without setTransactionSuccessful in between, the work is rolled back.
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    //---------- tables ----------

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        // Once created, the table may need one more statement from TableUtils. The checked flag is
        // set afterwards, so later calls skip the sqlite_master query.
        if (!tableIsExist(entityType)) {
            execNonQuery(SqlInfoBuilder.buildCreateTableSqlInfo(this, entityType));
            String execAfterTableCreated = TableUtils.getExecAfterTableCreated(entityType);
            if (!TextUtils.isEmpty(execAfterTableCreated)) {
                execNonQuery(new SqlInfo(execAfterTableCreated));
            }
            Table.get(this, entityType).setCheckedDatabase(true);
        }
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Table table = Table.get(this, entityType);
        // A true answer is kept on the Table for this instance, so it is worked out at most once.
        if (table.isCheckedDatabase()) {
            return true;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table.tableName});
            // A false answer is not kept, so the next call asks sqlite_master again.
            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                table.setCheckedDatabase(true);
                return true;
            }
            return false;
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            closeQuietly(cursor);
        }
    }

    //---------- save ----------

    public void save(Object entity) throws DbException {
        // The insert throws DbException on failure, for example on a key conflict.
        createTableIfNotExist(entity.getClass());
        execNonQuery(SqlInfoBuilder.buildInsertSqlInfo(this, entity));
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // A throw from any save skips setTransactionSuccessful, and endTransaction then rolls back
        // every insert in the list.
        beginTransaction();
        try {
            for (Object entity : entities) {
                save(entity);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Inserts the entity and writes the row id the database gave into its key field.
     *
     * @return true when the row was inserted
     */
    public boolean saveBindingId(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        Id id = Table.get(this, entity.getClass()).id;
        beginTransaction();
        try {
            // The insert and the last_insert_rowid read share one transaction, so the row id read
            // back belongs to this insert.
            execNonQuery(SqlInfoBuilder.buildInsertSqlInfo(this, entity));
            if (id != null && id.isAutoIncrement()) {
                long rowId = getLastAutoIncrementId();
                // Returning here skips setTransactionSuccessful, so the finally block rolls the
                // insert back.
                if (rowId == -1) {
                    return false;
                }
                // Only auto-increment keys get the row id written back into the entity.
                id.setAutoIncrementId(entity, rowId);
            }
            setTransactionSuccessful();
            return true;
        } finally {
            endTransaction();
        }
    }

    /**
     * Updates the row of the entity's key, or inserts the entity when it has no key yet (or a
     * key the database does not give: then the row is replaced).
     */
    public void saveOrUpdate(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        Id id = Table.get(this, entity.getClass()).id;
        // For an auto-increment key, a value already in the entity means the row exists, so it is
        // updated. A null key means a new row, inserted through saveBindingId.
        if (id != null && id.isAutoIncrement()) {
            if (id.getColumnValue(entity) != null) {
                update(entity);
            } else {
                saveBindingId(entity);
            }
        } else {
            execNonQuery(SqlInfoBuilder.buildReplaceSqlInfo(this, entity));
        }
    }

    //---------- update ----------

    /**
     * Updates the row of the entity's key: the given columns, or all when none are given.
     */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        // Unlike save, update and delete do not create a missing table. They return silently,
        // since there are no rows to change.
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        execNonQuery(SqlInfoBuilder.buildUpdateSqlInfo(this, entity, updateColumnNames));
    }

    /**
     * Updates every row the where matches with the entity's values: the given columns, or all
     * when none are given.
     */
    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        execNonQuery(SqlInfoBuilder.buildUpdateSqlInfo(this, entity, whereBuilder, updateColumnNames));
    }

    public void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // Same rollback rule as saveAll: one failing update undoes all of them.
        beginTransaction();
        try {
            for (Object entity : entities) {
                update(entity, updateColumnNames);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    //---------- delete ----------

    public void delete(Object entity) throws DbException {
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        // The row is picked by the entity's key through SqlInfoBuilder.
        execNonQuery(SqlInfoBuilder.buildDeleteSqlInfo(this, entity));
    }

    /**
     * Deletes the rows the where matches; all rows without a where.
     */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        execNonQuery(SqlInfoBuilder.buildDeleteSqlInfo(entityType, whereBuilder));
    }

    /**
     * Same rollback rule as saveAll.
     */
    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        beginTransaction();
        try {
            for (Object entity : entities) {
                delete(entity);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        // The null where removes every row but keeps the table.
        delete(entityType, null);
    }

    //---------- find ----------

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        // A missing table gives null rather than throwing, and so does a table with no rows.
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        List<Object> args = new ArrayList<Object>();
        String sql = selector.limit(1).toSql("*", args);
        Cursor cursor = query(sql, args);
        try {
            if (cursor.moveToNext()) {
                // The cast is unchecked, so a mismatched T fails only where the caller uses the
                // result.
                return (T) getEntity(selector.getEntityType(), cursor);
            }
            return null;
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            closeQuietly(cursor);
        }
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        // A missing table gives null, while a table with no matching rows gives an empty list.
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        List<Object> args = new ArrayList<Object>();
        String sql = selector.toSql("*", args);
        Cursor cursor = query(sql, args);
        try {
            List<T> result = new ArrayList<T>();
            while (cursor.moveToNext()) {
                result.add((T) getEntity(selector.getEntityType(), cursor));
            }
            return result;
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            closeQuietly(cursor);
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /**
     * The number of rows the selector matches; 0 when the table does not exist.
     */
    public long count(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return 0;
        }
        List<Object> args = new ArrayList<Object>();
        // The selector's own conditions are kept, and only the selected columns become COUNT(*).
        String sql = selector.toSql("COUNT(*)", args);
        Cursor cursor = query(sql, args);
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : 0;
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            closeQuietly(cursor);
        }
    }

    //---------- raw SQL ----------

    /**
     * Runs a statement that returns no rows.
     *
     * @return false when it failed
     */
    public boolean execNonQuery(String sql) {
        // This form logs a failure and returns false. The SqlInfo form throws DbException, so pick
        // the form by whether the caller must stop on failure.
        try {
            database.execSQL(sql);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "execNonQuery: " + e);
            return false;
        }
    }

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        try {
            // Arguments are bound as objects and keep their types, whereas query binds them as
            // strings.
            database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgsAsArray());
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    /**
     * Runs a query; the caller closes the cursor.
     */
    public Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public void close() {
        // Drops the Table metadata kept for this instance, checked flags included, before the
        // database is closed.
        Table.remove(this);
        database.close();
    }

    /**
     * Public and static so that callers can close the cursors they get from execQuery.
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable e) {
                // nothing to do
            }
        }
    }

    private Cursor query(String sql, List<Object> args) throws DbException {
        SqlInfo sqlInfo = new SqlInfo(sql);
        sqlInfo.addBindArgs(args);
        try {
            // The arguments are bound as strings.
            return database.rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgsAsStrArray());
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    private long getLastAutoIncrementId() throws DbException {
        Cursor cursor = null;
        try {
            // last_insert_rowid gives the row id of the most recent successful insert on this
            // connection. -1 comes only when no row is returned.
            cursor = database.rawQuery("SELECT last_insert_rowid()", null);
            return cursor.moveToNext() ? cursor.getLong(0) : -1;
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * A new entity of the type, filled from the cursor's current row.
     */
    private Object getEntity(Class<?> entityType, Cursor cursor) throws Exception {
        // Needs a no-argument constructor, which may be private because setAccessible is called.
        // Without one the exception reaches the calling find method, which wraps it in
        // DbException.
        Constructor<?> constructor = entityType.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object entity = constructor.newInstance();
        Table table = Table.get(this, entityType);
        // Columns are matched to fields by name. A column with no field is skipped, and a field
        // with no column keeps its constructor value.
        for (int i = 0, n = cursor.getColumnCount(); i < n; i++) {
            String columnName = cursor.getColumnName(i);
            Id id = table.id;
            // The key column is checked before columnMap is looked up.
            if (id != null && id.getColumnName().equals(columnName)) {
                id.setValue2Entity(entity, cursor, i);
                continue;
            }
            Column column = table.columnMap.get(columnName);
            if (column != null) {
                column.setValue2Entity(entity, cursor, i);
            }
        }
        return entity;
    }
}
