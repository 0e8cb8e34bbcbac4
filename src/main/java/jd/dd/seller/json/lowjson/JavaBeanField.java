/*
 * Pairs a JSON key with the reflected field that receives its value, and exposes the field's raw
 * and generic types so a value can be converted before setValue writes it.
 */
package jd.dd.seller.json.lowjson;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * One JSON-mapped field of a bean: its JSON name and the reflected field it is written to.
 */
public class JavaBeanField {

    private final String name;
    private final Field field;

    public JavaBeanField(String name, Field field, Class<?> declaringClass, Type beanType) {
        this.name = name;
        this.field = field;
    }

    public String getName() {
        return name;
    }

    public Class<?> getFieldClass() {
        return field.getType();
    }

    /**
     * The generic type, so a list field gives its element type.
     */
    public Type getFieldType() {
        return field.getGenericType();
    }

    public void setValue(Object object, Object value) throws IllegalAccessException {
        // setAccessible lets private bean fields be written; field.set throws
        // IllegalArgumentException when the value does not fit the field's type.
        field.setAccessible(true);
        field.set(object, value);
    }
}
