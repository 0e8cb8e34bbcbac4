/*
 * Callbacks for a dialog's cancel and confirm buttons, the latter with the entered text.
 */
package jd.dd.waiter.ui.util;

public interface DialogClickListener {
    void onCancleClick();
    void onCommitClick(String message);
}
