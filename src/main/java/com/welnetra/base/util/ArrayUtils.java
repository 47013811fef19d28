/*
 * Treats a null object array and a zero-length one alike as empty.
 */
package com.welnetra.base.util;

public final class ArrayUtils {

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
