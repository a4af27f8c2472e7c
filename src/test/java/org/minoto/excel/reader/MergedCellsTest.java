/*
 * Builds small BIFF8 books with two merged ranges and checks that a BIFF8Reader given the extra
 * constructor argument fills every cell of a range with the range's top-left value, while one
 * without it leaves those cells empty. Each book comes from book(padding), is written by
 * Books.save and is read back row by row through Books.rows.
 */
package org.minoto.excel.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.jupiter.api.Test;

class MergedCellsTest {
    /**
     * A1:C2 holds "Region", B4:B6 holds 42, D1 and A4 hold their own values; the other cells of the
     * ranges are blank. Padding rows put the Workbook stream past 4096 bytes.
     */
    static Path book(int padding) throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet s = wb.createSheet("Merged");
        for (int r = 0; r < 6; r++) {
            // Row r is created when c is 0 and fetched for c 1 and 2, so rows 1 to 6 each get
            // blank cells A to C, which is why row 2 shows three values and not none.
            for (int c = 0; c < 3; c++) (c == 0 ? s.createRow(r) : s.getRow(r)).createCell(c);
        }
        s.getRow(0).getCell(0).setCellValue("Region");
        s.getRow(0).createCell(3).setCellValue("own");
        s.getRow(3).getCell(0).setCellValue("left");
        s.getRow(3).getCell(1).setCellValue(42);
        s.addMergedRegion(new CellRangeAddress(0, 1, 0, 2));
        s.addMergedRegion(new CellRangeAddress(3, 5, 1, 1));
        // Padding cells sit in column E from row 7 on, below both ranges, so they change only the
        // stream size.
        for (int r = 6; r < 6 + padding; r++) s.createRow(r).createCell(4).setCellValue("padding " + r);
        return Books.save(wb);
    }

    @Test
    void mergedCellsTakeTheTopLeftValue() throws Exception {
        // The book is read without padding and with the padding that takes the stream past 4096
        // bytes, so the result is checked in both cases.
        for (int padding : new int[] {0, 300}) {
            try (BIFF8Reader reader = new BIFF8Reader(book(padding), 4)) {
                Sheet sheet = reader.all()[0].load();
                assertEquals("Region | Region | Region | own", sheet.getHeader().toString());
                List<String> rows = Books.rows(sheet.iterator());
                assertEquals("1: Region | Region | Region | own", rows.get(0));
                assertEquals("2: Region | Region | Region", rows.get(1));
                // A4 keeps its own value, B4 is the top of B4:B6, and C4 lies outside both ranges.
                assertEquals("4: left | 42.0 | null", rows.get(3));
                assertEquals("6: null | 42.0 | null", rows.get(5));
            }
        }
    }

    @Test
    void plainReaderLeavesTheOtherCellsEmpty() throws Exception {
        try (BIFF8Reader reader = new BIFF8Reader(book(0))) {
            List<String> rows = Books.rows(reader.all()[0].load().iterator());
            assertEquals("1: Region | null | null | own", rows.get(0));
            assertEquals("2: null | null | null", rows.get(1));
            assertEquals("5: null | null | null", rows.get(4));
        }
    }
}
