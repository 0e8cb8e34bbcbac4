/*
 * Runtime-retained field annotation with two required strings, a target and a value column,
 * neither with a default, so both must be given.
 */
package jd.cdyjy.jimcore.core.dblib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Finder {
    /**
     * 目标对象, 要查的对象的class 全名
     */
    String targetColumn();

    /**
     * 要使用哪个字段db方式获得的值
     */
    String valueColumn();
}
