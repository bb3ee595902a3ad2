package cn.m4399.common.controller.task;

public abstract class Task<T> {
    protected TaskExecutor<T> executor;
    private ResultCallback<T> callback;

    protected Task(ResultCallback<T> callback) {
        this.callback = callback;
    }

    public void execute() {
        executor.run(this, callback);
    }
}
