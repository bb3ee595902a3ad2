package cn.m4399.common.controller.task;

public interface TaskExecutor<T> {
    void run(Task<T> task, ResultCallback<T> callback);
}
