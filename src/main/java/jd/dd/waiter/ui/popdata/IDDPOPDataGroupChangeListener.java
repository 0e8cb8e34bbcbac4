/*
 * Callback for changes to the cached POP data groups.
 */
package jd.dd.waiter.ui.popdata;

public interface IDDPOPDataGroupChangeListener {
  void onDataChanged();
}
