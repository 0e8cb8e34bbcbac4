/*
 * Event that pairs the integer type passed to BaseEvent with an Android Context, which setConetxt
 * can swap after construction.
 */
package com.weltetia.jdpush.entity;

import android.content.Context;

public class CustomerEvent extends BaseEvent {
	private Context conetxt;

	public CustomerEvent(int type, Context conetxt) {
		super(type);
		this.conetxt = conetxt;
	}

	public Context getConetxt() {
		return conetxt;
	}

	public void setConetxt(Context conetxt) {
		this.conetxt = conetxt;
	}
}
