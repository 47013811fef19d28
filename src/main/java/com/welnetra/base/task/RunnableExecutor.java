/*
 * Posts a runnable at once, under a name or after a delay, and removes a posted one; each post
 * returns a boolean.
 */
package com.welnetra.base.task;

import java.util.concurrent.TimeUnit;

public interface RunnableExecutor {
    boolean post(Runnable runnable);

    boolean post(Runnable runnable, String name);

    boolean postDelayed(Runnable runnable, String name, long delay, TimeUnit unit);

    void remove(Runnable runnable);
}
