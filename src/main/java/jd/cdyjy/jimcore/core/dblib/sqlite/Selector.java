/*
 * Collects the parts of one SELECT on an entity's table through chained calls and writes them out
 * with toSql. The table name is resolved once from the entity class. Conditions go into a single
 * WhereBuilder, created on first use, while order terms and the limit are kept apart. toSql writes
 * WHERE, ORDER BY and LIMIT in that order and puts the bound values into the caller's list.
 */
package jd.cdyjy.jimcore.core.dblib.sqlite;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.dblib.table.TableUtils;

/**
 * A SELECT over one entity's table: where, order and limit.
 */
public class Selector {

    private final Class<?> entityType;
    private final String tableName;
    private WhereBuilder whereBuilder;
    private final List<String> orderBys = new ArrayList<String>();
    private int limit = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
        this.tableName = TableUtils.getTableName(entityType);
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        // Keeps the given builder itself, not a copy, so later and or expr calls on this selector
        // also change the caller's builder.
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        // Replaces any condition set before; use and to add one instead.
        this.whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        // Creates an empty where only when none exists, so a first and(...) gets no leading AND.
        if (whereBuilder == null) {
            whereBuilder = WhereBuilder.b();
        }
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector and(WhereBuilder where) {
        if (whereBuilder == null) {
            whereBuilder = WhereBuilder.b();
        }
        whereBuilder.and(where);
        return this;
    }

    /**
     * Appends raw SQL to the where part, e.g. "mypin = 'a' order by datetime".
     */
    public Selector expr(String expr) {
        if (whereBuilder == null) {
            whereBuilder = WhereBuilder.b();
        }
        whereBuilder.expr(expr);
        return this;
    }

    public Selector orderBy(String columnName) {
        // The name is appended as given, without quotes, unlike the table and where columns.
        orderBys.add(columnName);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBys.add(columnName + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * The statement over the given columns, with '?' for each value, which is added to args.
     */
    public String toSql(String columns, List<Object> args) {
        // For example, from(TbUserInfo.class).where("status", "=", 1).orderBy("mypin",
        // true).limit(1) with columns "*" gives SELECT * FROM "user_info" WHERE "status" = ? ORDER
        // BY mypin DESC LIMIT 1 and adds 1 to args.
        StringBuilder result = new StringBuilder();
        result.append("SELECT ").append(columns).append(" FROM \"").append(tableName).append("\"");
        // A where builder with no items writes no WHERE keyword at all.
        if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
            result.append(" WHERE ").append(whereBuilder.toSql(args));
        }
        if (!orderBys.isEmpty()) {
            result.append(" ORDER BY ");
            for (int i = 0; i < orderBys.size(); i++) {
                if (i > 0) {
                    result.append(",");
                }
                result.append(orderBys.get(i));
            }
        }
        // A limit of zero, the default, or a negative limit writes no LIMIT.
        if (limit > 0) {
            result.append(" LIMIT ").append(limit);
        }
        return result.toString();
    }
}
