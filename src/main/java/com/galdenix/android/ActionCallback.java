/*
 * Callback for calls without a result: success, or the failure's exception.
 */
package com.galdenix.android;

public interface ActionCallback {
    void onSucceed();

    void onFailed(Exception error);
}
