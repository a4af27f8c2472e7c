package org.minoto.excel.entity.style;

import org.minoto.excel.entity.e3.Block;
import org.minoto.excel.entity.e3.StringParser;

/**
 * Parse FORMAT
 *
 * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/[MS-XLS].pdf">[MS-XLS] Excel Binary File Format (.xls) Structure</a>
 *
 */
public class FormatParser {
    /**
     * Returns id of current instance, Fixed to 0x041E
     *
     * @return the {@code ID}
     */
    public static short getId() { return 0x041E; }

    /**
     * FORMAT record: a 2-byte format id, which XF.format refers to, followed by a 16-bit string.
     */
    public static NumFmt get(final Block m) {
        m.ready();
        short id = m.nextShort();
        String f = StringParser.get16Bit(m);
        m.commit();
        return new NumFmt(id, f);
    }
}
