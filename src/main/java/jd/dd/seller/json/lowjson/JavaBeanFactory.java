/*
 * Builds Java objects from org.json objects, using the field lists that JavaBean.parseBeanInfo
 * produces. parseJSON2Object creates the root instance and hands it to parser, which walks each
 * listed field. Simple values are copied as given; List, Collection or ArrayList fields get a new
 * ArrayList of simple values or nested beans; any other type is parsed recursively from a nested
 * object. Missing keys and type mismatches are swallowed, so a field with no match in the json
 * keeps whatever the constructor gave it. isPrimitive decides which types count as simple values,
 * and JSONHelper uses it too.
 */
package jd.dd.seller.json.lowjson;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jd.dd.waiter.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavaBeanFactory {
    public static String TAG = JavaBeanFactory.class.getSimpleName();

    /**
     * Filled once in the static block and only read afterwards. It holds 17 classes: the eight
     * primitive types, their wrappers and String.
     */
    private static final Set<Class<?>> primitiveClasses = new HashSet<>();

    static {
        primitiveClasses.add(boolean.class);
        primitiveClasses.add(Boolean.class);
        primitiveClasses.add(char.class);
        primitiveClasses.add(Character.class);
        primitiveClasses.add(byte.class);
        primitiveClasses.add(Byte.class);
        primitiveClasses.add(short.class);
        primitiveClasses.add(Short.class);
        primitiveClasses.add(int.class);
        primitiveClasses.add(Integer.class);
        primitiveClasses.add(long.class);
        primitiveClasses.add(Long.class);
        primitiveClasses.add(float.class);
        primitiveClasses.add(Float.class);
        primitiveClasses.add(double.class);
        primitiveClasses.add(Double.class);
        primitiveClasses.add(String.class);
    }

    /**
     * Tests exact membership, so Object or Number does not count as simple even when it holds a
     * number.
     */
    public static boolean isPrimitive(Class<?> clazz) {
        return primitiveClasses.contains(clazz);
    }

    /**
     * A null json gives null. A class without a no-arg constructor, or one whose constructor
     * fails, throws instead of returning a partly filled object.
     */
    @SuppressWarnings("unchecked")
    public static final <T> T parseJSON2Object(JSONObject json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        T object = null;
        JavaBean beanInfo = JavaBean.parseBeanInfo(clazz);
        object = (T) createInstance(beanInfo);
        if (object == null) {
            throw new JSONException("create the clazz bean was error. " + clazz);
        }
        parser(object, json, beanInfo);
        return object;
    }

    /**
     * Recurses for nested beans and bean lists. A null object, such as a nested instance that
     * could not be created, is skipped.
     */
    private static void parser(Object object, JSONObject json, JavaBean beanInfo) {
        if (object == null) {
            return;
        }

        List<JavaBeanField> fieldInfoList = beanInfo.getFieldList();
        for (JavaBeanField fieldInfo : fieldInfoList) {
            Class<?> fieldClass = fieldInfo.getFieldClass();
            // json.get throws when the key is missing, so such fields keep their initial value;
            // otherwise the value goes to setValue exactly as org.json parsed it.
            if (isPrimitive(fieldClass)) {
                try {
                    Object value = json.get(fieldInfo.getName());
                    fieldInfo.setValue(object, value);
                } catch (Exception e) {
                }
            } else if(fieldClass == Collection.class || fieldClass == List.class || fieldClass == ArrayList.class) {
                Type[] types = null;
                Type genericClazz = null;
                Type type = fieldInfo.getFieldType();
                if (type instanceof ParameterizedType) {
                    ParameterizedType pt = (ParameterizedType) type;
                    types = pt.getActualTypeArguments();
                    genericClazz = types[0];
                }
                // The element type must be a plain class. A wildcard, or a parameterized element
                // such as List<List<X>>, leaves genericClazz not a Class and the field untouched.
                if (genericClazz != null && genericClazz instanceof Class) {
                    Class<?> itemClazz = (Class<?>)genericClazz;
                    ArrayList<Object> list = null;
                    try {
                        // A missing key or a non-array value throws and is caught below, leaving
                        // list null, which is then set on the field. An empty array also gives
                        // null, not an empty list.
                        JSONArray array = json.getJSONArray(fieldInfo.getName());
                        int len = array.length();
                        if (len > 0) {
                            list = new ArrayList<Object>();
                            if (isPrimitive(itemClazz)) {
                                for (int i = 0; i < len; i ++) {
                                    try {
                                        // Elements are stored as parsed by org.json, except that
                                        // numbers for a List<Long> are widened to Long.
                                        Object item = array.get(i);
                                        if (itemClazz == Long.class && item instanceof Number) {
                                            item = ((Number) item).longValue();
                                        }
                                        list.add(item);
                                    } catch (Exception e) {
                                    }
                                }
                            } else if (itemClazz == Collection.class || itemClazz == List.class || itemClazz == ArrayList.class) {
                                for (int i = 0; i < len; i ++) {

                                }
                            } else {
                                // Each element is parsed as a bean of the element class. A
                                // non-object element makes getJSONObject throw, which stops the
                                // loop, but the elements read so far are still set: for example,
                                // [{..},{..},5] gives a two-item list.
                                for (int i = 0; i < len; i ++) {
                                    JavaBean bInfo = JavaBean.parseBeanInfo((Class<?>)genericClazz);
                                    Object subObj = createInstance(bInfo);
                                    JSONObject oJson = array.getJSONObject(i);
                                    parser(subObj, oJson, bInfo);
                                    list.add(subObj);
                                }
                            } 
                        }
                    } catch (org.json.JSONException e) {
                    }
                    try {
                        fieldInfo.setValue(object, list);
                    } catch (Exception e2) {
                    }
                }
            } else {
                try {
                    // getJSONObject throws for a missing or non-object value; the error is logged
                    // and the field is left unset.
                    JSONObject oJson = json.getJSONObject(fieldInfo.getName());
                    JavaBean bInfo = JavaBean.parseBeanInfo(fieldClass);
                    Object subObj = createInstance(bInfo);
                    parser(subObj, oJson, bInfo);
                    fieldInfo.setValue(object, subObj);
                } catch (Exception e) {
                    LogUtils.d(e.toString());
                }
            }
        }
    }

    /**
     * Returns null when there is no constructor. parseBeanInfo always stores a zero-parameter
     * constructor, so the first branch is the one taken, and a constructor that throws leads to a
     * JSONException that carries the cause.
     */
    private static Object createInstance(JavaBean beanInfo) {
        Object object = null;
        if (beanInfo == null || beanInfo.getDefaultConstructor() == null) {
            return object;
        }
        try {
            Constructor<?> constructor = beanInfo.getDefaultConstructor();

            if (constructor.getParameterTypes().length == 0) {
                object = constructor.newInstance();
            } else {
                object = beanInfo.createNewInstance();
            }
        } catch (Exception e) {
            object = beanInfo.createNewInstance();
            throw new JSONException("create instance error, class " + beanInfo.toString(), e);
        }
        return object;
    }
}
