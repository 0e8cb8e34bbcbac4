/*
 * A LinearLayout subclass that adds no behaviour of its own: each of its three constructors only
 * forwards to the matching LinearLayout constructor.
 */
package jd.dd.seller.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ChattingBottomAudioExtPanal extends LinearLayout{
	private final String TAG = ChattingBottomAudioExtPanal.class.getSimpleName();
	
	
	public ChattingBottomAudioExtPanal(Context context) {
		super(context);
	}
	public ChattingBottomAudioExtPanal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ChattingBottomAudioExtPanal(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

}
