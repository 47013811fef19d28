/*
 * Callback for calls with a result: the data on success, else the exception.
 */
package com.galdenix.android;

public interface DataActionCallback<T> {
    void onSucceed(T data);

    void onFailed(Exception error);
}
