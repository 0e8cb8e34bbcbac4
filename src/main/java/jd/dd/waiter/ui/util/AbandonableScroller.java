/*
 * Extends Scroller with a flag telling whether the latest animation was cut short by
 * abortAnimation. startScroll clears the flag and abortAnimation sets it, so once scrolling is
 * over a caller can tell an aborted run from a completed one with isAbandoned.
 */
package jd.dd.waiter.ui.util;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class AbandonableScroller extends Scroller {
	private boolean mIsAbandoned;

	public AbandonableScroller(Context context, Interpolator interpolator, boolean flywheel) {
		super(context, interpolator, flywheel);
	}

	public AbandonableScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public AbandonableScroller(Context context) {
		super(context);
	}
	
	@Override
    public void abortAnimation() {
        mIsAbandoned = true;
        super.abortAnimation();
    }
	
	@Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mIsAbandoned = false;
        super.startScroll(startX, startY, dx, dy, duration);
    }
	
	public boolean isAbandoned() {
        return mIsAbandoned;
    }
}
