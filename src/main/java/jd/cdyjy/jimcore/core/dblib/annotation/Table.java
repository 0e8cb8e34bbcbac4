/*
 * Runtime-retained class annotation giving a table name and an SQL statement to run once the table
 * is created, both empty by default.
 */
package jd.cdyjy.jimcore.core.dblib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    /**
     * 表名
     */
    String name() default "";

    /**
     * 表创建完成之后, 执行的sql语句
     */
    String execAfterTableCreated() default "";
}
