/*
 * A task runs by passing itself and its callback to mHandler, which subclasses must assign
 * beforehand.
 */
package cn.m4399.common.controller.task;

public abstract class Task<T> {
    protected TaskHandler<T> mHandler;
    private ResultCallback<T> callback;

    protected Task(ResultCallback<T> callback) {
        this.callback = callback;
    }

    public void execute() {
        mHandler.handle(this, callback);
    }
}
