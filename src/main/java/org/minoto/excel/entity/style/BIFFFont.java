package org.minoto.excel.entity.style;

import org.minoto.excel.entity.e3.Option;

/**
 * Class that has composite properties to describe a font.
 *
 * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/[MS-XLS].pdf">[MS-XLS] Excel Binary File Format (.xls) Structure</a>
 *
 */
public class BIFFFont {
    /**
     * Package-private fields filled by FontParser.get in record order; charset always holds 0-255
     * because the parser masks it.
     */
    short height, colorIndex, fontWeight, escapementType, charset;
    BIFFFont.UnderlineType underlineType;
    BIFFFont.FontFamily fontFamily;
    Option optionFlag;
    String fontName;

    /**
     * Underline type
     *
     * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/%5bMS-XLS%5d.pdf">2.5.208 FONT</a>
     */
    public enum UnderlineType {
        /**
         * No underline
         */
        None(0x0),
        /**
         * Single (01)
         */
        Single(0x1),
        /**
         * Double (02)
         */
        Double(0x2),
        /**
         * Single accounting (21)
         */
        SingleAccounting(0x21),
        /**
         * Double accounting (22)
         */
        DoubleAccounting(0x22);

        byte value;
        /**
         * Masking with 0x7F keeps the low 7 bits, so 0x21 and 0x22 are stored unchanged. Any code
         * above 0x7F could not be represented.
         */
        UnderlineType(int v) { this.value = (byte) (v & Byte.MAX_VALUE); }
        public byte getValue() { return value; }
        /**
         * An unknown code falls back to None instead of throwing. A byte read as negative matches
         * no constant and also yields None.
         */
        public static UnderlineType of(short t) {
            for (UnderlineType ut : UnderlineType.values()) {
                if (ut.value == t) return ut;
            }
            return None;
        }
    }

    /**
     * Font family
     *
     */
    public enum FontFamily {
        /**
         * Not vary the font
         */
        None(0x0),
        /**
         * Roman (proportional serif fonts)
         */
        Roman(0x1),
        /**
         * Swiss (proportional sans serif fonts)
         */
        Swiss(0x2),
        /**
         * Modern (constant stroke width fonts)
         */
        Modern(0x3),
        /**
         * Script (cursive)
         */
        Script(0x4),
        /**
         * Decorative (novelty fonts, Old English etc.)
         */
        Decorative(0x5),
        ;

        byte value;
        FontFamily(int v) { this.value = (byte) (v & Byte.MAX_VALUE); }
        public byte getValue() { return value; }
        /**
         * Same lookup as UnderlineType.of: an unmatched family code maps to None.
         */
        public static FontFamily of(short t) {
            for (FontFamily ut : FontFamily.values()) {
                if (ut.value == t) return ut;
            }
            return None;
        }
    }

    @Override
    public String toString() {
        return "height: " + height
            + ", optionFlag: " + optionFlag
            + ", colorIndex: " + colorIndex
            + ", fontWeight: " + fontWeight
            + ", escapementType: " + escapementType
            + ", underlineType: " + underlineType
            + ", fontFamily: " + fontFamily
            + ", charset: " + charset
            + ", fontName: " + fontName
            ;
    }
}
