/*
 * Brackets DimensionArrayParser with ready and commit and returns the merged ranges it reads.
 */
package org.minoto.excel.entity.e3;

import org.minoto.excel.reader.Dimension;

/**
 * Parse MERGECELLS
 */
public class MergedCellsParser {
    public static Dimension[] get(Block block) {
        block.ready();
        Dimension[] array = DimensionArrayParser.get(block);
        block.commit();
        return array;
    }
}
