/*
 * Source-only int codes for which ranking a POP data entry opens: goods, goods refund or service,
 * with -1 meaning no ranking.
 */
package jd.dd.waiter.ui.popdata.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DDPOPDateTopType {
    /**
     * 默认无排行榜
     */
    int NONE = -1;
    /**
     * 入口类型：货品排行
     */
    int DEPOT = 0;
    /**
     * 入口类型：货品退款排行
     */
    int REFUND = 1;
    /**
     * 入口类型：服务排名
     */
    int SERVICE = 2;
}
