/*
 * A frame that shows an icon above a title in a single TextView, using the compound drawable in
 * the TextView's top slot. The TextView is looked up once and cached.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import jd.dd.waiter.R;

/**
 * The box a list shows when it has nothing: an icon above a title, in its TextView "empty"
 * (one is made when the layout holds none).
 */
public class EmptyView extends FrameLayout {

    private TextView mText;

    public EmptyView(Context context) {
        super(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView text() {
        // The lookup happens only on first use; later calls reuse the cached view. A view made
        // here is centred and takes the empty id, so later lookups find it.
        if (mText == null) {
            mText = (TextView) findViewById(R.id.empty);
            if (mText == null) {
                mText = new TextView(getContext());
                mText.setId(R.id.empty);
                addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
        }
        return mText;
    }

    public void showStatusAtIconWithTitle(int iconRes, int titleRes) {
        TextView text = text();
        // Passing the resource only in the top slot puts the icon above the text, drawn at its own
        // size; 0 leaves the other sides empty.
        text.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        text.setText(titleRes);
    }
}
