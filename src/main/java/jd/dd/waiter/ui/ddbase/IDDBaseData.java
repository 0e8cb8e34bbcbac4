/*
 * Contract through which the adapter and holders read each row.
 */
package jd.dd.waiter.ui.ddbase;

/**
 * One row of a recycler list: the holder layout is picked by its view type.
 */
public interface IDDBaseData {
    int getViewType();

    String getTitle();

    CharSequence getDesc();
}
