/*
 * Marker type parameterized by a task's result type, with no methods.
 */
package cn.m4399.common.controller.task;

public interface ResultCallback<T> {
}
