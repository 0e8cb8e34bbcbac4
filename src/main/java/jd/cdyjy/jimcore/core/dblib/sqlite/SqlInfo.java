/*
 * Carries a statement's text and its bind values in placeholder order. Builders set the text and
 * append values, and callers read the values back either as objects or as strings.
 */
package jd.cdyjy.jimcore.core.dblib.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * One SQL statement with the values bound to its '?' placeholders.
 */
public class SqlInfo {
    private String sql;
    /**
     * The order must match the '?' marks from left to right, which is why the builders add SET
     * values before WHERE values.
     */
    private final List<Object> bindArgs = new ArrayList<Object>();

    public SqlInfo() {
    }

    public SqlInfo(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void addBindArg(Object arg) {
        bindArgs.add(arg);
    }

    public void addBindArgs(List<Object> args) {
        bindArgs.addAll(args);
    }

    public Object[] getBindArgsAsArray() {
        return bindArgs.toArray();
    }

    /**
     * Query arguments travel as text; a column's INTEGER or REAL affinity turns them back into
     * numbers when compared. Booleans are stored as 1 and 0.
     */
    public String[] getBindArgsAsStrArray() {
        String[] strings = new String[bindArgs.size()];
        for (int i = 0; i < strings.length; i++) {
            Object value = bindArgs.get(i);
            if (value instanceof Boolean) {
                // For example, the values [5, true, null] become ["5", "1", null]; a null stays
                // null rather than becoming the text "null".
                value = ((Boolean) value) ? 1 : 0;
            }
            strings[i] = value == null ? null : value.toString();
        }
        return strings;
    }
}
