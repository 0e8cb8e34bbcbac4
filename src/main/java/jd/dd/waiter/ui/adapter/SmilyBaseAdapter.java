/*
 * Base for smiley grid adapters; its constructor casts the given Context to Activity for
 * VHAdapter, so callers must pass an Activity.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.content.Context;

import jd.dd.waiter.ui.util.SmilyParser;

/**
 * 表情适配器
 * 
 */
public abstract class SmilyBaseAdapter extends VHAdapter {

	protected SmilyParser mSmileyParser;

	SmilyBaseAdapter(Context context) {
		super((Activity) context);
	}

	/**
	 * 初始化表情管理类
	 */
	private void initSmileyParser(Context context) {
		SmilyParser.init(context);
		mSmileyParser = SmilyParser.getInstance();
	}
}
