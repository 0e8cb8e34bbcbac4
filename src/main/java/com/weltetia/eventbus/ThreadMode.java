/*
 * The delivery modes a @Subscribe method can name; ASYNC is the only one.
 */
package com.weltetia.eventbus;

/**
 * Where a subscriber method runs: ASYNC on a pool thread apart from the posting thread.
 */
public enum ThreadMode {
    ASYNC
}
