/*
 * Runs download tasks on a bounded thread pool: submit reports refusal as false instead of
 * throwing, and cancelAll shuts the pool down. Threads come from a factory that numbers them and
 * forces them to be non-daemon at normal priority.
 */
package com.galdenix.android.hybrid.preload;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class DownloadExecutor {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * Core size is cpuCount minus one, held between 2 and 3: 1, 2 or 3 CPUs give 2, and 4 or more
     * give 3.
     */
    private static final int coreSize = Math.max(2, Math.min(cpuCount - 1, 3));

    /**
     * With 4 CPUs this is 9; threads beyond the core start only once the 128-slot queue is full,
     * and idle extra threads end after 60 seconds.
     */
    private static final int maxSize = 1 + cpuCount * 2;

    private final ExecutorService executor = new ThreadPoolExecutor(coreSize, maxSize,
            60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128),
            new DownloadThreadFactory());

    /**
     * Any throwable, such as the rejection when queue and pool are full or the pool is shut down,
     * becomes false, so the caller can still count the task as done.
     */
    private boolean executeSafely(Runnable task) {
        try {
            executor.execute(task);
            return true;
        } catch (Throwable e) {
            Log.e("Hybrid_PreLoad", "execute task error:" + e.getMessage());
            return false;
        }
    }

    boolean submit(Runnable task) {
        return executeSafely(task);
    }

    List<Runnable> cancelAll() {
        return executor.shutdownNow();
    }

    private static class DownloadThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        DownloadThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(group, r, "pool-hybrid-download-thread-"
                    + threadNumber.getAndIncrement(), 0);
            if (thread.isDaemon())
                thread.setDaemon(false);
            if (thread.getPriority() != Thread.NORM_PRIORITY)
                thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    }

}
