/*
 * Source-only codes for the status filter. FilterController uses 0 to 4 as checkbox indexes and
 * maps each to a request code; -1 selects no single status.
 */
package jd.dd.waiter.ui.controller.ordermanager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FilterStatusMode {

    int STATUS_ALL = -1;

    int STATUS_COMPLETE = 0;
    int STATUS_CANCEL = 1;
    int STATUS_LOCK = 2;
    int STATUS_WAITING_DEPOT = 3;
    int STATUS_WAITING_CONFIRM = 4;
}
