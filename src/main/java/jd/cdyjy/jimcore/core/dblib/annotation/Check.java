/*
 * Runtime-retained field annotation holding one required condition expression string, in the form
 * its javadoc example shows.
 */
package jd.cdyjy.jimcore.core.dblib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Check {
    /**
     * "age > 5 and age < 100"
     */
    String value();
}
