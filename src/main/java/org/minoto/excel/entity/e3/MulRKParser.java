/*
 * Fills a reused MulRK from a MULRK record: row, first column, a style and RK number per cell,
 * then last column.
 */
package org.minoto.excel.entity.e3;

/**
 * Parse MULRK
 */
public class MulRKParser {
    public static void get(Block block, MulRK mulRK) {
        // Each cell takes 6 bytes (2 for xf, 4 for rk), so size 18 gives (18 - 6) / 6 = 2.
        int n = (block.nextUnsignedShort() - 6) / 6;
        mulRK.row = block.nextUnsignedShort();
        mulRK.fc = block.nextShort();
        // XfRk objects are kept across records and replaced only when there are too few.
        if (mulRK.xfrks == null || mulRK.xfrks.length < n) {
            mulRK.xfrks = new MulRK.XfRk[n];
            for (int i = 0; i < n; i++) mulRK.xfrks[i] = new MulRK.XfRk();
        }
        for (int i = 0; i < n; i++) {
            mulRK.xfrks[i].xf = block.nextShort();
            mulRK.xfrks[i].rkValue.rk = block.nextInt();
        }
        mulRK.lc = block.nextShort();
    }
}
