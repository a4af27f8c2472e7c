/*
 * Fills a reused MulBlank from a MULBLANK record: size, row, first column, one style per cell,
 * then last column.
 */
package org.minoto.excel.entity.e3;

/**
 * Parse MULBLANK
 */
public class MulBlankParser {
    public static void get(Block block, MulBlank mulBlank) {
        // Row, fc and lc take 6 bytes and each style takes 2, so size 12 gives n = 3.
        int n = (block.nextUnsignedShort() - 6) >> 1;
        mulBlank.row = block.nextUnsignedShort();
        mulBlank.fc = block.nextShort();
        if (mulBlank.xf == null || mulBlank.xf.length < n) mulBlank.xf = new short[n];
        for (int i = 0; i < n; i++) mulBlank.xf[i] = block.nextShort();
        mulBlank.lc = block.nextShort();
    }
}
