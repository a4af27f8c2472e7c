package org.minoto.excel.entity.e3;

/**
 * Skips one record whose identifier was read
 */
public class IgnoreParser {
    public static void get(Block block) {
        block.skip(block.nextUnsignedShort());
    }
}
