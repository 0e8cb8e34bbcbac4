/*
 * Row data with per-view texts; DDHolderTextViewArray reads them.
 */
package jd.dd.waiter.ui.ddbase;

import android.util.SparseArray;

/**
 * Row data whose texts are keyed by the id of the text view that shows them.
 */
public class DDVHOMap extends DDBaseData {
    public SparseArray<CharSequence> mExtra;
}
