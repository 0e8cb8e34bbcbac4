/*
 * Turns entity classes and objects into SQL text plus bind values, taking the layout from
 * Table.get and the table name from TableUtils. Insert, replace and update all start from
 * entity2KeyValueList, so they write the same columns in the same order. Delete and update by
 * entity need a key value and throw DbException without one. Identifiers are wrapped in double
 * quotes and every value becomes a '?' argument, so callers must pass the SqlInfo's arguments
 * along with its text.
 */
package jd.cdyjy.jimcore.core.dblib.sqlite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import jd.cdyjy.jimcore.core.dblib.exception.DbException;
import jd.cdyjy.jimcore.core.dblib.table.Column;
import jd.cdyjy.jimcore.core.dblib.table.Id;
import jd.cdyjy.jimcore.core.dblib.table.KeyValue;
import jd.cdyjy.jimcore.core.dblib.table.Table;
import jd.cdyjy.jimcore.core.dblib.table.TableUtils;
import jd.cdyjy.jimcore.db.DbUtils;

/**
 * Builds the statements of the database layer. Values are bound as arguments.
 */
public class SqlInfoBuilder {

    private SqlInfoBuilder() {
    }

    public static SqlInfo buildCreateTableSqlInfo(DbUtils db, Class<?> entityType) throws DbException {
        Table table = Table.get(db, entityType);
        Id id = table.id;
        // A class without an id or _id column field cannot get a table.
        if (id == null) {
            throw new DbException("no id field in " + entityType.getName());
        }
        StringBuilder builder = new StringBuilder();
        // IF NOT EXISTS makes the statement do nothing, instead of failing, when the table is
        // already there.
        builder.append("CREATE TABLE IF NOT EXISTS \"").append(table.tableName).append("\" (");
        builder.append("\"").append(id.getColumnName()).append("\"");
        // For example, TbBase's long id gives "id" INTEGER PRIMARY KEY AUTOINCREMENT, while a key
        // with @NoAutoIncrement uses its own storage type with a plain PRIMARY KEY.
        if (id.isAutoIncrement()) {
            builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        } else {
            builder.append(" ").append(id.getColumnDbType()).append(" PRIMARY KEY");
        }
        // Columns follow the column map's order, superclass columns first. The key is not in the
        // map, so it is written only once.
        for (Column column : table.columnMap.values()) {
            builder.append(", \"").append(column.getColumnName()).append("\" ").append(column.getColumnDbType());
            builder.append(column.getConstraints());
        }
        builder.append(")");
        return new SqlInfo(builder.toString());
    }

    public static SqlInfo buildInsertSqlInfo(DbUtils db, Object entity) throws DbException {
        return buildInsertSqlInfo("INSERT INTO ", db, entity);
    }

    /**
     * INSERT OR REPLACE: a row with the same key or unique value is replaced.
     */
    public static SqlInfo buildReplaceSqlInfo(DbUtils db, Object entity) throws DbException {
        return buildInsertSqlInfo("REPLACE INTO ", db, entity);
    }

    private static SqlInfo buildInsertSqlInfo(String verb, DbUtils db, Object entity) throws DbException {
        List<KeyValue> keyValueList = entity2KeyValueList(db, entity);
        // Reached when the entity has no columns and no key value, for example a class whose only
        // field is an auto-increment id.
        if (keyValueList.isEmpty()) {
            throw new DbException("no column to insert for " + entity.getClass().getName());
        }
        SqlInfo result = new SqlInfo();
        StringBuilder builder = new StringBuilder(verb);
        builder.append("\"").append(TableUtils.getTableName(entity.getClass())).append("\" (");
        StringBuilder values = new StringBuilder();
        for (KeyValue kv : keyValueList) {
            // values gets its first entry together with the first column, so its length tells
            // whether both lists need a comma.
            if (values.length() > 0) {
                builder.append(",");
                values.append(",");
            }
            builder.append("\"").append(kv.key).append("\"");
            values.append("?");
            // Values are bound in column order, which matches the order of the '?' marks in
            // VALUES.
            result.addBindArg(kv.value);
        }
        builder.append(") VALUES (").append(values).append(")");
        result.setSql(builder.toString());
        return result;
    }

    public static SqlInfo buildDeleteSqlInfo(DbUtils db, Object entity) throws DbException {
        Table table = Table.get(db, entity.getClass());
        // Id.getColumnValue returns null for an auto-increment key that is still 0, so deleting an
        // entity that was never inserted throws.
        Object idValue = table.id == null ? null : table.id.getColumnValue(entity);
        if (idValue == null) {
            throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
        }
        SqlInfo result = new SqlInfo("DELETE FROM \"" + table.tableName + "\" WHERE \"" + table.id.getColumnName() + "\" = ?");
        result.addBindArg(idValue);
        return result;
    }

    public static SqlInfo buildDeleteSqlInfo(Class<?> entityType, WhereBuilder whereBuilder) {
        // With a null or empty where, every row of the table is deleted.
        StringBuilder builder = new StringBuilder("DELETE FROM \"").append(TableUtils.getTableName(entityType)).append("\"");
        List<Object> args = new ArrayList<Object>();
        if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
            builder.append(" WHERE ").append(whereBuilder.toSql(args));
        }
        SqlInfo result = new SqlInfo(builder.toString());
        result.addBindArgs(args);
        return result;
    }

    /**
     * UPDATE by the entity's key; with column names given, only those columns are written.
     */
    public static SqlInfo buildUpdateSqlInfo(DbUtils db, Object entity, String... updateColumnNames) throws DbException {
        Table table = Table.get(db, entity.getClass());
        // The same key check as in delete by entity: a missing or still-zero auto-increment key
        // throws.
        Object idValue = table.id == null ? null : table.id.getColumnValue(entity);
        if (idValue == null) {
            throw new DbException("this entity[" + entity.getClass() + "]'s id value is null");
        }
        SqlInfo result = buildUpdateSet(db, entity, updateColumnNames);
        // The key placeholder comes after the SET placeholders, so its value is bound last.
        result.setSql(result.getSql() + " WHERE \"" + table.id.getColumnName() + "\" = ?");
        result.addBindArg(idValue);
        return result;
    }

    /**
     * UPDATE of every row the where matches (all rows without one).
     */
    public static SqlInfo buildUpdateSqlInfo(DbUtils db, Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        SqlInfo result = buildUpdateSet(db, entity, updateColumnNames);
        if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
            // WHERE values are bound after the SET values, matching the order of their
            // placeholders.
            List<Object> args = new ArrayList<Object>();
            result.setSql(result.getSql() + " WHERE " + whereBuilder.toSql(args));
            result.addBindArgs(args);
        }
        return result;
    }

    private static SqlInfo buildUpdateSet(DbUtils db, Object entity, String... updateColumnNames) throws DbException {
        List<KeyValue> keyValueList = entity2KeyValueList(db, entity);
        Collection<String> names = null;
        // Null or no names means every column. The names are compared with column names, not field
        // names.
        if (updateColumnNames != null && updateColumnNames.length > 0) {
            names = new HashSet<String>();
            for (String name : updateColumnNames) {
                names.add(name);
            }
        }
        SqlInfo result = new SqlInfo();
        StringBuilder builder = new StringBuilder("UPDATE \"").append(TableUtils.getTableName(entity.getClass())).append("\" SET ");
        boolean first = true;
        for (KeyValue kv : keyValueList) {
            // entity2KeyValueList includes a non-auto key that is set, so that key column can
            // appear in SET as well.
            if (names == null || names.contains(kv.key)) {
                if (!first) {
                    builder.append(",");
                }
                first = false;
                builder.append("\"").append(kv.key).append("\" = ?");
                result.addBindArg(kv.value);
            }
        }
        // Also true when no given name matched a column, for example a misspelled name, and then
        // no statement is built.
        if (first) {
            throw new DbException("no column to update for " + entity.getClass().getName());
        }
        result.setSql(builder.toString());
        return result;
    }

    /**
     * The entity's columns and values; a key the database gives is left out, and a null field
     * takes its column's default value.
     */
    public static List<KeyValue> entity2KeyValueList(DbUtils db, Object entity) {
        List<KeyValue> keyValueList = new ArrayList<KeyValue>();
        Table table = Table.get(db, entity.getClass());
        Id id = table.id;
        // An auto-increment key is left out so the database assigns it; a non-auto key is written
        // only when it has a value.
        if (id != null && !id.isAutoIncrement()) {
            Object idValue = id.getColumnValue(entity);
            if (idValue != null) {
                keyValueList.add(new KeyValue(id.getColumnName(), idValue));
            }
        }
        for (Column column : table.columnMap.values()) {
            Object value = column.getColumnValue(entity);
            // A null from getColumnValue falls back to the column's default, which can itself be
            // null.
            if (value == null) {
                value = column.getDefaultValue();
            }
            keyValueList.add(new KeyValue(column.getColumnName(), value));
        }
        return keyValueList;
    }
}
