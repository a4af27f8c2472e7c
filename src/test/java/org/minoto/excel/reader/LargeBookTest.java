/*
 * Builds large books with POI in each test, saves them, and reads every row back with BIFF8Reader.
 * The shared-string test reads one file twice with different size arguments and checks that the
 * reader makes a temp file and removes it on close. The other tests check a rich string whose runs
 * span record boundaries and a book big enough to need the master SAT.
 */
package org.minoto.excel.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * Large books: shared string tables over 1024 strings (indexed table, CONTINUE records) and files
 * whose SAT needs the MSAT chain (over 109 SAT sectors).
 */
class LargeBookTest {
    /**
     * 3000 distinct strings, one per row.
     */
    private static final int N = 3000;

    /**
     * Even indexes give ASCII text and odd ones give CJK text, so the table mixes 8-bit and 16-bit
     * strings; for example, text(7) is "漢字7" followed by 300 of '字'.
     */
    private static String text(int i) {
        StringBuilder s = new StringBuilder(i % 2 == 0 ? "ascii-" + i : "漢字" + i);
        // every 7th string is long, so many cross the 8224-byte CONTINUE boundaries
        if (i % 7 == 0) for (int k = 0; k < 300; k++) s.append(i % 2 == 0 ? 'x' : '字');
        return s.toString();
    }

    @Test
    void manySharedStrings() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet s = wb.createSheet("Strings");
        // Each string goes in column i % 3, so rows start in different columns.
        for (int i = 0; i < N; i++) s.createRow(i).createCell(i % 3).setCellValue(text(i));
        Path path = Books.save(wb);
        // The same file is read once with the size arguments at 0 and 0 and once at 64 and 32; the
        // failure message labels the first value as the cache.
        for (int[] sizes : new int[][] {{0, 0}, {64, 32}}) {
            // A snapshot of the isst~ files before the reader opens, so its own files can be told
            // apart.
            Set<File> created = Books.tempFiles("isst~");
            try (BIFF8Reader reader = new BIFF8Reader(path, sizes[0], sizes[1], 0)) {
                Sheet sheet = reader.all()[0];
                sheet.load();
                int n = 0;
                for (Iterator<Row> it = sheet.iterator(); it.hasNext(); n++) {
                    Row row = it.next();
                    int i = row.getRowNum() - 1;
                    // Row numbers must run from 1 with none skipped.
                    assertEquals(n, i);
                    // The string is read from the column where it was written.
                    assertEquals(text(i), row.getString(i % 3), "row " + i + " cache " + sizes[0]);
                }
                assertEquals(N, n);
                // compare names, not counts, so other users of the temp dir don't interfere
                Set<File> before = created;
                created = Books.tempFiles("isst~");
                created.removeAll(before);
                assertFalse(created.isEmpty(), "the indexed table has a temp file");
            }
            // The try block has closed the reader by now, so each file it made must be gone.
            for (File f : created) assertFalse(f.exists(), f + " is deleted on close");
        }
    }

    @Test
    void richStringWhoseRunsCrossASectorAndAContinue() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet s = wb.createSheet("Rich");
        // 20 strings of 330 bytes, then 600 runs (2400 bytes) that start about 1000 bytes before
        // the SST's first CONTINUE, so skipping them passes a sector end and the record end
        for (int i = 0; i < 20; i++) s.createRow(i).createCell(0).setCellValue(String.format("%03d%324s", i, "").replace(' ', 'x'));
        StringBuilder chars = new StringBuilder();
        for (int i = 0; i < 600; i++) chars.append((char) ('a' + i % 26));
        HSSFRichTextString rich = new HSSFRichTextString(chars.toString());
        HSSFFont bold = wb.createFont();
        bold.setBold(true);
        // Bolding every other character of the 600 gives the 600 runs counted above.
        for (int i = 0; i < 600; i += 2) rich.applyFont(i, i + 1, bold);
        s.createRow(20).createCell(0).setCellValue(rich);
        for (int i = 21; i < 30; i++) s.createRow(i).createCell(0).setCellValue("after " + i);
        try (BIFF8Reader reader = new BIFF8Reader(Books.save(wb))) {
            List<String> rows = Books.rows(reader.all()[0].load().iterator());
            // Only the characters come back; the formatting runs are skipped.
            assertEquals("21: " + chars, rows.get(20));
            // The later strings still line up, so skipping the runs used up exactly their bytes.
            assertEquals("30: after 29", rows.get(29));
        }
    }

    @Test
    void bookWithMasterSAT() throws Exception {
        // 65536 rows of 12 cells each, enough to make the file exceed the size checked below.
        final int rows = 65536, cols = 12;
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet s = wb.createSheet("Numbers");
        for (int r = 0; r < rows; r++) {
            HSSFRow row = s.createRow(r);
            // Each cell's value is unique; for example, row 3, column 2 holds 302.25.
            for (int c = 0; c < cols; c++) row.createCell(c).setCellValue(r * 100.0 + c + 0.25);
        }
        Path path = Books.save(wb);
        // more than 109 SAT sectors (109 * 128 * 512 bytes) need the MSAT chain
        assertTrue(Files.size(path) > 7_200_000L, "size " + Files.size(path));
        try (BIFF8Reader reader = new BIFF8Reader(path)) {
            Sheet sheet = reader.all()[0];
            sheet.load();
            Row last = null;
            int n = 0;
            for (Iterator<Row> it = sheet.iterator(); it.hasNext(); n++) last = it.next();
            assertEquals(rows, n);
            assertEquals(rows, last.getRowNum());
            // The last row is index 65535, so it holds 6553500 + c + 0.25; these values are exact
            // as doubles, so the delta is 0.
            for (int c = 0; c < cols; c++) assertEquals((rows - 1) * 100.0 + c + 0.25, last.getDouble(c), 0.0);
        }
    }
}
