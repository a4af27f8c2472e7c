/*
 * Answers, by binary search, whether a record identifier is in a fixed set.
 */
package org.minoto.excel.entity.e3;

import java.util.Arrays;

/**
 * The record identifiers that {@link GlobalsSubStream#get(Block)} handles
 */
public class ParserIdentifier {
    /**
     * Must stay ascending for binarySearch; every value is below 0x8000, so signed short order
     * matches.
     */
    private static final short[] IDS = {0x000E, 0x0012, 0x0013, 0x0019, 0x0022, 0x0042, 0x005C, 0x0063,
        0x0085, 0x0092, 0x00DD, 0x00E0, 0x00EB, 0x00FC, 0x0161, 0x041E};

    public static boolean contains(short id) {
        return Arrays.binarySearch(IDS, id) >= 0;
    }
}
