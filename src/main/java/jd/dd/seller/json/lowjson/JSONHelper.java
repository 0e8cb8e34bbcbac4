/*
 * Copies values between @JSONField-annotated Java fields and org.json objects by reflection.
 * putToJson walks the object's class and its superclasses, and writes each annotated field whose
 * type is a primitive, a wrapper or String under the annotation's fieldName. putToObject reads the
 * other way, but only over the runtime class's own declared fields, and it recurses into nested
 * JSONObjects for fields of other types. Both go through getFieldValue and setFieldValue, which
 * make fields accessible and print reflection errors instead of throwing them, so one failed read
 * or write does not stop the caller.
 */
package jd.dd.seller.json.lowjson;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHelper {
    public static String TAG = JSONHelper.class.getSimpleName();

    /**
     * Returns null both when the field holds null and when the read fails, so callers cannot tell
     * the two apart.
     */
    private static Object getFieldValue(Field field, Object object) {
        Object value = null;
        try {
            field.setAccessible(true);
            value = field.get(object);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A value of the wrong type, for example a JSONObject for a bean-typed field, makes Field.set
     * throw IllegalArgumentException; the error is printed and the field keeps its old value.
     */
    private static void setFieldValue(Field field, Object object, Object value) {
        try {
            field.setAccessible(true);
            field.set(object, value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null object writes nothing. Fields are found with getDeclaredFields at each level, so
     * private and inherited fields are covered. An exception from json.put, such as one for a
     * non-finite double, ends the whole walk and leaves the earlier keys already in json.
     */
    public static void putToJson(JSONObject json, Object object) {
        if (object == null) {
            return;
        }
        try {
            Class<?> clazz = object.getClass();
            while (clazz != null) {
                Field[] fields = clazz.getDeclaredFields();
                if (fields != null && fields.length > 0) {
                    for (Field f : fields) {
                        JSONField jField = f.getAnnotation(JSONField.class);
                        if (jField != null) {
                            Class<?> type = f.getType();
                            // isPrimitive matches exact classes only: the eight primitive types,
                            // their wrappers and String.
                            if (JavaBeanFactory.isPrimitive(type)) {
                                json.put(jField.fieldName(), getFieldValue(f, object));
                            }else if(type == Collection.class || type == List.class || type == ArrayList.class){  //Collection fields
                                Type fieldType = f.getGenericType();
                                if (fieldType instanceof ParameterizedType) {
                                    ParameterizedType pt = (ParameterizedType) fieldType;
                                    Type genericClazz = pt.getActualTypeArguments()[0];

                                } else if (fieldType instanceof GenericArrayType) {
                                    GenericArrayType gat = (GenericArrayType) fieldType;
                                    Type genericClazz = gat.getGenericComponentType();
                                    if (genericClazz != null && genericClazz instanceof Class<?>) {
                                        JSONArray array = new JSONArray(getFieldValue(f, object));
                                    }
                                }
                            }
                        }
                    }
                }
                // Moving to the superclass until null also visits Object, which declares no
                // annotated fields.
                clazz = clazz.getSuperclass();
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike putToJson, this does not visit superclass fields. A null object throws inside the try
     * and the error is printed; this is what happens when a recursive call is given a nested field
     * that is still null.
     */
    public static void putToObject(JSONObject json, Object object) {
        try {
            Field[] fields = object.getClass().getDeclaredFields();
            if (fields != null && fields.length > 0) {
                for (Field f : fields) {
                    JSONField jField = f.getAnnotation(JSONField.class);
                    if (jField != null) {
                        try {
                            // Keys are the annotation's fieldName, and an absent key leaves the
                            // field as it was.
                            if (json.has(jField.fieldName())) { 
                                setFieldValue(f, object, json.get(jField.fieldName()));
                            }
                        } catch (org.json.JSONException e) {
                        }
                        // Class.toString gives, for example, "int" for primitives and "class
                        // java.lang.String" for classes, so the suffix test below picks out fields
                        // that are not simple values.
                        String type = f.getType().toString();
                        if (!type.endsWith("String") && !type.endsWith("boolean") && !type.endsWith("Boolean")
                                && !type.endsWith("short") && !type.endsWith("Short") && !type.endsWith("byte") && !type.endsWith("Byte")
                                && !type.endsWith("long") && !type.endsWith("Long") && !type.endsWith("char") && !type.endsWith("Character")
                                && !type.endsWith("int") && !type.endsWith("Integer") && !type.endsWith("double") && !type.endsWith("Double")
                                && !type.endsWith("float") && !type.endsWith("Float")) {
                            // Null if the key is missing or not an object; such a field is
                            // skipped and the remaining fields are still processed.
                            JSONObject subJson = json.optJSONObject(jField.fieldName()); 
                            if (subJson != null) {
                                // For a nested bean, the direct set above failed on type, so the
                                // existing field instance is filled in place. f.get works on
                                // private fields because setFieldValue already made f accessible,
                                // which has always happened by now, since a non-null subJson means
                                // the key exists.
                                putToObject(subJson, f.get(object));
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
