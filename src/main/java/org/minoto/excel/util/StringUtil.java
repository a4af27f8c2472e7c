/*
 * Tells whether a string is neither null nor of zero length.
 */
package org.minoto.excel.util;

/**
 * String helpers
 */
public class StringUtil {
    private StringUtil() { }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
