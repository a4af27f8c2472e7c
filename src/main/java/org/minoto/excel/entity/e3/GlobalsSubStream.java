/*
 * Reads the workbook globals sub-stream record by record into a GlobalsSetting. get first requires
 * a BIFF8 BOF of the globals type, then loops until the EOF identifier. Known identifiers are
 * dispatched to small parsers, and unknown or unhandled ones go to IgnoreParser, so the block
 * moves on to the next record. Sheet entries, number formats and XF records are collected in
 * lists. After the loop the sheets become an array, and testDateFormat registers in the styles
 * date cache the XFs whose number format code is a date.
 */
package org.minoto.excel.entity.e3;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.minoto.excel.entity.e3.enums.StreamTypeEnum;
import org.minoto.excel.entity.style.FormatParser;
import org.minoto.excel.entity.style.NumFmt;
import org.minoto.excel.entity.style.PaletteParser;
import org.minoto.excel.entity.style.Styles;
import org.minoto.excel.entity.style.XFParser;
import org.minoto.excel.reader.ExcelReadException;
import org.minoto.excel.reader.ShareStringParser;

public class GlobalsSubStream {
    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalsSubStream.class);

    public static GlobalsSetting get(Block block) {
        short id = block.nextIdentifier();
        // Only 0x0809 is accepted; the older identifiers 0x09, 0x209 and 0x409 get a
        // version-specific message, anything else gets a generic one, and all of them end in
        // ExcelReadException.
        if (id != 0x0809) {
            String msg;
            switch (id) {
                case 0x09:
                    msg = "Not support version BIFF2.";
                    break;
                case 0x209:
                    msg = "Not support version BIFF3.";
                    break;
                case 0x409:
                    msg = "Not support version BIFF4.";
                    break;
                default:
                    msg = "Unknown Workbook BOF.";
            }
            throw new ExcelReadException(msg);
        }

        // get bof parameter
        BOFParser.BOF bof = BOFParser.get(block);
        LOGGER.debug("The Workbook Globals Sub-stream BOF: {}", bof);

        if (bof.type != StreamTypeEnum.Workbook_globals)
            throw new ExcelReadException("The Workbook Globals Sub-stream BOF-Type not match `Workbook_globals` but " + bof.type);

        GlobalsSetting gs = new GlobalsSetting();
        // Taken right after the BOF has been read, so firstSid is the sector the block is on at
        // that point.
        gs.firstSid = block.currentSecID();
        List<SheetInfo> sheetList = new ArrayList<>();
        List<NumFmt> fmtList = new ArrayList<>();
        List<XFParser.XF> xfList = new ArrayList<>();
        short nextId;
        // Each pass reads one identifier, and the chosen branch must consume that record's whole
        // body; otherwise the next identifier is read from the middle of a record.
        while ((nextId = block.nextIdentifier()) != EOFParser.getId()) {
            // Identifiers outside ParserIdentifier's set bypass the switch entirely.
            if (!ParserIdentifier.contains(nextId)) {
                IgnoreParser.get(block);
                continue;
            }

            switch (nextId) {
                case 0x000E: { // Precision
                    // Two-byte records read their size first; the assertion checks for 2 only when
                    // assertions are enabled, and the body is read either way.
                    short size = block.nextShort();
                    assert size == 2;
                    gs.precision = block.nextShort();
                    break;
                }
                case 0X0063: // ObProtect: Workbook protection flag
                case 0x0012: // Protect
                case 0x0019: // WinProtect
                case 0x00DD: { // ProtScenarios: Scenario protection flag
                    short size = block.nextShort();
                    assert size == 2;
                    short p = block.nextShort();
                    // These flags are read only to keep the stream aligned: a value of 1 is logged
                    // and nothing is stored.
                    if (p == 1) LOGGER.debug("protected");
                    break;
                }
                case 0x0013: { // Password
                    short size = block.nextShort();
                    assert size == 2;
                    gs.hash = block.nextShort();
                    break;
                }
                case 0x0022: { // Date1904
                    short size = block.nextShort();
                    assert size == 2;
                    gs.dataMode = block.nextShort();
                    break;
                }
                case 0X0085: {
                    sheetList.add(SheetParser.get(block));
                    break;
                }
                case 0x041E: {
                    fmtList.add(FormatParser.get(block));
                    break;
                }
                case 0X005C:
                    gs.writeAccess = StringParser.get16BitWithHead(block);
                    break;
                case 0X042: { // CodePage
                    short size = block.nextShort();
                    assert size == 2;
                    short code_page = block.nextShort();
                    // Any code page other than 0x04B0 stops reading with a RuntimeException.
                    if (code_page != 0X04B0) throw new RuntimeException("In BIFF8 always contains the code page 1200(UTF-16LE).");
                    break;
                }
                case 0x00E0: {
                    XFParser.XF xf = XFParser.get(block);
                    // An XF's id is its position among the XF records read so far, 0 for the
                    // first, and testDateFormat registers that index.
                    xf.id = xfList.size();
                    xfList.add(xf);
                    break;
                }
                case 0x0092: {
                    PaletteParser.get(block);
                    break;
                }
                case 0X0161: { // DSF, DatasetFlag
                    short size = block.nextShort();
                    assert size == 2;
                    short dsf = block.nextShort();
                    // A DSF value of 1 stops reading with a RuntimeException; any other value
                    // continues.
                    if (dsf == 1) throw new RuntimeException("Only support BIFF8.");
                    break;
                }
                case 0X00FC:
                    gs.sst = ShareStringParser.get(block);
                    break;
                case 0x00eb: {
                    // Only the first drawing-group record's position is kept; every such record,
                    // the first included, is then skipped.
                    if (gs.msoDrawingGroupBlockIndex == null) {
                        gs.msoDrawingGroupBlockIndex = block.createBlockIndex();
                    }

                    // Skip `MsoDrawingGroup` record
                    IgnoreParser.get(block);
                    break;
                }
                default:
                    IgnoreParser.get(block);

            }
        }
        SheetInfo[] sheets = new SheetInfo[sheetList.size()];
        sheetList.toArray(sheets);
        gs.sheets = sheets;
        // Styles are created after the loop, and the XF and format lists read above feed only its
        // date cache.
        gs.styles = Styles.forReader();
        // 找出所有的日期格式
        testDateFormat(gs, xfList, fmtList);
        LOGGER.debug(gs.toString());

        return gs;
    }

    private static void testDateFormat(GlobalsSetting gs, List<XFParser.XF> xfList, List<NumFmt> fmtList) {
        // XFs with format 0 are dropped before matching. For example, a NumFmt with id 164 whose
        // code tests as a date adds the id of every XF whose format is 164; a date format that no
        // XF uses adds nothing.
        List<XFParser.XF> clearXFList = xfList.stream().filter(xf -> xf.format > 0).collect(Collectors.toList());
        for (NumFmt nf : fmtList) {
            if (Styles.testCodeIsDate(nf.getCode())) {
                for (XFParser.XF xf : clearXFList) {
                    if (xf.format == nf.getId()) {
                        gs.styles.addDateFmtCache(xf.id);
                    }
                }
            }
        }
    }
}
