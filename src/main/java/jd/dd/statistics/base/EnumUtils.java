/*
 * Looks up a constant's name by its value, so numeric ids and states can be logged by name.
 */
package jd.dd.statistics.base;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Names of constants held as static fields.
 */
public class EnumUtils {

    /**
     * The name of the first public static numeric field of clz equal to value, or the value as
     * text when none is.
     */
    public static String getKeyAtValue(long value, Class<?> clz) {
        // getFields returns only public fields, inherited ones included, in no set order, so when
        // two constants are equal either name may come back.
        for (Field field : clz.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // get(null) works only on static fields, hence the check above. Any Number type
                // matches, so byte constants compare too.
                Object v = field.get(null);
                if (v instanceof Number && ((Number) v).longValue() == value) {
                    return field.getName();
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        // Example: 7 with no matching field gives "7".
        return String.valueOf(value);
    }
}
