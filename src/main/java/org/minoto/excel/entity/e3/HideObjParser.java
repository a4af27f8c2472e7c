/*
 * Reads a two-byte size, asserted to be 2, then returns the 16-bit value that follows.
 */
package org.minoto.excel.entity.e3;

public class HideObjParser {
    public static short get(Block block) {
        short size = block.nextShort();
        assert size == 2;
        return block.nextShort();
    }
}
