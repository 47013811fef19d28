/*
 * Forwards tasks to one process-wide cached pool of daemon threads named task-executor-1,
 * task-executor-2 and so on.
 */
package com.welnetra.base.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A shared pool for short background tasks.
 */
public final class TaskExecutor implements Executor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * A cached pool reuses idle threads and creates new ones on demand, with no fixed cap.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(
            HandlerThreadFactory.create("task-executor", true));

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
