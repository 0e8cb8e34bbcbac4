/*
 * Source-only int codes telling which screen asked for a shop token: account management (-1), POP
 * data (1) or marketing (2).
 */
package jd.dd.waiter.ui.popdata.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DDShopTokenType {
    /**
     * 来自账号管理界面
     */
    int WORKSPACE = -1;
    /**
     * 来自POP数据界面
     */
    int POPDATA = 1;
    /**
     * 来自营销活动界面
     */
    int COUPON = 2;
}
