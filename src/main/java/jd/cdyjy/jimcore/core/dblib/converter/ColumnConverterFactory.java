/*
 * Maps each supported Java field type to one shared converter, looked up by class name. A
 * converter reads a value from a cursor or from text, turns a field value into the value written
 * to the column, and names the column's storage class. The map is filled once in the static block
 * and is only read after that, so a primitive and its boxed type reach the same instance. Types
 * missing from the map, such as arrays or other classes, get no converter, and TableUtils leaves
 * such fields out of the table.
 */
package jd.cdyjy.jimcore.core.dblib.converter;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jd.cdyjy.jimcore.core.dblib.sqlite.ColumnDbType;

/**
 * Finds the converter for a field type; a type without one is not stored.
 */
public class ColumnConverterFactory {

    /**
     * Keyed by Class.getName(), so int and Integer arrive as "int" and "java.lang.Integer" and
     * both resolve to one converter.
     */
    private static final Map<String, ColumnConverter> converters = new HashMap<String, ColumnConverter>();

    static {
        BooleanColumnConverter booleanConverter = new BooleanColumnConverter();
        converters.put(boolean.class.getName(), booleanConverter);
        converters.put(Boolean.class.getName(), booleanConverter);

        CharColumnConverter charConverter = new CharColumnConverter();
        converters.put(char.class.getName(), charConverter);
        converters.put(Character.class.getName(), charConverter);

        ColumnConverter stringConverter = new StringColumnConverter();
        converters.put(String.class.getName(), stringConverter);

        ColumnConverter integerConverter = new NumberColumnConverter(Integer.class);
        converters.put(int.class.getName(), integerConverter);
        converters.put(Integer.class.getName(), integerConverter);

        ColumnConverter longConverter = new NumberColumnConverter(Long.class);
        converters.put(long.class.getName(), longConverter);
        converters.put(Long.class.getName(), longConverter);

        ColumnConverter shortConverter = new NumberColumnConverter(Short.class);
        converters.put(short.class.getName(), shortConverter);
        converters.put(Short.class.getName(), shortConverter);

        ColumnConverter byteConverter = new NumberColumnConverter(Byte.class);
        converters.put(byte.class.getName(), byteConverter);
        converters.put(Byte.class.getName(), byteConverter);

        ColumnConverter floatConverter = new NumberColumnConverter(Float.class);
        converters.put(float.class.getName(), floatConverter);
        converters.put(Float.class.getName(), floatConverter);

        ColumnConverter doubleConverter = new NumberColumnConverter(Double.class);
        converters.put(double.class.getName(), doubleConverter);
        converters.put(Double.class.getName(), doubleConverter);

        converters.put(java.util.Date.class.getName(), new DateColumnConverter());
    }

    private ColumnConverterFactory() {
    }

    public static ColumnConverter getColumnConverter(Class<?> columnType) {
        // Returns null for an unsupported type, so callers check isSupportColumnConverter first,
        // as TableUtils does when it picks column fields.
        return converters.get(columnType.getName());
    }

    public static boolean isSupportColumnConverter(Class<?> columnType) {
        return converters.containsKey(columnType.getName());
    }

    /**
     * Text passes through unchanged in both directions, and a SQL NULL reads back as null rather
     * than as an empty string.
     */
    static class StringColumnConverter implements ColumnConverter<String> {
        @Override
        public String getFieldValue(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : cursor.getString(index);
        }

        @Override
        public String getFieldValue(String fieldStringValue) {
            return fieldStringValue;
        }

        @Override
        public Object fieldValue2ColumnValue(String fieldValue) {
            return fieldValue;
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.TEXT;
        }
    }

    /**
     * Integer types are stored as INTEGER, float and double as REAL.
     */
    static class NumberColumnConverter implements ColumnConverter<Number> {
        /**
         * The boxed class the factory chose; it picks the cursor getter and the parser, and
         * int.class and Integer.class share the Integer instance.
         */
        private final Class<?> type;

        NumberColumnConverter(Class<?> type) {
            this.type = type;
        }

        @Override
        public Number getFieldValue(Cursor cursor, int index) {
            // Checked before the typed getter, because getInt and the others could return 0 for
            // NULL and hide a missing value.
            if (cursor.isNull(index)) {
                return null;
            }
            if (type == Integer.class) {
                return cursor.getInt(index);
            } else if (type == Long.class) {
                return cursor.getLong(index);
            } else if (type == Short.class) {
                return cursor.getShort(index);
            } else if (type == Byte.class) {
                // Cursor has no byte getter, so the int is narrowed: a stored 300 comes back as
                // 44.
                return (byte) cursor.getInt(index);
            } else if (type == Float.class) {
                return cursor.getFloat(index);
            }
            // Double is the fallback for any type not matched above.
            return cursor.getDouble(index);
        }

        @Override
        public Number getFieldValue(String fieldStringValue) {
            // Null or empty text gives null. Any other text that does not parse as the type throws
            // NumberFormatException, for example "1.5" for Integer.
            if (TextUtils.isEmpty(fieldStringValue)) {
                return null;
            }
            if (type == Integer.class) {
                return Integer.valueOf(fieldStringValue);
            } else if (type == Long.class) {
                return Long.valueOf(fieldStringValue);
            } else if (type == Short.class) {
                return Short.valueOf(fieldStringValue);
            } else if (type == Byte.class) {
                return Byte.valueOf(fieldStringValue);
            } else if (type == Float.class) {
                return Float.valueOf(fieldStringValue);
            }
            return Double.valueOf(fieldStringValue);
        }

        @Override
        public Object fieldValue2ColumnValue(Number fieldValue) {
            return fieldValue;
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return (type == Float.class || type == Double.class) ? ColumnDbType.REAL : ColumnDbType.INTEGER;
        }
    }

    /**
     * A date is stored as INTEGER, its milliseconds, so it sorts by time.
     */
    static class DateColumnConverter implements ColumnConverter<java.util.Date> {
        @Override
        public java.util.Date getFieldValue(Cursor cursor, int index) {
            // Reads back the milliseconds that fieldValue2ColumnValue wrote, so a round trip keeps
            // the exact instant.
            return cursor.isNull(index) ? null : new java.util.Date(cursor.getLong(index));
        }

        @Override
        public java.util.Date getFieldValue(String fieldStringValue) {
            // The text is parsed as milliseconds, so "0" gives the start of the epoch and a
            // formatted date string throws NumberFormatException.
            return TextUtils.isEmpty(fieldStringValue) ? null : new java.util.Date(Long.valueOf(fieldStringValue));
        }

        @Override
        public Object fieldValue2ColumnValue(java.util.Date fieldValue) {
            // Null stays null, so a missing date is stored as SQL NULL rather than 0.
            return fieldValue == null ? null : fieldValue.getTime();
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.INTEGER;
        }
    }
}
