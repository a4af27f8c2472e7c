package org.minoto.excel.entity.e3;

import org.minoto.excel.reader.AllInOneCell;

/**
 * Parse NUMBER, a cell holding a double
 */
public class NumberParser {
    public static void get(Block block, AllInOneCell cell) {
        BlankParser.get(block, cell);
        cell.dValue = block.nextDouble();
    }
}
