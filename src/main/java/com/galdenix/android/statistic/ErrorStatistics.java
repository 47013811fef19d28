/*
 * Sends core-level statistics events: a thrown error as error/exception with its class name and
 * message, and a host fetch result with the given code and msg.
 */
package com.galdenix.android.statistic;

import com.galdenix.android.statistic.model.StatisticEvent;

/**
 * Core-level statistics of the SDK's own failures.
 */
public final class ErrorStatistics {
    private static final String LEVEL = "EVENT_LEVEL_CORE";

    public static void report(Throwable throwable) {
        // Null throwables are ignored, so callers may pass one unchecked.
        if (throwable == null) {
            return;
        }
        StatisticEvent.create(LEVEL, "error", "exception")
                .setCode(throwable.getClass().getName())
                .setMsg(String.valueOf(throwable.getMessage()))
                .report();
    }

    public static void reportHostResult(String code, String msg) {
        StatisticEvent.create(LEVEL, "host", "fetch").setCode(code).setMsg(msg).report();
    }
}
