package org.minoto.excel.entity.style;

import java.awt.Color;

import org.minoto.excel.entity.e3.Block;

/**
 * Parse Palette
 *
 * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/[MS-XLS].pdf">[MS-XLS] Excel Binary File Format (.xls) Structure</a>
 *
 */
public class PaletteParser {
    /**
     * Returns id of current instance, Fixed to 0x0092
     *
     * @return the {@code ID}
     */
    public static short getId() { return 0x0092; }

    public static Color[] get(final Block m) {
        m.ready();
        // Count of 4-byte colour entries. A count of zero returns an empty array.
        short nm = m.nextShort();
        if (nm == 0) return new Color[0];
        Color[] colors = new Color[nm];
        for (int i = 0; i < nm; i++) {
            // Color(int) takes RGB from the low 24 bits and forces alpha to 255.
            colors[i] = new Color(m.nextInt());
        }
        m.commit();
        return colors;
    }
}
