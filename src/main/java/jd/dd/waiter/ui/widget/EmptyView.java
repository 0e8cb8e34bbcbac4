package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jd.dd.waiter.R;

/**
 * The empty state of a list: an icon above a title, shown in its text view (R.id.empty).
 */
public class EmptyView extends FrameLayout {

    public EmptyView(Context context) {
        super(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showStatusAtIconWithTitle(int iconRes, int titleRes) {
        View v = findViewById(R.id.empty);
        if (v instanceof TextView) {
            TextView title = (TextView) v;
            title.setText(titleRes);
            title.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
    }
}
