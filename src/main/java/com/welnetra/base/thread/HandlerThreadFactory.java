/*
 * Builds thread factories that name each thread from a caller's prefix plus a counter and set its
 * daemon flag.
 */
package com.welnetra.base.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class HandlerThreadFactory {

    /**
     * Threads named name-1, name-2 and so on.
     */
    public static ThreadFactory create(final String name, final boolean daemon) {
        // Each factory gets its own counter starting at 1, so two factories with the same name
        // both produce name-1.
        final AtomicInteger count = new AtomicInteger(1);
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.getAndIncrement());
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }
}
