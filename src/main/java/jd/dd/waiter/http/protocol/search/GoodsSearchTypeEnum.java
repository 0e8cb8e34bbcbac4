/*
 * Annotation kept only in source that holds two string constants naming where a goods search runs:
 * within a shop or across the main site.
 */
package jd.dd.waiter.http.protocol.search;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface GoodsSearchTypeEnum {

    String SHOP = "SEARCH_FROM_SHOP";

    String GLOBAL = "SEARCH_FROM_MAIN_SITE";
}
