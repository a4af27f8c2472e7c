/*
 * Skips the size field, then reads an unsigned break count and three 16-bit values per break into
 * an nm-by-3 array; a count of 0 gives an empty array.
 */
package org.minoto.excel.entity.e3;

public class HorizontalPageBreaksParser {
    public static short[][] get(Block block) {
        block.nextShort(); // Skip the `SIZE` field
        int nm = block.nextUnsignedShort();
        short[][] list = new short[nm][];
        for (int i = 0; i < nm; i++) {
            short[] b = new short[3];
            b[0] = block.nextShort();
            b[1] = block.nextShort();
            b[2] = block.nextShort();
            list[i] = b;
        }
        return list;
    }

    public static short getId() {
        return 0x001b;
    }
}
