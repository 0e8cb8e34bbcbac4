/*
 * Marker annotation with no attributes, kept at runtime so reflection can detect it on a field.
 */
package jd.cdyjy.jimcore.core.dblib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NotNull {
}
