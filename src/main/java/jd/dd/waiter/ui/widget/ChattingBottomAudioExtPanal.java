/*
 * LinearLayout subclass with no behaviour of its own: its three constructors only pass their
 * arguments to LinearLayout, and TAG holds the class's simple name.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ChattingBottomAudioExtPanal extends LinearLayout {
    private final String TAG = ChattingBottomAudioExtPanal.class.getSimpleName();

    public ChattingBottomAudioExtPanal(Context context) {
        super(context);
    }

    public ChattingBottomAudioExtPanal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChattingBottomAudioExtPanal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
