/*
 * Declares a sink for module events (counted and timed, or tagged with an id) and for errors.
 */
package com.welnetra.base.task.metrics;

public interface TaskMetrics {
    void onEvent(String module, String event, int count, int duration);

    void onEvent(String module, String event, long id);

    void onError(String module, Throwable throwable);
}
