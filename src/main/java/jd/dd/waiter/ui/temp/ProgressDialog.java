/*
 * Builds a centered white panel in code, with a horizontal progress bar above a count label, and
 * sets it as the dialog's content. setProgress then updates both views together and may be called
 * again and again while the dialog shows.
 */
package jd.dd.waiter.ui.temp;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jd.dd.waiter.R;

/**
 * A dialog showing the progress of a batch: a bar and "current/total". Back cancels it.
 */
public class ProgressDialog extends Dialog {

    private final ProgressBar mBar;
    private final TextView mText;

    public ProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xFFFFFFFF);
        // 16 dp turned into pixels by the screen density, e.g. 32 px at density 2.0; the bar below
        // is made 200 dp wide by the same rule.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        // Passing the horizontal style attribute gives a bar that fills toward a maximum; without
        // it the bar would be drawn as the default spinner.
        mBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        layout.addView(mBar, new LinearLayout.LayoutParams((int) (200 * context.getResources().getDisplayMetrics().density),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mText = new TextView(context);
        layout.addView(mText);
        setContentView(layout);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * current of total done, e.g. 1 of 3 shows "1/3".
     */
    public void setProgress(int current, int total) {
        // The maximum is set before the progress so that a new value above the old maximum is not
        // clamped to it, e.g. when going from 1/1 to 2/3.
        mBar.setMax(total);
        mBar.setProgress(current);
        mText.setText(current + "/" + total);
    }
}
