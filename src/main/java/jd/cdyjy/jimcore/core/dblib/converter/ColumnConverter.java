package jd.cdyjy.jimcore.core.dblib.converter;

import android.database.Cursor;

import jd.cdyjy.jimcore.core.dblib.sqlite.ColumnDbType;

/**
 * Description: 列数据转换器接口
 */
public interface ColumnConverter<T> {
    /**
     * 把数据库中的列值转化为属性值
     */
    T getFieldValue(Cursor cursor, int index);

    /**
     * 把字符串形式的列值转化为属性值
     */
    T getFieldValue(final String columnStringValue);

    /**
     * 把属性值转化为数据库可以存储的列值
     */
    Object fieldValue2ColumnValue(T fieldValue);

    /**
     * 获取数据库表对应的数据类型
     */
    ColumnDbType getColumnDbType();

}
