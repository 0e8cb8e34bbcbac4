/*
 * Builds the app's alert, copy, edit and wait dialogs. The alert-style methods all route to show,
 * which adds the title and each button only when its text is non-empty. show displays the dialog
 * unless the context is a finishing activity, and the edit dialog follows the same rule. The two
 * wait dialogs are only built; the caller shows and dismisses them. Every method returns its
 * dialog, whether shown or not.
 */
package jd.dd.waiter.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.temp.EditDialog;
import jd.dd.waiter.ui.util.DialogClickListener;

/**
 * The app's common dialogs: confirm (ok/cancel), notice (ok only), copy, edit and the request
 * (wait) dialog. Each show method shows the dialog at once and returns it; nothing is shown on a
 * finishing activity.
 */
public class DialogUtil {

    /**
     * Ok/cancel without a title; the cancel button only closes the dialog.
     */
    public static Dialog showDialogWithOkCancel(Context context, String message, DialogInterface.OnClickListener okListener) {
        return showDialogWithOkCancel(context, null, message, okListener);
    }

    public static Dialog showDialogWithOkCancel(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        return show(context, title, message, context.getString(R.string.button_confirm), okListener,
                context.getString(R.string.button_cancel), null);
    }

    /**
     * Ok/cancel with the buttons' texts; a null listener only closes the dialog.
     */
    public static Dialog showDialogWithOkCancel(Context context, String message, DialogInterface.OnClickListener okListener,
                                                String okText, DialogInterface.OnClickListener cancelListener, String cancelText) {
        // An empty okText or cancelText leaves that button out, since show skips buttons without
        // text.
        return show(context, null, message, okText, okListener, cancelText, cancelListener);
    }

    /**
     * A notice with one button.
     */
    public static Dialog showDialogOnlyOk(Context context, String title, String message, String okText,
                                          DialogInterface.OnClickListener okListener) {
        // No cancel text is given, so show adds no second button.
        return show(context, title, message, okText, okListener, null, null);
    }

    /**
     * Shows a text with a button that puts it on the clipboard; the listener, if any, runs after.
     */
    public static Dialog showCopyDialog(final Context context, String title, final String content,
                                        final DialogInterface.OnClickListener listener) {
        return show(context, title, content, context.getString(R.string.copy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs on the copy button, and the dialog closes as it does for any positive
                // button. A null content is copied as empty text under a null clip label.
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null, content == null ? "" : content));
                Toast.makeText(context, R.string.copy_success, Toast.LENGTH_SHORT).show();
                // The caller's listener gets the same dialog and button, after the copy.
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        }, context.getString(R.string.button_cancel), null);
    }

    /**
     * An edit dialog holding text; on confirm the listener gets the text, which may be at most
     * maxCount characters long.
     */
    public static EditDialog showEditDialog(Context context, String title, String text, DialogClickListener listener, int maxCount) {
        EditDialog dialog = new EditDialog(context);
        dialog.setTitleText(title);
        dialog.setMessage(text);
        dialog.setMaxCount(maxCount);
        dialog.setEditMaxCount(maxCount);
        dialog.setOnClickListener(listener);
        // On a finishing activity the dialog is built and returned but not shown.
        if (canShow(context)) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * The wait dialog shown while a request runs: a spinner and the prompt (or "loading").
     * Not shown yet; back cancels it.
     */
    public static Dialog createRequestDialog(Activity activity, String prompt) {
        Dialog dialog = new Dialog(activity, R.style.CustomProgressDialog);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // The padding uses the system display density, since dp2px takes no context.
        int pad = DensityUtil.dp2px(16);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(TextUtils.isEmpty(prompt) ? activity.getString(R.string.loading) : prompt);
        layout.addView(text);
        dialog.setContentView(layout);
        // Back cancels the dialog but a touch outside does not, so a stray tap cannot close it
        // while the request runs.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The wait dialog with only a spinner and no dimmed background.
     */
    public static Dialog createRequestDialogNoBackground(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.CustomProgressDialog);
        dialog.setContentView(new ProgressBar(activity));
        Window window = dialog.getWindow();
        if (window != null) {
            // A dim of 0 keeps the screen behind at full brightness; the null check covers a
            // dialog without a window.
            window.setDimAmount(0f);
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private static Dialog show(Context context, String title, String message, String okText,
                               DialogInterface.OnClickListener okListener, String cancelText,
                               DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An empty title is left unset, so the dialog has no title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (!TextUtils.isEmpty(okText)) {
            builder.setPositiveButton(okText, okListener);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, cancelListener);
        }
        // create is used rather than show, so the dialog can be returned unshown when canShow
        // fails.
        AlertDialog dialog = builder.create();
        if (canShow(context)) {
            dialog.show();
        }
        return dialog;
    }

    private static boolean canShow(Context context) {
        // Any context that is not an activity always passes; an activity passes until it starts
        // finishing.
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }
}
