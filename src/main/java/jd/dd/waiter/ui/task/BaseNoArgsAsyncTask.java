/*
 * BaseAsyncTask variant whose execute parameters are Void, so it takes no inputs.
 */
package jd.dd.waiter.ui.task;

public abstract class BaseNoArgsAsyncTask<T> extends BaseAsyncTask<Void, T> {
}
