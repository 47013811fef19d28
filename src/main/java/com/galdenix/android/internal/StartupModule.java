/*
 * Two-phase startup contract: the controller attaches every module before starting any.
 */
package com.galdenix.android.internal;

import android.content.Context;

interface StartupModule {
    void attachContext(Context context);

    void start();
}
