/*
 * Discards the record's size field, then reads two 16-bit country values into a two-element array;
 * getId supplies the identifier 0x8c.
 */
package org.minoto.excel.entity.e3;

public class CountryParser {
    public static short[] get(Block block) {
        block.nextShort(); // Skip the `SIZE` field, this must be 4
        short[] country = new short[2];
        country[0] = block.nextShort();
        country[1] = block.nextShort();
        return country;
    }

    public static short getId() {
        return 0x8c;
    }
}
