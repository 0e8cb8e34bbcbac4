/*
 * Base for smiley grid adapters that accepts a Context but casts it to Activity for VHAdapter, so
 * any non-Activity context throws ClassCastException.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.content.Context;

import jd.dd.seller.ui.util.SmilyParser;

public abstract class SmilyBaseAdapter extends VHAdapter {
	protected SmilyParser mSmileyParser;

	SmilyBaseAdapter(Context context) {
		super((Activity) context);
	}

	private void initSmileyParser(Context context) {
		// SmilyParser is initialized with the context before its singleton is read.
		SmilyParser.init(context);
		mSmileyParser = SmilyParser.getInstance();
	}
	
}
