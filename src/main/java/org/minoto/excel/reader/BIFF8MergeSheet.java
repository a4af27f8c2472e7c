package org.minoto.excel.reader;

import org.minoto.excel.entity.e3.SheetSubStream;

/**
 * BIFF8 implements of MergeSheet
 *
 * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/%5bMS-XLS%5d.pdf">[MS-XLS]: Excel Binary File Format (.xls) Structure</a>
 *
 */
class BIFF8MergeSheet extends BIFF8Sheet implements MergeSheet {

    /**
     * Copies the identity fields and the sector kind. The merged view shares the reader with the source sheet.
     */
    BIFF8MergeSheet(BIFF8Sheet sheet) {
        this.name      = sheet.name;
        this.index     = sheet.index;
        this.sheetInfo = sheet.sheetInfo;
        this.reader    = sheet.reader;
        this.hidden    = sheet.hidden;
        this.standard_sector = sheet.standard_sector;
    }

    @Override
    protected SheetSubStream getStream() {
        // Each call builds a new MergedSheetSubStream over the shared reader.gs and this sheet's
        // sheetInfo.
        return new MergedSheetSubStream(reader.gs, sheetInfo);
    }
}
