/*
 * Reads two 16-bit fields and then an 8-byte reserved value, in that order, into a new FrtHeader.
 */
package org.minoto.excel.entity.e3;

public class FrtHeaderParser {

    public static FrtHeader get(Block block) {
        FrtHeader e = new FrtHeader();
        e.rt = block.nextShort();
        e.grbitFrt = block.nextShort();
        e.reserved = block.nextLong();

        return e;
    }
}
