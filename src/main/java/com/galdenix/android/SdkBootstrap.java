/*
 * Registers, once per process, activity lifecycle callbacks on the host Application and counts
 * started activities. Each time the count rises from zero, the controller's handleAppForeground
 * runs with the activity that started.
 */
package com.galdenix.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.galdenix.android.internal.GaldeNixController;

/**
 * Watches the host app's activities and tells the controller when the app comes to the
 * foreground.
 */
public final class SdkBootstrap {
    /**
     * Set only after a usable Application is found, so an early call with a null or
     * non-Application context leaves later calls free to register.
     */
    private static boolean attached;
    private static int startedCount;

    public static synchronized void attachContext(Context context) {
        if (attached || context == null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        attached = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityStarted(Activity activity) {
                        // The post-increment compares the old count: A starting takes 0 to 1 and
                        // fires; B starting takes 1 to 2 and does not; once both stop, the next
                        // start fires again.
                        if (startedCount++ == 0) {
                            GaldeNixController.instance().handleAppForeground(activity);
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // Clamped at zero so a stop with no counted start, such as an activity
                        // started before registration, cannot push the count negative.
                        startedCount = Math.max(0, startedCount - 1);
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }
}
