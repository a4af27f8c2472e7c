package org.minoto.excel.reader;

/**
 * BIFF8 implements of CalcSheet
 *
 * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/%5bMS-XLS%5d.pdf">[MS-XLS]: Excel Binary File Format (.xls) Structure</a>
 *
 */
class BIFF8CalcSheet extends BIFF8Sheet implements CalcSheet {
    /**
     * Copies the identity fields and the sector kind, so this view reads the same sheet through the shared
     * reader. The source sheet is left unchanged.
     */
    BIFF8CalcSheet(BIFF8Sheet sheet) {
        this.name      = sheet.name;
        this.index     = sheet.index;
        this.sheetInfo = sheet.sheetInfo;
        this.reader    = sheet.reader;
        this.hidden    = sheet.hidden;
        this.standard_sector = sheet.standard_sector;
    }
}
