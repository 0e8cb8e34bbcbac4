/*
 * Declares a single no-argument callback named for page selection.
 */
package jd.dd.waiter.ui.fragment;

public interface IFragmentPageSelectedListener {
    public void onPageSelected();
}
