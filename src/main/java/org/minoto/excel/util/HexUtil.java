/*
 * Formats a short as 0x and four uppercase hex digits, so -1 gives 0xFFFF.
 */
package org.minoto.excel.util;

/**
 * Hex helpers
 */
public class HexUtil {
    private HexUtil() { }

    public static String toHexString(short v) {
        return String.format("0x%04X", v & 0xFFFF);
    }
}
