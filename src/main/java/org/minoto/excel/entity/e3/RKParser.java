package org.minoto.excel.entity.e3;

import org.minoto.excel.reader.AllInOneCell;

/**
 * Parse RK, a cell holding an RK number
 */
public class RKParser {
    public static void get(Block block, AllInOneCell cell) {
        BlankParser.get(block, cell);
        cell.getOrNewRKValue().rk = block.nextInt();
    }
}
