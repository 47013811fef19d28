/*
 * Treats null and zero-length text as empty; whitespace-only text is not empty.
 */
package com.welnetra.base.util;

public final class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
