/*
 * Extends Column for the key field. It decides whether the database assigns the key, reports an
 * unassigned numeric key as null, and writes a new row id back into the field. SqlInfoBuilder
 * relies on that null to leave the key out of INSERT and to refuse delete or update by key.
 */
package jd.cdyjy.jimcore.core.dblib.table;

import java.lang.reflect.Field;

import jd.cdyjy.jimcore.core.dblib.annotation.NoAutoIncrement;

/**
 * The key column ("id" or "_id"). An int or long key is filled by the database unless the field
 * has @NoAutoIncrement.
 */
public class Id extends Column {

    Id(Class<?> entityType, Field field) {
        super(entityType, field);
    }

    public boolean isAutoIncrement() {
        Class<?> type = columnField.getType();
        // Only int and long, boxed or not, can auto-increment; a String key is never
        // auto-increment.
        boolean integer = type == int.class || type == Integer.class || type == long.class || type == Long.class;
        return integer && columnField.getAnnotation(NoAutoIncrement.class) == null;
    }

    /**
     * An auto increment key that is still 0 has no value yet: null.
     */
    @Override
    public Object getColumnValue(Object entity) {
        Object idValue = super.getColumnValue(entity);
        // For example, a new TbUserInfo with id 0 yields null; after setAutoIncrementId(entity, 7)
        // it yields 7.
        if (idValue != null && isAutoIncrement() && ((Number) idValue).longValue() == 0) {
            return null;
        }
        return idValue;
    }

    /**
     * Writes a new row id back into the entity.
     */
    public void setAutoIncrementId(Object entity, long value) {
        try {
            Class<?> type = columnField.getType();
            // An int or Integer field needs an int, because Field.set does not narrow a long into
            // an int field.
            if (type == int.class || type == Integer.class) {
                columnField.set(entity, (int) value);
            } else {
                columnField.set(entity, value);
            }
        } catch (IllegalAccessException e) {
            // An access failure is rethrown unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
