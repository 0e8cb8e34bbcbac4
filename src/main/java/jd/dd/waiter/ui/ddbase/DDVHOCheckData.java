/*
 * Group row data with a check box flag that can lock it, and an item id.
 */
package jd.dd.waiter.ui.ddbase;

/**
 * A group row with a check box: its checked state is isVisible; disable locks the box.
 */
public class DDVHOCheckData extends DDBaseGroupData {
    public boolean disable;
    public int itemId;
}
