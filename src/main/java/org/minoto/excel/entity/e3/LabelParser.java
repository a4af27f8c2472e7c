/*
 * Reads a LABEL record body after its identifier: the cell position and style, then its string,
 * all between ready and commit.
 */
package org.minoto.excel.entity.e3;

import org.minoto.excel.reader.AllInOneCell;

/**
 * Parse LABEL, a cell holding its own string
 */
public class LabelParser {
    public static void get(Block block, AllInOneCell cell) {
        block.ready();
        cell.row = block.nextUnsignedShort();
        cell.column = block.nextShort();
        cell.xf = block.nextShort();
        // get16Bit takes a two-byte character count, then the option byte and the characters.
        cell.sValue = StringParser.get16Bit(block);
        block.commit();
    }
}
