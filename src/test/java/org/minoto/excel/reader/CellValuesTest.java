/*
 * Writes one sheet in setup and reads it back with BIFF8Reader. Row 1 holds plain values, row 2
 * holds formulas that POI evaluates before saving, and row 3 holds styled blank cells. Rows 4 to
 * 40 put text in column B. Each test opens its own reader on the shared file.
 */
package org.minoto.excel.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CellValuesTest {
    static Path book;

    @BeforeAll
    static void write() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet s = wb.createSheet("Values");
        HSSFRow r = s.createRow(0);
        r.createCell(0).setCellValue("text");
        // The integer is stored as a number, so it reads back as 42.0.
        r.createCell(1).setCellValue(42);
        r.createCell(2).setCellValue(3.25);
        r.createCell(3).setCellValue(true);
        HSSFCellStyle date = wb.createCellStyle();
        date.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd"));
        // The date is stored as a day number; the yyyy-mm-dd style on the cell is what makes the
        // reader render it as a timestamp.
        r.createCell(4).setCellValue(LocalDateTime.of(2024, 3, 15, 0, 0));
        r.getCell(4).setCellStyle(date);
        r = s.createRow(1);
        // The formulas give a number (84), a string ("text!"), a boolean, an error and an empty
        // string, one result type per column.
        String[] formulas = {"B1*2", "A1&\"!\"", "B1>1", "1/0", "\"\""};
        for (int c = 0; c < formulas.length; c++) r.createCell(c).setCellFormula(formulas[c]);
        // Adding one to the styled date gives the next day, 2024-03-16.
        r.createCell(5).setCellFormula("E1+1");
        r.getCell(5).setCellStyle(date);
        // Evaluating stores each formula's result in the saved file, where the reader finds it.
        wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
        r = s.createRow(2);
        HSSFCellStyle styled = wb.createCellStyle();
        styled.setWrapText(true);
        r.createCell(0).setCellValue("blanks");
        // These cells have a format but no value, so they read back as null.
        for (int c = 1; c < 4; c++) r.createCell(c).setCellStyle(styled);
        // Filling up to row 40 puts rows 33 to 40 past the first block of 32 rows.
        for (int i = 3; i < 40; i++) s.createRow(i).createCell(1).setCellValue("row " + (i + 1));
        book = Books.save(wb);
    }

    @Test
    void readsValues() throws Exception {
        try (BIFF8Reader reader = new BIFF8Reader(book)) {
            // load() must run before the rows are iterated.
            Iterator<Row> it = reader.all()[0].load().iterator();
            Row row = it.next();
            assertEquals(1, row.getRowNum());
            assertEquals("text", row.getString(0));
            assertEquals(42D, row.getDouble(1));
            assertEquals(3.25D, row.getDouble(2));
            assertEquals(Boolean.TRUE, row.getBoolean(3));
            // The date cell prints as a Timestamp, not as its number.
            assertEquals("text | 42.0 | 3.25 | true | 2024-03-15 00:00:00.0", row.toString());
        }
    }

    @Test
    void formulaResultsOfEachType() throws Exception {
        try (BIFF8Reader reader = new BIFF8Reader(book, 2)) {
            Sheet sheet = reader.parseFormula().all()[0];
            assertTrue(sheet instanceof CalcSheet);
            Iterator<Row> it = sheet.load().iterator();
            it.next();
            Row row = it.next();
            assertTrue(row.getCell(0).f);
            assertEquals(84D, row.getDouble(0));
            assertEquals("text!", row.getString(1));
            assertEquals(Boolean.TRUE, row.getBoolean(2));
            // An error result reads back as its error text.
            assertEquals("#DIV/0!", row.getString(3));
            // The empty-string result is expected to read as null.
            assertNull(row.getString(4));
            assertEquals("2024-03-16 00:00:00.0", row.getString(5));
        }
    }

    @Test
    void blanksRowsPastTheFirstBlockAndDimension() throws Exception {
        try (BIFF8Reader reader = new BIFF8Reader(book)) {
            Sheet sheet = reader.all()[0].load();
            List<String> rows = Books.rows(sheet.iterator());
            // The styled blanks still count as cells and print as null.
            assertEquals("3: blanks | null | null | null", rows.get(2));
            assertEquals(40, rows.size());
            assertEquals("33: row 33", rows.get(32));
            assertEquals("40: row 40", rows.get(39));
            // Column F comes from the sixth formula in row 2, and row 40 comes from the last text
            // row.
            assertEquals("A1:F40", sheet.getDimension().toString());
            assertEquals(40, sheet.getSize());
        }
    }

    @Test
    void rkAndMulRkFromLibreOffice() throws Exception {
        // rk.xls, saved by LibreOffice from the rows below: MULRK in rows 1-2, RK in rows 3-4
        try (BIFF8Reader reader = new BIFF8Reader(Paths.get(getClass().getResource("/rk.xls").toURI()))) {
            List<String> rows = Books.rows(reader.all()[0].load().iterator());
            // Whole RK values are expected without a decimal part (1, -7, -250), while fractions
            // keep theirs.
            assertEquals(Arrays.asList("1: 1 | 2 | 3", "2: 12.34 | 56.78 | -7", "3: 0.5", "4: -250"), rows);
        }
    }

    @Test
    void dateCellAndConversionError() throws Exception {
        try (BIFF8Reader reader = new BIFF8Reader(book)) {
            Row row = reader.all()[0].load().iterator().next();
            // The date's day number converts back to midnight of 2024-03-15.
            assertEquals(Timestamp.valueOf("2024-03-15 00:00:00"), row.getTimestamp(4));
            // "text" does not parse as a number, so the conversion throws.
            assertThrows(UncheckedTypeException.class, () -> row.getDouble(0));
        }
    }
}
