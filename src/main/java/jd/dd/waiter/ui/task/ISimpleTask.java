/*
 * Callback that receives a task id and an untyped result object.
 */
package jd.dd.waiter.ui.task;

public interface ISimpleTask {
    void onSimpleTaskFinish(int taskId, Object result);
}
