/*
 * Schedules runnables on a ScheduledThreadPoolExecutor and tracks each pending one in a map, so it
 * can be cancelled through the runnable itself. Both post overloads call postDelayed with a zero
 * delay. postDelayed stores the future under the caller's runnable, and a wrapper drops that entry
 * just before it runs the task. remove takes the future out of the map and cancels it without
 * interrupting a run in progress.
 */
package com.welnetra.base.task.pool;

import com.welnetra.base.task.RunnableExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs Runnables on a pool of at most the given number of threads.
 */
public class ThreadPoolRunner implements RunnableExecutor {
    private final ScheduledThreadPoolExecutor executor;
    /**
     * Keyed by the caller's runnable, so posting the same instance twice keeps only the later
     * future.
     */
    private final Map<Runnable, Future<?>> pending = new ConcurrentHashMap<>();

    public ThreadPoolRunner(int threadCount, ThreadFactory factory) {
        executor = new ScheduledThreadPoolExecutor(threadCount, factory);
        executor.setKeepAliveTime(30, TimeUnit.SECONDS);
        // Lets even core threads exit after 30 idle seconds.
        executor.allowCoreThreadTimeOut(true);
        // A cancelled task leaves the work queue at once instead of waiting out its delay.
        executor.setRemoveOnCancelPolicy(true);
    }

    @Override
    public boolean post(Runnable runnable) {
        return postDelayed(runnable, null, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean post(Runnable runnable, String name) {
        return postDelayed(runnable, name, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * The name is only descriptive. False when the pool refuses the task.
     */
    @Override
    public boolean postDelayed(final Runnable runnable, String name, long delay, TimeUnit unit) {
        try {
            pending.put(runnable, executor.schedule(new Runnable() {
                @Override
                public void run() {
                    pending.remove(runnable);
                    runnable.run();
                }
            }, delay, unit));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void remove(Runnable runnable) {
        Future<?> future = pending.remove(runnable);
        if (future != null) {
            future.cancel(false);
        }
    }
}
