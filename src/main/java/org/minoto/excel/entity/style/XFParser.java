package org.minoto.excel.entity.style;

import org.minoto.excel.entity.e3.Block;
import org.minoto.excel.entity.e3.Option;

/**
 * Parse XF
 *
 * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/[MS-XLS].pdf">[MS-XLS] Excel Binary File Format (.xls) Structure</a>
 *
 */
public class XFParser {
    /**
     * Returns id of current instance, Fixed to 0xE0
     *
     * @return the {@code ID}
     */
    public static short getId() { return 0xE0; }

    /**
     * Reads 20 bytes in record order: 2+2+2 index/type, four single bytes, two 4-byte words, then
     * 2 for fill.
     */
    public static XF get(final Block m) {
        m.ready();
        XF xf = new XF();
        // Unsigned reads keep indexes above 32767 positive in the int field.
        xf.font = m.nextUnsignedShort();
        xf.format = m.nextUnsignedShort();
        xf.type = Option.of(m.nextUnsignedShort());
        xf.alignment = Option.of(m.nextByte());
        // As a byte, values above 127 are negative, for example 255 (vertical text) becomes -1 and
        // 180 becomes -76. Mask with 0xFF to get back 0-255.
        xf.rotation = m.nextByte();
        xf.indentation = Option.of(m.nextByte());
        xf.attributeGroups = Option.of(m.nextByte());
        // Border colours and line styles share one 32-bit word. Decode them through Option bit
        // ranges.
        xf.border = Option.of(m.nextInt());
        xf.colour = Option.of(m.nextInt());
        xf.fill = Option.of(m.nextUnsignedShort());
        m.commit();
        return xf;
    }

    /**
     * Raw bit fields of one XF record. get never sets id, so it stays 0 unless the caller assigns
     * it.
     */
    public static class XF {
        /**
         * X XF_INDEX (2 bytes)
         */
        public int id;
        /**
         * Font index, ref <a href="FontParser#get">FontParser</a>
         */
        public int font;
        /**
         * Number format index, ref <a href="FormatParser#get">FormatParser</a>
         */
        public int format;
        /**
         * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/%5bMS-XLS%5d.pdf">2.5.98 Cell Alignment Flags</a>
         */
//        0-2 fAtrAlc This is set to 0
//        3 fAtrFont This is set to 0 if the XF_Font record store the font in use at the moment
//        4 fAtrAlignment This is set to 0 if the exist XF_Alignment data
//        5 fAtrBorder This is set to 0 if the exist XF_Border data
//        6 fAtrPattern This is set to 0 if the exist XF_PatternAndCellProtection data
//        7 fAtrProt This used to use in protected
//        8-15 (not used)
        public Option type;
        /**
         * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/%5bMS-XLS%5d.pdf">2.5.121 Horizontal Alignment (ALC)</a>
         * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/%5bMS-XLS%5d.pdf">2.5.124 Vertical Alignment (ALC)</a>
         */
//        0-2 HorizontalAlign
//        3-4 Vertical Alignment
//        5 fWrapText
//        6 fShrinkFree
//        7 fJustLast Used by justified cells JustLast
        public Option alignment;
        /**
         * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/%5bMS-XLS%5d.pdf">2.5.128 Rotation Record</a>
         */
        // 0 0-180 rotate base 90 from bottom to top counterclockwise
        // 255 vertical letters of cell top to bottom
        public byte rotation;
        /**
         * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/%5bMS-XLS%5d.pdf">2.5.121 Horizontal Alignment (ALC)</a>
         * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/%5bMS-XLS%5d.pdf">2.5.123 Indent Level (ALC)</a>
         * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/%5bMS-XLS%5d.pdf">2.5.182 MiscFlags Record</a>
         */
        // 0-3 indent
        // 4 fShrinkToFit Shrink content to fit in cell
        // 5 fMergeCell Used by merged cell
        // 6-7 orientation
        public Option indentation;
        /**
         * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/%5bMS-XLS%5d.pdf">2.5.342 XFExt</a>
         * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/%5bMS-XLS%5d.pdf">2.5.345 XFProp</a>
         */
//        2 fNotParentAlgn Parent vertical aligment
//        3 fNotParentBorder Share the parent line style
//        4 fNotParentFill Don't share the parent fill
//        5 fNotParentFont Share the parent font
//        6 fNotParentFmt Share the parent number format
//        7 fNotParentProt Deny the parent block protected
        public Option attributeGroups;
        /**
         * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/%5bMS-XLS%5d.pdf">2.5.529 TwoColor color Border</a>
         */
//        0-6 Left color
//        7-13 Right color
//        14-20 Top color
//        21-27 Bottom color
//        色值
//        23-25 Left line style
//        26-28 Right line style
//        29-31 Top line style
        public Option border;
        /**
         * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/%5bMS-XLS%5d.pdf">2.5.392 TwoColor color Pattern</a>
         */
//        0-6 Foreground color
//        7-13 Background color
//        14-19 PatternStyle
//        20-21 for cell text edit box display
//        色值
        public Option colour;
        /**
         * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/%5bMS-XLS%5d.pdf">2.5.304 XF Type XFType</a>
         * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/%5bMS-XLS%5d.pdf">2.5.122 Identifies how text is justified in a distributed cell. (Justlast)</a>
         */
//        0-2 Xf_Type_IsStyle if set then top-level XF in a tree
//        3 fAtrFmt: Parent diff
//        4 fAtrFont: Font diff
//        5 fAtrAlc: Alignment diff
//        6 fAtrBdr: Border diff
//        7 fAtrPat: Pattern diff
//        8 fAtrProt: Protection diff
//        11 fTrailSpace: 缩进 & 向右对齐
//        12 fTrailFont: 退字号 & 向右对齐
//        15-16 Justlast Identifies how text is justified in a distributed cell.
        public Option fill;
    }
}
