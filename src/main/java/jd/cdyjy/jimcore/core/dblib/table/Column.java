/*
 * Maps one reflected entity field to a table column: the constructor resolves the column name, a
 * converter chosen by the field's type and an optional parsed default, and the other methods use
 * that converter in both directions. getColumnValue reads the field and turns it into the stored
 * value, setValue2Entity reads a cursor cell back into the field, and getConstraints builds the
 * text that follows the column type in CREATE TABLE.
 */
package jd.cdyjy.jimcore.core.dblib.table;

import android.database.Cursor;
import android.text.TextUtils;

import java.lang.reflect.Field;

import jd.cdyjy.jimcore.core.dblib.annotation.Check;
import jd.cdyjy.jimcore.core.dblib.annotation.Foreign;
import jd.cdyjy.jimcore.core.dblib.annotation.NotNull;
import jd.cdyjy.jimcore.core.dblib.annotation.Unique;
import jd.cdyjy.jimcore.core.dblib.converter.ColumnConverter;
import jd.cdyjy.jimcore.core.dblib.converter.ColumnConverterFactory;
import jd.cdyjy.jimcore.core.dblib.sqlite.ColumnDbType;

/**
 * One stored field of an entity: its column name, its converter and its constraints.
 */
public class Column {

    protected final Field columnField;
    protected final String columnName;
    protected final ColumnConverter columnConverter;
    private final Object defaultValue;

    @SuppressWarnings("unchecked")
    Column(Class<?> entityType, Field field) {
        this.columnField = field;
        // Made accessible once here, so the later reflective get and set calls work even when the
        // field is private.
        this.columnField.setAccessible(true);
        this.columnName = TableUtils.getColumnNameByField(field);
        this.columnConverter = ColumnConverterFactory.getColumnConverter(field.getType());
        String defaultText = TableUtils.getColumnDefaultValue(field);
        // The default text is parsed by the same converter that reads cursor values, so the
        // default already has the field's own type; an empty or absent text gives no default.
        this.defaultValue = TextUtils.isEmpty(defaultText) ? null : columnConverter.getFieldValue(defaultText);
    }

    public String getColumnName() {
        return columnName;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * The value to store for this field of the entity, or null.
     */
    @SuppressWarnings("unchecked")
    public Object getColumnValue(Object entity) {
        Object fieldValue = getFieldValue(entity);
        return columnConverter.fieldValue2ColumnValue(fieldValue);
    }

    public Object getFieldValue(Object entity) {
        try {
            return entity == null ? null : columnField.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the field from the cursor's column at index; a NULL leaves a primitive field as it is.
     */
    public void setValue2Entity(Object entity, Cursor cursor, int index) {
        Object value = columnConverter.getFieldValue(cursor, index);
        // A NULL cell, or one the converter reads as null, takes the annotated default when there
        // is one.
        if (value == null && defaultValue != null) {
            value = defaultValue;
        }
        // Java reflection throws IllegalArgumentException when null is set into a primitive field,
        // so such a field keeps its current value instead.
        if (value == null && columnField.getType().isPrimitive()) {
            return;
        }
        try {
            columnField.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public ColumnDbType getColumnDbType() {
        return columnConverter.getColumnDbType();
    }

    /**
     * The constraints after the type in CREATE TABLE, from the field's annotations.
     */
    public String getConstraints() {
        StringBuilder builder = new StringBuilder();
        // Clauses are appended in a fixed order, each with a leading space: @Unique and @NotNull
        // together give " UNIQUE NOT NULL", and a field with none of these annotations gives the
        // empty string.
        if (columnField.getAnnotation(Unique.class) != null) {
            builder.append(" UNIQUE");
        }
        if (columnField.getAnnotation(NotNull.class) != null) {
            builder.append(" NOT NULL");
        }
        Check check = columnField.getAnnotation(Check.class);
        if (check != null) {
            builder.append(" CHECK(").append(check.value()).append(")");
        }
        Foreign foreign = columnField.getAnnotation(Foreign.class);
        if (foreign != null) {
            builder.append(" REFERENCES ").append(foreign.foreign());
        }
        return builder.toString();
    }
}
