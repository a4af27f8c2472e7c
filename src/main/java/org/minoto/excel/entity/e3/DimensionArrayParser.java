package org.minoto.excel.entity.e3;

import org.minoto.excel.reader.Dimension;

/**
 * The DIMENSION record specifies the used range of the sheet.<p>
 * The DIMENSION record MUST occur exactly once in every BIFF Sheet substream. The BIFF8 BIFF2 version
 * of this record is not written before BIFF3 files. A reader can assume that the used range of the sheet
 * is empty if the DIMENSION record is missing.
 */
public class DimensionArrayParser {
    private DimensionArrayParser() {}

    public static Dimension[] get(Block _block) {
        // The count is unsigned, so it ranges from 0 to 65535. A count of 0 returns an empty
        // array. The entries are read back to back.
        int nm = _block.nextUnsignedShort();
        Dimension[] array = new Dimension[nm];
        for (int i = 0; i < nm; i++) {
            array[i] = DimensionParser.get(_block);
        }
        return array;
    }
}
