package org.minoto.excel.entity.e3;

/**
 * Parse XLUnicodeString, XLUnicodeRichExtendedString and ShortXLUnicodeString; rich runs and
 * ext data are skipped.
 */
public class StringParser {
    /**
     * A string with a 2-byte character count
     */
    public static String get16Bit(Block block) {
        return get(block, block.nextUnsignedShort());
    }

    /**
     * A record holding one string with a 2-byte character count: the record size first
     */
    public static String get16BitWithHead(Block block) {
        block.ready();
        String s = get16Bit(block);
        block.commit();
        return s;
    }

    /**
     * A string with a 1-byte character count
     */
    public static String get8Bit(Block block) {
        return get(block, block.nextByte() & 0xFF);
    }

    private static String get(Block block, int cch) {
        Option option = Option.of(block.nextByte());
        int runs = option.isOn(3) ? block.nextUnsignedShort() : 0;
        int ext = option.isOn(2) ? block.nextInt() : 0;
        String s = block.utf(cch, option);
        if (runs > 0) block.skip(runs << 2);
        if (ext > 0) block.skip(ext);
        return s;
    }
}
