package jd.dd.seller.json.lowjson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * For serialization and deserialization of annotation
 * @use example:
 *  public class Example{
 *
 *     @JSONField(fieldName="entName")
 *     public Enterprise enterprise;
 * }
 * Change to json format : {"entName": {......}}
 **/

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JSONField {

    // JSON key for the field; JavaBean.parseBeanInfo skips fields left at the empty default.
    String fieldName() default "";

    // No shown code reads this value.
    String type() default "string";

}
