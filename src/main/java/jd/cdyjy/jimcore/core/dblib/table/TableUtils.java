/*
 * Derives an entity's table name, key and ordered columns by reflection, for Table and
 * SqlInfoBuilder to build statements from. getId walks from the class upward and takes the first
 * matching key field. getColumnMap recurses to the top superclass first, so inherited columns lead
 * the map. The key and the columns pass the same field filter, and column names come from @Column,
 * then @Foreign, then the field name.
 */
package jd.cdyjy.jimcore.core.dblib.table;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;

import jd.cdyjy.jimcore.core.dblib.annotation.Finder;
import jd.cdyjy.jimcore.core.dblib.annotation.Foreign;
import jd.cdyjy.jimcore.core.dblib.annotation.Table;
import jd.cdyjy.jimcore.core.dblib.annotation.Transient;
import jd.cdyjy.jimcore.core.dblib.converter.ColumnConverterFactory;

/**
 * Reads the table layout of an entity class from its fields and annotations.
 * <p>
 * Every field of the class and its super classes is a column, named by @Column or else by the
 * field, unless it is static, transient, @Transient, @Finder or of a type without a converter.
 * The field "id" (or "_id") is the key.
 */
public class TableUtils {

    private TableUtils() {
    }

    /**
     * The @Table name, or the class name with '.' and '$' replaced by '_'.
     */
    public static String getTableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        if (table == null || TextUtils.isEmpty(table.name())) {
            // For example, a class a.b.Outer$Inner without @Table is stored in table
            // a_b_Outer_Inner.
            return entityType.getName().replace('.', '_').replace('$', '_');
        }
        return table.name();
    }

    /**
     * The SQL the @Table asks to run after the table is created, or null.
     */
    public static String getExecAfterTableCreated(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        if (table != null && !TextUtils.isEmpty(table.execAfterTableCreated())) {
            return table.execAfterTableCreated();
        }
        return null;
    }

    static Id getId(Class<?> entityType) {
        // Starts at the entity class itself, so an id or _id in a subclass hides one in a
        // superclass.
        for (Class<?> type = entityType; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                String name = field.getName();
                // The key must pass the column filter too, so an id whose type has no converter is
                // not taken as the key.
                if (("id".equals(name) || "_id".equals(name)) && isColumnField(field)) {
                    // Built with the entity class, while the ordinary columns below use the class
                    // that declares the field.
                    return new Id(entityType, field);
                }
            }
        }
        return null;
    }

    static LinkedHashMap<String, Column> getColumnMap(Class<?> entityType) {
        LinkedHashMap<String, Column> columnMap = new LinkedHashMap<String, Column>();
        addColumns(entityType, columnMap);
        return columnMap;
    }

    private static void addColumns(Class<?> type, LinkedHashMap<String, Column> columnMap) {
        if (type == null || type == Object.class) {
            return;
        }
        // Super class columns come first.
        addColumns(type.getSuperclass(), columnMap);
        for (Field field : type.getDeclaredFields()) {
            String name = field.getName();
            // The key is skipped here so it is not listed twice; buildCreateTableSqlInfo writes it
            // separately.
            if ("id".equals(name) || "_id".equals(name) || !isColumnField(field)) {
                continue;
            }
            Column column = new Column(type, field);
            // On a duplicate column name the first field wins, and because superclasses are added
            // first, an inherited field keeps the name over a subclass field.
            if (!columnMap.containsKey(column.getColumnName())) {
                columnMap.put(column.getColumnName(), column);
            }
        }
    }

    private static boolean isColumnField(Field field) {
        int modifiers = field.getModifiers();
        // For example, a static constant, a transient field or a List field is not a column; a
        // List has no converter.
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                && field.getAnnotation(Transient.class) == null
                && field.getAnnotation(Finder.class) == null
                && ColumnConverterFactory.isSupportColumnConverter(field.getType());
    }

    static String getColumnNameByField(Field field) {
        jd.cdyjy.jimcore.core.dblib.annotation.Column column = field.getAnnotation(jd.cdyjy.jimcore.core.dblib.annotation.Column.class);
        if (column != null && !TextUtils.isEmpty(column.column())) {
            return column.column();
        }
        Foreign foreign = field.getAnnotation(Foreign.class);
        // @Foreign's column is used only when @Column gives no name.
        if (foreign != null && !TextUtils.isEmpty(foreign.column())) {
            return foreign.column();
        }
        return field.getName();
    }

    static String getColumnDefaultValue(Field field) {
        jd.cdyjy.jimcore.core.dblib.annotation.Column column = field.getAnnotation(jd.cdyjy.jimcore.core.dblib.annotation.Column.class);
        // An empty defaultValue counts as none and gives null.
        if (column != null && !TextUtils.isEmpty(column.defaultValue())) {
            return column.defaultValue();
        }
        return null;
    }
}
