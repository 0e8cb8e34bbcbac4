/*
 * Describes a class for JSON parsing: its no-arg constructor and the list of public instance
 * fields that carry a non-empty @JSONField name. parseBeanInfo builds that description and rejects
 * classes with no usable constructor. JavaBeanFactory then uses the constructor and the field list
 * to create and fill instances. add keeps the field list free of duplicate names, and getField
 * looks entries up by that name.
 */
package jd.dd.seller.json.lowjson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JavaBean {

    private final Class<?> clazz;
    private Constructor<?> defaultConstructor;
    /**
     * Holds entries in the order they are found, subclass first; names are unique because add
     * refuses repeats.
     */
    private final List<JavaBeanField> fieldList = new ArrayList<JavaBeanField>();

    public JavaBean(Class<?> clazz) {
        this.clazz = clazz;
    }

    public Constructor<?> getDefaultConstructor() {
        return defaultConstructor;
    }

    public void setDefaultConstructor(Constructor<?> defaultConstructor) {
        this.defaultConstructor = defaultConstructor;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    /**
     * Uses Class.newInstance instead of the stored constructor, so a non-public constructor fails
     * here and null is returned.
     */
    public Object createNewInstance() {
        Object object;
        try {
            object = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            object = null;
        }
        return object;
    }

    public String getClassSimpleName() {
        return clazz.getSimpleName();
    }

    public String getClassName() {
        return clazz.getName();
    }

    public List<JavaBeanField> getFieldList() {
        return fieldList;
    }

    /**
     * Scans the list in order and returns the first entry with an equal name, or null when none
     * matches.
     */
    public JavaBeanField getField(String name) {
        JavaBeanField field = null;
        for (JavaBeanField info : fieldList) {
            if (info.getName().equals(name)) {
                field = info;
                break;
            }
        }
        return field;
    }

    /**
     * Returns false without adding when an entry of the same name exists, so the first one added
     * is kept.
     */
    public boolean add(JavaBeanField beanField) {
        boolean isSuccess = false;
        for (JavaBeanField field : fieldList) {
            if (field.getName().equals(beanField.getName())) {
                return isSuccess;
            }
        }
        isSuccess = fieldList.add(beanField);
        return isSuccess;
    }

    /**
     * Throws when the class is abstract or has no zero-argument constructor. The constructor is
     * made accessible so that a private one still works with createInstance.
     */
    public static JavaBean parseBeanInfo(Class<?> clazz) {
        Type type = clazz;
        JavaBean jBeanInfo = new JavaBean(clazz);
        Constructor<?> defaultConstructor = getDefaultConstructor(clazz);
        if (defaultConstructor == null) {
            throw new JSONException("default constructor not found. " + clazz);
        }
        defaultConstructor.setAccessible(true);
        jBeanInfo.setDefaultConstructor(defaultConstructor);
        Class<?> tmpClass = clazz;
        while (tmpClass != null) {
            // getFields also returns public fields inherited from superclasses, so the same field
            // shows up again while walking up; the name check below skips it. Only public fields
            // are ever considered.
            for (Field f : tmpClass.getFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                boolean alreadyAdded = false;
                for (JavaBeanField field : jBeanInfo.getFieldList()) {
                    if (field.getName().equals(f.getName())) {
                        alreadyAdded = true;
                    }
                }
                if (alreadyAdded) {
                    continue;
                }

                f.getName();
                JSONField jInfo = f.getAnnotation(JSONField.class);
                // Fields with no annotation or with an empty fieldName are left out of the bean
                // description.
                if (jInfo != null && jInfo.fieldName().length() != 0) {
                    String name = jInfo.fieldName();
                    // The type passed here is always the class being parsed, while tmpClass
                    // records the level where the field was found.
                    JavaBeanField fieldInfo = new JavaBeanField(name, f, tmpClass, type);
                    jBeanInfo.add(fieldInfo);
                }
            }
            tmpClass = tmpClass.getSuperclass();
        }
        return jBeanInfo;
    }

    /**
     * Looks only at the class's own declared fields and returns null instead of throwing when the
     * name is absent.
     */
    public static Field getField(Class<?> clazz, String fieldName) {
        Field field = null;
        try {
            field = clazz.getDeclaredField(fieldName);
        } catch (Exception e) {
        }
        return field;
    }

    /**
     * Abstract classes, interfaces included, return null. Constructors are checked in
     * getDeclaredConstructors order and any visibility qualifies. A non-static inner class has no
     * parameterless constructor, because its constructors take the enclosing instance.
     */
    public static Constructor<?> getDefaultConstructor(Class<?> clazz) {
        Constructor<?> defaultConstructor = null;
        if (Modifier.isAbstract(clazz.getModifiers())) {
            return defaultConstructor;
        }
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            if (constructor.getParameterTypes().length == 0) {
                return constructor;
            }
        }
        return defaultConstructor;
    }
}
