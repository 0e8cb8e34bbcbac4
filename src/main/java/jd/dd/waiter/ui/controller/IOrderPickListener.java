package jd.dd.waiter.ui.controller;

/**
 * Told by {@link OrderPickController} when the goods-picking mode of an order changes.
 */
public interface IOrderPickListener {

    /** The picking mode was entered (true) or left (false). */
    void onEnterPickMode(boolean isPickMode);

    /** The goods of the order were all picked and the picking is done. */
    void onFinishPick();
}
