/*
 * Receives each dispatched message with its params and tag, and separately any Throwable its
 * handling threw.
 */
package com.welnetra.base.task;

import com.welnetra.base.collection.ParamMap;

public interface MessageSink {
    void handleMessage(int what, ParamMap params, Object from);

    void handleError(int what, ParamMap params, Object from, Throwable throwable);
}
