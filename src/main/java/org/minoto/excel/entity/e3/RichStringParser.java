package org.minoto.excel.entity.e3;

import org.minoto.excel.reader.AllInOneCell;

/**
 * Parse RSTRING, a cell holding its own string with formatting runs; the runs are skipped
 */
public class RichStringParser {
    public static void get(Block block, AllInOneCell cell) {
        LabelParser.get(block, cell);
    }
}
