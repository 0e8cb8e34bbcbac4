/*
 * Holds an ordered list of items and writes them out in one pass in build. Each item is a
 * comparison, a nested WhereBuilder in parentheses, or raw text. The first comparison or group
 * gets no joiner and each later one gets AND or OR, while raw text is written with no joiner at
 * all. toSql writes each value as '?' and adds it to a list for binding; toString writes the
 * values inline as literals.
 */
package jd.cdyjy.jimcore.core.dblib.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * The WHERE part of a statement, built from conditions joined by AND / OR and from raw
 * expressions. toString() writes the values as SQL literals; the database layer binds them as
 * arguments instead.
 */
public class WhereBuilder {

    /**
     * One condition or raw expression, in the order it was added.
     */
    private static class Item {
        /**
         * AND or OR written before this item; null for the first item.
         */
        String joiner;
        String columnName;
        String op;
        Object value;
        /**
         * Raw text; when it is set, build ignores the other fields.
         */
        String expr;
        /**
         * A nested builder written in parentheses; it writes into the same args list, so its
         * values stay in text order.
         */
        WhereBuilder group;
    }

    private final List<Item> whereItems = new ArrayList<Item>();

    public WhereBuilder() {
    }

    /**
     * An empty where; conditions are added with and / or / expr.
     */
    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    /**
     * @param columnName column
     * @param op         operator: "=", "!=", "<>", "<", "<=", ">", ">="
     * @param value      compared value
     */
    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder result = new WhereBuilder();
        result.appendCondition(null, columnName, op, value);
        return result;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        // The joiner depends on whether anything was added before, raw expr items included, so
        // b().and(...) starts without AND.
        appendCondition(whereItems.size() == 0 ? null : "AND", columnName, op, value);
        return this;
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        appendCondition(whereItems.size() == 0 ? null : "OR", columnName, op, value);
        return this;
    }

    /**
     * Adds another where in parentheses, joined with AND.
     */
    WhereBuilder and(WhereBuilder where) {
        Item item = new Item();
        item.joiner = whereItems.size() == 0 ? null : "AND";
        item.group = where;
        whereItems.add(item);
        return this;
    }

    /**
     * Appends raw SQL text, such as "order by datetime" or "limit 20", as it is.
     */
    public WhereBuilder expr(String expr) {
        // No joiner is set, so a raw expression after a condition must carry its own AND or OR,
        // for example expr("AND status = 1").
        Item item = new Item();
        item.expr = expr;
        whereItems.add(item);
        return this;
    }

    /**
     * Removes every condition, so the builder can be filled again.
     */
    public WhereBuilder clear() {
        whereItems.clear();
        return this;
    }

    public int getWhereItemSize() {
        return whereItems.size();
    }

    private void appendCondition(String joiner, String columnName, String op, Object value) {
        Item item = new Item();
        item.joiner = joiner;
        item.columnName = columnName;
        item.op = op;
        item.value = value;
        whereItems.add(item);
    }

    /**
     * Writes the where with '?' for each value and adds the values to args in the same order.
     */
    public String toSql(List<Object> args) {
        return build(args);
    }

    @Override
    public String toString() {
        return build(null);
    }

    private String build(List<Object> args) {
        StringBuilder builder = new StringBuilder();
        for (Item item : whereItems) {
            // Items are separated by a single space, with nothing before the first.
            if (builder.length() > 0) {
                builder.append(" ");
            }
            if (item.expr != null) {
                builder.append(item.expr);
                continue;
            }
            if (item.joiner != null) {
                builder.append(item.joiner).append(" ");
            }
            if (item.group != null) {
                // The group adds its values to the same args, so a = ? AND (b = ? OR c = ?) binds
                // a, b, c in that order.
                builder.append("(").append(item.group.build(args)).append(")");
                continue;
            }
            builder.append("\"").append(item.columnName).append("\"");
            if (item.value == null) {
                // A comparison with NULL is written as IS NULL / IS NOT NULL.
                if ("=".equals(item.op)) {
                    builder.append(" IS NULL");
                } else {
                    builder.append(" IS NOT NULL");
                }
                continue;
            }
            builder.append(" ").append(item.op).append(" ");
            // args is null only when called from toString, which writes literals inline.
            if (args != null) {
                builder.append("?");
                args.add(item.value);
            } else {
                builder.append(literal(item.value));
            }
        }
        return builder.toString();
    }

    /**
     * Booleans become 1 or 0, as in SqlInfo's string arguments, and numbers use toString; anything
     * else is written as quoted text.
     */
    private static String literal(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        } else if (value instanceof Number) {
            return value.toString();
        }
        // Single quotes are doubled, so it's becomes 'it''s'.
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
