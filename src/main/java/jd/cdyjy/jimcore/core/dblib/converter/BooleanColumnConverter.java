/*
 * Maps Boolean fields to INTEGER columns, writing true as 1, false as 0 and null as null. A NULL
 * cell reads back as null, 1 as true and any other integer as false.
 */
package jd.cdyjy.jimcore.core.dblib.converter;

import android.database.Cursor;
import android.text.TextUtils;

import jd.cdyjy.jimcore.core.dblib.sqlite.ColumnDbType;

/**
 * 实现布尔型字段与数据列映射
 */

public class BooleanColumnConverter implements ColumnConverter<Boolean> {

    @Override
    public Boolean getFieldValue(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : Boolean.valueOf(cursor.getInt(index) == 1);
    }

    @Override
    public Boolean getFieldValue(final String fieldStringValue) {
        if (TextUtils.isEmpty(fieldStringValue)) {
            return null;
        } else {
            // A one-character string is true only if it is "1", so "0" or "t" gives false. Longer
            // strings go through Boolean.valueOf, which is true only for "true" in any case.
            return Boolean.valueOf((fieldStringValue.length() == 1) ? "1".equals(fieldStringValue) : Boolean
                .valueOf(fieldStringValue));
        }
    }

    @Override
    public Object fieldValue2ColumnValue(Boolean fieldValue) {
        return fieldValue == null ? null : (fieldValue ? 1 : 0);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
