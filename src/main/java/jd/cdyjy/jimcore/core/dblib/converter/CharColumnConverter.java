/*
 * Maps Character fields to INTEGER columns by storing the char code, for example 'A' as 65, and
 * casting the stored int back to char on read. Null maps to null both ways.
 */
package jd.cdyjy.jimcore.core.dblib.converter;

import android.database.Cursor;
import android.text.TextUtils;

import jd.cdyjy.jimcore.core.dblib.sqlite.ColumnDbType;

public class CharColumnConverter implements ColumnConverter<Character> {

    @Override
    public Character getFieldValue(Cursor cursor, int index) {
        // The cast keeps only the low 16 bits of the stored int.
        return cursor.isNull(index) ? null : Character.valueOf((char) cursor.getInt(index));
    }

    @Override
    public Character getFieldValue(final String fieldStringValue) {
        if (TextUtils.isEmpty(fieldStringValue)) {
            return null;
        } else {
            // Only the first character is kept, so "abc" gives 'a'. Null or empty input gives
            // null.
            return Character.valueOf(fieldStringValue.charAt(0));
        }
    }

    @Override
    public Object fieldValue2ColumnValue(Character fieldValue) {
        return fieldValue == null ? null : Integer.valueOf(fieldValue.charValue());
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
