package org.minoto.excel.entity.e3;

import org.minoto.excel.reader.AllInOneCell;

/**
 * Parse LABELSST, a cell holding an index into the shared string table
 */
public class LabelSSTParser {
    public static void get(Block block, AllInOneCell cell) {
        BlankParser.get(block, cell);
        cell.sstValue = block.nextInt();
    }
}
