/*
 * Decodes a STYLE record from a Block into a Style: ready() opens the record, a leading option
 * short yields the XF index and the user-defined flag, then either a 16-bit string name or two
 * bytes are read before commit().
 */
package org.minoto.excel.entity.style;

import org.minoto.excel.entity.e3.Block;
import org.minoto.excel.entity.e3.Option;
import org.minoto.excel.entity.e3.StringParser;

/**
 * Parse STYLE
 *
 * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/[MS-XLS].pdf">[MS-XLS] Excel Binary File Format (.xls) Structure</a>
 *
 */
public class StyleParser {
    /**
     * Returns id of current instance, Fixed to 0x293
     *
     * @return the {@code ID}
     */
    public static short getId() { return 0x293; }

    public static Style get(final Block m) {
        m.ready();
        Option option = Option.of(m.nextShort());
        Style style = new Style();
        // The XF index and the layout flag share this one short, so both come from it before any
        // further read.
        style.xf = (short) option.range(0, 11);
        style.userDefined = option.isOff(15);
        if (style.userDefined) {
            style.name = StringParser.get16Bit(m);
        } else {
            style.builtInStyle = m.nextByte();
            style.lv = m.nextByte();
        }
        m.commit();
        return style;
    }

    /**
     * Fields for the branch not read keep their defaults: name stays null for built-in styles, and
     * builtInStyle and lv stay 0 for user-defined ones.
     */
    public static class Style {
        short xf;
        boolean userDefined;
        String name;
        byte builtInStyle, lv;

        @Override
        public String toString() {
            String s;
            if (userDefined) {
                s = "User-Defined Cell Style xf: " + xf + " name: " + name;
            } else {
                s = "Built-In Cell Style xf: " + xf + " style: " + builtInStyle + " lv: " + lv;
            }
            return s;
        }
    }
}
