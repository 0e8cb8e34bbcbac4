/*
 * Runtime-retained field annotation with an optional column name and a required reference string
 * written as "table(column)".
 */
package jd.cdyjy.jimcore.core.dblib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Foreign {
    /**
     * 列名
     */
    String column() default "";

    /**
     * "table(column)"
     */
    String foreign();
}
