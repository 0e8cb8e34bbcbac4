package jd.dd.waiter.ui.dialog;

import android.os.Bundle;

/**
 * Builds the arguments of a BaseDialogFragment: its layout and its message (the dialog's title).
 */
public class DialogBuilder {

    static final String KEY_LAYOUT = "dialog_layout";
    static final String KEY_MSG = "dialog_msg";

    private final Bundle mBundle = new Bundle();

    public DialogBuilder setDialogLayout(int layoutId) {
        mBundle.putInt(KEY_LAYOUT, layoutId);
        return this;
    }

    public DialogBuilder setDialogMsg(int msgId) {
        mBundle.putInt(KEY_MSG, msgId);
        return this;
    }

    public Bundle build() {
        return mBundle;
    }
}
