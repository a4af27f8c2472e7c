package org.minoto.excel.entity.e3;

/**
 * The HEADER record specifies the header line for all pages in a sheet.
 * The HEADER record MUST occur only once in every Sheet substream.
 */
public class HeaderParser {
    /**
     * The header text is read only to move past it. The returned Header carries no data.
     */
    public static Header get(Block _block) {
        // Wide character UTF-16LE, the header text is ignored
        StringParser.get16Bit(_block);
        return new Header();
    }

    public static short getId() {
        return 0x0014;
    }

    public static class Header {

    }
}
