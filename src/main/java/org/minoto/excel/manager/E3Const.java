package org.minoto.excel.manager;

/**
 * BIFF8 constants
 */
public class E3Const {
    /**
     * Prefix for BIFF temp file
     */
    public static final String BIFF_PREFIX = "biff~";

    /**
     * Inner basic limit
     */
    public static final class Limit {
        /**
         * Excel2003 max rows on a worksheet, 65536
         */
        public static final int MAX_ROWS_ON_SHEET = 0x10000;

        /**
         * Excel2003 max columns on a worksheet, 256
         */
        public static final int MAX_COLUMNS_ON_SHEET = 256;

        /**
         * Excel2003 max characters in a cell, 32767
         */
        public static final int MAX_CHARACTERS_PER_CELL = 0x7FFF;

        /**
         * Excel2003 max line feeds in a cell, 253
         */
        public static final int MAX_LINE_FEEDS_PER_CELL = 253;
    }
}
