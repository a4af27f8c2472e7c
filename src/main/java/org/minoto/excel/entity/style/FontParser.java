package org.minoto.excel.entity.style;

import org.minoto.excel.entity.e3.Block;
import org.minoto.excel.entity.e3.Option;
import org.minoto.excel.entity.e3.StringParser;

/**
 * Parse Font
 *
 * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/[MS-XLS].pdf">[MS-XLS] Excel Binary File Format (.xls) Structure</a>
 *
 */
public class FontParser {
    /**
     * Returns id of current instance, Fixed to 0x31
     *
     * @return the {@code ID}
     */
    public static short getId() { return 0x31; }
    
    /**
     * Each next* call advances the cursor, so these reads must follow the FONT record layout.
     * ready() and commit() bracket the whole record.
     */
    public static BIFFFont get(final Block m) {
        m.ready();
        BIFFFont font = new BIFFFont();
        font.height     = m.nextShort(); // 0-1 Font height in twips
        font.optionFlag = Option.of(m.nextShort()); // 2-3 Font attributes
        font.colorIndex = m.nextShort(); // 4-5 Color index
        font.fontWeight = m.nextShort(); // 6-7 Font weight
        font.escapementType = m.nextShort(); // 8-9 Superscript/subscript
        font.underlineType = BIFFFont.UnderlineType.of(m.nextByte());  // 10 Underline type
        font.fontFamily = BIFFFont.FontFamily.of(m.nextByte()); // 11 Font family
        // Masking with 0xFF gives 0-255 whatever the sign of the byte read.
        font.charset   = (short) (m.nextByte() & 0xFF); // 12 Character set (codepage The local codepage is used rather than unicode)
        // Skip the reserved byte so the name is read from offset 14.
        m.skip(1);  // 13 Reserved
        font.fontName = StringParser.get8Bit(m);
        m.commit();
        return font;
    }

}
