/*
 * Declares five consecutive int report-type codes, 0 through 4; source retention means the
 * annotation is dropped at compile time while the constants stay usable.
 */
package jd.cdyjy.jimcore.tcp.protocol.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface UserReportTypeEnum
{
    int TYPE_AD = 0;

    int TYPE_CHEAT = 1;

    int TYPE_SEX = 2;

    int TYPE_VIRUSES = 3;

    int TYPE_OTHER = 4;
}
