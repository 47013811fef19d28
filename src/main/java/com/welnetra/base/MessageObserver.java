/*
 * Contract for an observer: returning true claims the message and stops delivery to observers
 * after it.
 */
package com.welnetra.base;

import com.welnetra.base.collection.ParamMap;

public interface MessageObserver {
    boolean handleMessage(int what, ParamMap params, ParamMap resultHolder);
}
