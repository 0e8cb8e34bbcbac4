/*
 * Source-only codes for the date filter. FilterController also uses each value as an index into
 * its date buttons.
 */
package jd.dd.waiter.ui.controller.ordermanager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FilterDateMode {

    int MODE_TODAY = 0;
    int MODE_WEEK = 1;
    int MODE_MONTH = 2;

}
