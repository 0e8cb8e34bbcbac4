package jd.cdyjy.jimcore.core.dblib.table;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jd.cdyjy.jimcore.db.DbUtils;

/**
 * The table of one entity class in one database: name, key and columns.
 */
public class Table {

    public final DbUtils db;
    public final String tableName;
    public final Id id;
    /**
     * Columns other than the key, by column name, in field order.
     */
    public final LinkedHashMap<String, Column> columnMap;

    private boolean checkedDatabase;

    private static final Map<DbUtils, Map<Class<?>, Table>> tableMap = new HashMap<DbUtils, Map<Class<?>, Table>>();

    private Table(DbUtils db, Class<?> entityType) {
        this.db = db;
        this.tableName = TableUtils.getTableName(entityType);
        this.id = TableUtils.getId(entityType);
        this.columnMap = TableUtils.getColumnMap(entityType);
    }

    public static synchronized Table get(DbUtils db, Class<?> entityType) {
        Map<Class<?>, Table> tables = tableMap.get(db);
        if (tables == null) {
            tables = new HashMap<Class<?>, Table>();
            tableMap.put(db, tables);
        }
        Table table = tables.get(entityType);
        if (table == null) {
            table = new Table(db, entityType);
            tables.put(entityType, table);
        }
        return table;
    }

    /**
     * Forgets every table of db, e.g. when db is closed.
     */
    public static synchronized void remove(DbUtils db) {
        tableMap.remove(db);
    }

    public boolean isCheckedDatabase() {
        return checkedDatabase;
    }

    public void setCheckedDatabase(boolean checkedDatabase) {
        this.checkedDatabase = checkedDatabase;
    }
}
