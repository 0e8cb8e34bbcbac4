/*
 * Turns entity objects into SQL text and Android content-provider data. Field values are read
 * through SqlInfoBuilder.entity2KeyValueList, and converterColumnVal renders each non-null value
 * as a SQL literal. The UPDATE, INSERT and REPLACE builders then join those literals into complete
 * statements. The batch and single-statement helpers wrap such SQL as the selection of a delete
 * operation aimed at CPCoreDatabase.CONTENT_URI_RAW, so the statement text itself travels to the
 * provider. Null field values are left out everywhere, no bind arguments are used, and quoting
 * relies on escape.
 */
package jd.cdyjy.jimcore.core.dblib.sqlite;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import jd.cdyjy.jimcore.core.dblib.cp.CPCoreDatabase;
import jd.cdyjy.jimcore.core.dblib.exception.DbException;
import jd.cdyjy.jimcore.core.dblib.table.Id;
import jd.cdyjy.jimcore.core.dblib.table.KeyValue;
import jd.cdyjy.jimcore.core.dblib.table.Table;
import jd.cdyjy.jimcore.core.dblib.table.TableUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.DbUtils;

public class CPSqlInfoBuilder {
    private static final String TAG = CPSqlInfoBuilder.class.getSimpleName();

    /**
     * Doubles each single quote so the text can sit inside a '...' literal; for example O'Neil
     * becomes O''Neil. A null keyWord throws NullPointerException.
     */
    public static String escape(String keyWord) {
        return keyWord.replace("'", "''");
    }

    /**
     * 将entity对象中的成员变量转成ContentValues对象
     *
     * @param db
     * @param entity
     * @return
     */
    public static ContentValues buildContentValues(DbUtils db, Object entity) throws DbException {
        List<KeyValue> keyValueList = SqlInfoBuilder.entity2KeyValueList(db, entity);
        ContentValues cv = null;
        // Returns null, not an empty ContentValues, when the entity yields no key-values, so
        // callers must check for it.
        if (keyValueList.size() == 0) {
            return cv;
        }
        cv = new ContentValues();

        for (KeyValue kv : keyValueList) {
            // Null values are skipped rather than stored as SQL NULL, and values of any type not
            // listed below are dropped without notice.
            if (kv.value == null) continue;
            if (kv.value instanceof String) {
                cv.put(kv.key, (String) kv.value);
            } else if (kv.value instanceof Integer) {
                cv.put(kv.key, (Integer) kv.value);
            } else if (kv.value instanceof Long) {
                cv.put(kv.key, (Long) kv.value);
            } else if (kv.value instanceof Short) {
                cv.put(kv.key, (Short) kv.value);
            } else if (kv.value instanceof Boolean) {
                cv.put(kv.key, (Boolean) kv.value);
            } else if (kv.value instanceof Float) {
                cv.put(kv.key, (Float) kv.value);
            } else if (kv.value instanceof Double) {
                cv.put(kv.key, (Double) kv.value);
            } else if (kv.value instanceof Byte) {
                cv.put(kv.key, (Byte) kv.value);
            }
        }
        return cv;
    }

    /**
     * 更新对应实体Sql语句构建
     *
     * @param db
     * @param entity
     * @param updateColumnNames 列名
     * @return
     * @throws DbException
     */
    public static SqlInfo buildRawUpdateSqlInfo(DbUtils db, Object entity, String... updateColumnNames) throws DbException {
        List<KeyValue> keyValueList = SqlInfoBuilder.entity2KeyValueList(db, entity);
        if (keyValueList.size() == 0) {
            return null;
        }

        HashSet<String> updateColumnNameSet = null;
        // With no column names given the set stays null and every non-null column is written;
        // otherwise only the listed columns are.
        if (updateColumnNames != null && updateColumnNames.length > 0) {
            updateColumnNameSet = new HashSet<String>(updateColumnNames.length);
            Collections.addAll(updateColumnNameSet, updateColumnNames);
        }
        Class<?> entityType = entity.getClass();
        Table table = Table.get(db, entityType);

        Id id = table.id;
        Object idValue = id.getColumnValue(entity);
        // The row is matched by its id, so an entity without an id value cannot be updated through
        // this overload.
        if (idValue == null) {
            throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
        }
        SqlInfo result = new SqlInfo();
        StringBuffer sqlBuffer = new StringBuffer("UPDATE ");
        sqlBuffer.append(table.tableName);
        sqlBuffer.append(" SET ");
        for (KeyValue kv : keyValueList) {
            // For example, an entity {id=7, name="a", age=3} with updateColumnNames {"age"} gives
            // UPDATE <table> SET age=3 WHERE followed by the id condition.
            if ((updateColumnNameSet == null || updateColumnNameSet.contains(kv.key)) && kv.value != null) {
                sqlBuffer.append(kv.key).append("=").append(converterColumnVal(kv.value)).append(",");
            }
        }
        // Removes the trailing comma left by the loop.
        sqlBuffer.deleteCharAt(sqlBuffer.length() - 1);
        // WhereBuilder.b builds the id = value condition from the table's id column.
        sqlBuffer.append(" WHERE ").append(WhereBuilder.b(id.getColumnName(), "=", idValue));
        result.setSql(sqlBuffer.toString());
        return result;
    }
    public static String converterColumnVal(Object value){
        // Renders one value as a SQL literal: strings are escaped and quoted, integral types are
        // printed with %d, and booleans become 1 or 0; any other type gives null.
        String val=null;
        if (value instanceof String) {
            val = String.format("'%s'", escape((String) value));
        } else if (value instanceof Integer) {
            val = String.format("%d", (Integer) value);
        } else if (value instanceof Long) {
            val = String.format("%d", (Long) value);
        } else if (value instanceof Short) {
            val = String.format("%d", (Short) value);
        } else if (value instanceof Boolean) {
            // SQLite has no boolean type, so true is written as 1 and false as 0.
            val = String.format("%d", ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float) {
            // Written in full precision with a '.' separator, whatever the default locale.
            val = String.valueOf((Float) value);
        } else if (value instanceof Double) {
            val = String.valueOf((Double) value);
        } else if (value instanceof Byte) {
            // Byte values are wrapped in quotes, unlike the other integer types, so 5 becomes '5'.
            val = String.format("'%d'", (Byte) value);
        }
        return val;
    }

    /**
     * @param db
     * @param entity
     * @param whereBuilder
     * @param updateColumnNames 列名
     * @return
     * @throws DbException
     */
    public static SqlInfo buildRawUpdateSqlInfo(DbUtils db, Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        // Builds the same statement as the id-based overload, but the table name comes from
        // TableUtils and the condition comes from the caller.
        List<KeyValue> keyValueList = SqlInfoBuilder.entity2KeyValueList(db, entity);
        if (keyValueList.size() == 0) {
            return null;
        }

        HashSet<String> updateColumnNameSet = null;
        if (updateColumnNames != null && updateColumnNames.length > 0) {
            updateColumnNameSet = new HashSet<String>(updateColumnNames.length);
            Collections.addAll(updateColumnNameSet, updateColumnNames);
        }
        Class<?> entityType = entity.getClass();
        String tableName = TableUtils.getTableName(entityType);

        SqlInfo result = new SqlInfo();
        StringBuffer sqlBuffer = new StringBuffer("UPDATE ");
        sqlBuffer.append(tableName);
        sqlBuffer.append(" SET ");
        for (KeyValue kv : keyValueList) {
            if ((updateColumnNameSet == null || updateColumnNameSet.contains(kv.key)) && kv.value != null) {
                sqlBuffer.append(kv.key).append("=").append(converterColumnVal(kv.value)).append(",");
            }
        }
        sqlBuffer.deleteCharAt(sqlBuffer.length() - 1);
        // A null or empty WhereBuilder leaves the WHERE clause off, so the UPDATE applies to every
        // row of the table.
        if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
            sqlBuffer.append(" WHERE ").append(whereBuilder.toString());
        }
        result.setSql(sqlBuffer.toString());
        return result;
    }

    /**
     * 插入构建sql语句
     *
     * @param db
     * @param entity
     * @return
     * @throws DbException
     */
    public static SqlInfo buildRawInsertSqlInfo(DbUtils db, Object entity) throws DbException {
        List<KeyValue> keyValueList = SqlInfoBuilder.entity2KeyValueList(db, entity);
        // Returns null when the entity yields no key-values.
        if (keyValueList.size() == 0) {
            return null;
        }

        SqlInfo result = new SqlInfo();
        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("INSERT INTO ");
        sqlBuffer.append(TableUtils.getTableName(entity.getClass()));
        sqlBuffer.append(" (");
        // Both loops skip the same null values in the same list order, so column names and values
        // stay aligned; e.g. {id=1, name=null, age=3} gives INSERT INTO <table> (id,age) VALUES
        // (1,3).
        for (KeyValue kv : keyValueList) {
            if (kv.value == null) continue;
            sqlBuffer.append(kv.key).append(",");
        }
        // Drops the comma after the last column name.
        sqlBuffer.deleteCharAt(sqlBuffer.length() - 1);

        sqlBuffer.append(") VALUES (");
        KeyValue kv = null;
        for (int i = 0, length = keyValueList.size(); i < length; i++) {
            kv = keyValueList.get(i);
            if (kv.value == null) continue;
            sqlBuffer.append(converterColumnVal(kv.value)).append(",");
        }

        // Drops the comma after the last value before the list is closed.
        sqlBuffer.deleteCharAt(sqlBuffer.length() - 1);
        sqlBuffer.append(")");
        result.setSql(sqlBuffer.toString());
        return result;
    }

    /**
     * 插入或替换构建sql语句
     *
     * @param db
     * @param entity
     * @return
     * @throws DbException
     */
    public static SqlInfo buildRawReplaceSqlInfo(DbUtils db, Object entity) throws DbException {
        List<KeyValue> keyValueList = SqlInfoBuilder.entity2KeyValueList(db, entity);
        if (keyValueList.size() == 0) {
            return null;
        }

        SqlInfo result = new SqlInfo();
        StringBuffer sqlBuffer = new StringBuffer();
        // REPLACE INTO is SQLite's shorthand for INSERT OR REPLACE: a row that clashes on a unique
        // key is deleted and the new one inserted.
        sqlBuffer.append("REPLACE INTO ");
        sqlBuffer.append(TableUtils.getTableName(entity.getClass()));
        sqlBuffer.append(" (");
        // Names and values are filtered the same way as in buildRawInsertSqlInfo, which keeps them
        // aligned.
        for (KeyValue kv : keyValueList) {
            if (kv.value == null) continue;
            sqlBuffer.append(kv.key).append(",");
        }
        sqlBuffer.deleteCharAt(sqlBuffer.length() - 1);

        sqlBuffer.append(") VALUES (");
        KeyValue kv = null;
        for (int i = 0, length = keyValueList.size(); i < length; i++) {
            kv = keyValueList.get(i);
            if (kv.value == null) continue;
            sqlBuffer.append(converterColumnVal(kv.value)).append(",");
        }

        sqlBuffer.deleteCharAt(sqlBuffer.length() - 1);
        sqlBuffer.append(")");
        result.setSql(sqlBuffer.toString());
        return result;
    }


    /**
     * 构建批量存储操作<br>
     * 使用sql语句进行构建insert Operaton list
     * @param entities
     * @return
     */
    public static ArrayList<ContentProviderOperation> buildInsertBatchOperaton(List<? extends Object> entities) {
        ArrayList<ContentProviderOperation> ops = null;
        // Returns null for a null or empty list.
        if (entities == null || entities.isEmpty()) {
            return ops;
        }
        ops = new ArrayList<ContentProviderOperation>();
        try {
            // DbHelper.db() supplies the DbUtils used to read each entity's columns.
            for (Object entity : entities) {
                //构建insert语句
                SqlInfo sqlInfo = buildRawInsertSqlInfo(DbHelper.db(), entity);
                // The raw INSERT text is carried as the selection of a delete operation on the raw
                // URI, with no selection arguments.
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(CPCoreDatabase.CONTENT_URI_RAW);
                builder.withSelection(sqlInfo.getSql(), null);
                ops.add(builder.build());
            }
        } catch (Exception e) {
            // Any exception ends the loop; it is logged and the operations built so far are
            // returned.
            LogUtils.e(TAG, "buildBatchInsertForSql.exception:" + e.toString());
        }
        return ops;
    }

    /**
     * 构建批量替换操作<br>
     * 同buildInsertBatchOperaton方法
     * @param entities
     * @return
     */
    public static ArrayList<ContentProviderOperation> buildReplaceBatchOperaton(List<Object> entities) {
        ArrayList<ContentProviderOperation> ops = null;
        if (entities == null || entities.isEmpty()) {
            return ops;
        }
        ops = new ArrayList<ContentProviderOperation>();
        try {
            for (Object entity : entities) {
                //构建replace语句
                SqlInfo sqlInfo = buildRawReplaceSqlInfo(DbHelper.db(), entity);
                // Same wrapping as buildInsertBatchOperaton, giving one operation per entity in
                // list order.
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(CPCoreDatabase.CONTENT_URI_RAW);
                builder.withSelection(sqlInfo.getSql(), null);
                ops.add(builder.build());
            }
        } catch (Exception e) {
            // As with inserts, a failure stops the loop and returns the operations built before
            // it.
            LogUtils.e(TAG, "buildReplaceBatchOperaton.exception:" + e.toString());
        }
        return ops;
    }

    /**
     * 构建ContentProviderOperation<br>
     * 使用sql语句构建
     * @param sql
     * @return
     */
    public static ContentProviderOperation buildOperationSql(String sql) {
        ContentProviderOperation operation = null;
        // Null or empty sql yields null instead of an operation.
        if (!TextUtils.isEmpty(sql)) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(CPCoreDatabase.CONTENT_URI_RAW);
            builder.withSelection(sql, null);
            operation = builder.build();
        }
        return operation;
    }

}
