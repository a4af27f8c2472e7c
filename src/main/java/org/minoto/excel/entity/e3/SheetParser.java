/*
 * Reads a BoundSheet8 record body into a new SheetInfo, between ready and commit.
 */
package org.minoto.excel.entity.e3;

/**
 * Parse BoundSheet8
 */
public class SheetParser {
    public static SheetInfo get(Block block) {
        block.ready();
        SheetInfo info = new SheetInfo();
        info.lbPlyPos = block.nextInt();
        // Only the low two bits of the state byte are kept; the type byte is read unsigned.
        info.status = block.nextByte() & 0x03;
        info.type = block.nextByte() & 0xFF;
        info.name = StringParser.get8Bit(block);
        block.commit();
        return info;
    }
}
