/*
 * Source-only codes for RespPopDataChild formatting: 0 prints two decimals, and any other value
 * prints a truncated whole number.
 */
package jd.dd.waiter.ui.popdata.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface POPdataChildFormatType {
    /**
     * double
     */
    int FMT_FLOAT = 0;
    /**
     * long
     */
    int FMT_INT = 1;
}
