/*
 * Fails fast with a named NullPointerException, e.g. name "context" gives "context should not be
 * null"; otherwise it returns the argument.
 */
package com.welnetra.base.util;

public final class Preconditions {

    public static <T> T checkNotNull(T reference, String name) {
        if (reference == null) {
            throw new NullPointerException(name + " should not be null");
        }
        return reference;
    }
}
