/*
 * Source-only codes for a child's role in a group; the group sums only codes 10 to 19, which
 * includes the hidden code 11, while 1 marks the total row.
 */
package jd.dd.waiter.ui.popdata.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface POPdataChildType {
    /**
     * 开始：合计
     */
    int TYPE_TOTAL = 1;
    /**
     * 开始：普通的可隐藏的指标栏位值
     */
    int TYPE_NORMAL_HIDDEN = 11;
    /**
     * 开始：普通的指标栏位值
     */
    int TYPE_NORMAL = 10;
    /**
     * 结束：普通的指标栏位值
     */
    int TYPE_NORMAL_END = 19;
    /**
     * 开始：其它的相关信息
     */
    int TYPE_OTHER = 20;
}
