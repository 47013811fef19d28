/*
 * Throws IllegalStateException when a condition is false. checkState behaves the same as check,
 * and the forms without a message throw with a null message.
 */
package com.welnetra.base.debug;

/**
 * Each check throws IllegalStateException when its condition is false.
 */
public final class Preconditions {

    public static void check(boolean condition) {
        check(condition, null);
    }

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkState(boolean condition) {
        check(condition, null);
    }

    public static void checkState(boolean condition, String message) {
        check(condition, message);
    }
}
