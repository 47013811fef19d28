/*
 * Gives one null-or-empty test for text, collections and maps; any other non-null object, such as
 * an empty array, counts as non-empty.
 */
package com.welnetra.base.util;

import java.util.Collection;
import java.util.Map;

public final class EmptyUtils {

    /**
     * True for null, and for empty text, collections and maps.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return value instanceof Map && ((Map<?, ?>) value).isEmpty();
    }
}
