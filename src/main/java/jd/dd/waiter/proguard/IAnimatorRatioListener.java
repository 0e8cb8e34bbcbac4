/*
 * Callback contract for receiving a float animation ratio value.
 */
package jd.dd.waiter.proguard;

public interface IAnimatorRatioListener {

    public static String MMETHOD_RATIO_FLOAT = "animatorRatio";

    public void setAnimatorRatio(float ratio);
}
