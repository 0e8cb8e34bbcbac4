/*
 * Spinner that also notifies its listener when setSelection is called with the position it last
 * set, a case where AdapterView gives no callback because nothing changed. It registers itself as
 * the base listener and forwards each real selection to the listener given by callers.
 */
package jd.dd.waiter.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public class AllSelectableSpinner extends Spinner implements AdapterView.OnItemSelectedListener{
	private OnItemSelectedListener mOnItemSelectedListener;
	private int mLastPosition;
	
	public AllSelectableSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        super.setOnItemSelectedListener(this);
	}

	public AllSelectableSpinner(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.spinnerStyle);
	}

	public AllSelectableSpinner(Context context) {
		this(context, null);
	}
	
	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		
		// mLastPosition tracks only setSelection calls and starts at 0; the manual callback passes
		// a null view and id 0.
		if (mOnItemSelectedListener != null && position == mLastPosition) {
			mOnItemSelectedListener.onItemSelected(this, null, position, 0);
		}
		
		mLastPosition = position;
	}
	
	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener l) {
		mOnItemSelectedListener = l;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		if (mOnItemSelectedListener != null) {
			mOnItemSelectedListener.onItemSelected(parent, view, position, id);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
