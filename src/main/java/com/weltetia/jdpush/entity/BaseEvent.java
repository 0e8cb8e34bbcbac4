/*
 * The action code is fixed at construction and cannot change afterwards.
 */
package com.weltetia.jdpush.entity;

/**
 * Base of the events posted on the event bus: the action code the handler switches on.
 */
public class BaseEvent {
	private int action;

	public BaseEvent(int action) {
		this.action = action;
	}

	public int getAction() {
		return action;
	}
}
