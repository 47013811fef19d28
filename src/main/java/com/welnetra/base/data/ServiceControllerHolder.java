/*
 * Holds the ObserverModule that subclasses subscribe to and post through; it stays null until
 * bindServiceController is called, so code that calls serviceController() without a null check
 * needs a bound controller.
 */
package com.welnetra.base.data;

import android.support.annotation.NonNull;

import com.welnetra.base.ObserverModule;

public abstract class ServiceControllerHolder {
    protected ObserverModule mServiceController;

    public void bindServiceController(@NonNull ObserverModule serviceController) {
        mServiceController = serviceController;
    }

    public ObserverModule serviceController() {
        return mServiceController;
    }
}
