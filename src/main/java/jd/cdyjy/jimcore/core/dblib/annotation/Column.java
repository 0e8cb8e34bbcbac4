/*
 * Runtime-retained field annotation giving a column name and a default value as strings, both of
 * which are empty when omitted.
 */
package jd.cdyjy.jimcore.core.dblib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * 列名
     */
    String column() default "";
    
    /**
     * 默认值
     */
    String defaultValue() default "";
}
