package com.welnetra.base.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one at a time, in order, on a background thread.
 */
public final class SerialExecutor implements Executor {
    public static final SerialExecutor DEFAULT = new SerialExecutor("serial-executor");

    private final ExecutorService executor;

    private SerialExecutor(String name) {
        executor = Executors.newSingleThreadExecutor(HandlerThreadFactory.create(name, true));
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
