/*
 * Handles a Task<T> and reports through a ResultCallback of the same T.
 */
package cn.m4399.common.controller.task;

public interface TaskHandler<T> {
    void handle(Task<T> task, ResultCallback<T> callback);
}
