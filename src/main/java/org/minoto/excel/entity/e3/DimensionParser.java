package org.minoto.excel.entity.e3;

import org.minoto.excel.reader.Dimension;

/**
 * The DIMENSION record specifies the used range of the sheet.<p>
 * The DIMENSION record MUST occur exactly once in every BIFF Sheet substream. The BIFF8 BIFF2 version
 * of this record is not written before BIFF3 files. A reader can assume that the used range of the sheet
 * is empty if the DIMENSION record is missing.
 */
public class DimensionParser {
    private DimensionParser() {}

    public static Dimension get(Block _block) {
        int firstRow, lastRow;
        short firstColumn, lastColumn;
        // Stored indices are zero-based, and +1 makes them one-based. Rows are read as unsigned
        // into an int, so 0xFFFF becomes 65536. Columns are cast back to short.
        firstRow = _block.nextUnsignedShort() + 1; // r
        lastRow = _block.nextUnsignedShort() + 1;
        firstColumn = (short) (_block.nextShort() + 1);    // c
        lastColumn = (short) (_block.nextShort() + 1);
        return new Dimension(firstRow, firstColumn, lastRow, lastColumn);
    }
}
