/*
 * Queues messages by their what code, at once or after a delay under a name tag. It removes queued
 * messages by code, or by code and tag.
 */
package com.welnetra.base.task;

import com.welnetra.base.collection.ParamMap;

import java.util.concurrent.TimeUnit;

public interface TaskDispatcher {
    boolean put(int what, ParamMap params);

    boolean putDelayed(int what, ParamMap params, Object nameTag, long delay, TimeUnit unit);

    void remove(int what);

    void remove(int what, Object nameTag);
}
