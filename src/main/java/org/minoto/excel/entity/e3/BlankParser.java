package org.minoto.excel.entity.e3;

import org.minoto.excel.reader.AllInOneCell;

/**
 * Parse BLANK, a cell with a style only
 */
public class BlankParser {
    public static void get(Block block, AllInOneCell cell) {
        block.skip(2); // Skip the `SIZE` field
        cell.row = block.nextUnsignedShort();
        cell.column = block.nextShort();
        cell.xf = block.nextShort();
    }
}
