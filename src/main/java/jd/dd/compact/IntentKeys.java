/*
 * Holds shared string constants, each used as a key. Several literal values differ from their
 * constant names, so code reading these keys must match the value, not the name.
 */
package jd.dd.compact;

public interface IntentKeys {
    String MODE = "mode";
    String STATUS = "status";
    String PID = "pid";
    String CUSTOMER = "customer";
    String WAITER = "waiter";
    String PUSH = "push";
    String SEND_NOW = "send_ow";
    String TIME = "time";
    String TYPE = "type";
    String TARGET = "target";
    String CHANNEL = "channel";
    String POPDATA = "popdata";
    String CUSTOMER_APP = "customer_app";
    String MAIN_PAGE_INDEX = "start_at_type_from_third_app";
    String MAIN_PAGE_USER = "user_from_third_app";
    String IMG = "img";
    String CLZ = "class";

    String MAIN_PAGE_INDEX_EXTRA = "start_at_type_from_third_app_extra";
}
