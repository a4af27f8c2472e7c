/*
 * Supplies the identifier 0x000a, which GlobalsSubStream's record loop stops on.
 */
package org.minoto.excel.entity.e3;

public class EOFParser {
    public static short getId() {
        return 0x000a;
    }
}
