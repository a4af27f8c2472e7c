/*
 * Reads one row record's header into a reused BIFF8Row: a skipped leading short, the 0-based row
 * number, first and last column, and the height with its flag bit, then, after four skipped bytes,
 * a 32-bit option word.
 */
package org.minoto.excel.reader;

import org.minoto.excel.entity.e3.Block;
import org.minoto.excel.entity.e3.Option;

public class RowParser {

    public static BIFF8Row get(Block block, BIFF8Row row) {
        block.nextShort(); // skip the first short

        row.index = block.nextUnsignedShort();
        row.fc = block.nextShort();
        row.lc = block.nextShort();

        Option option = Option.of(block.nextShort());
        // Bits 0-14: row height, bit 15: custom height flag
        row.height = (short) option.range(0, 14);
        row.hasCustomHeight = option.isOff(15);

        block.skip(4);

        row.option = Option.of(block.nextInt());

        return row;
    }

    public static short getId() {
        return 520;
    }
}
