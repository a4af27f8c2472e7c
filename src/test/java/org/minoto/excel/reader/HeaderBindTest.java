/*
 * Writes a sheet with a header row and 40 data rows, then reads it back with BIFF8Reader. One test
 * binds the data rows to Person through the header names and checks every field. The other reads
 * the header and the first data row as text without binding.
 */
package org.minoto.excel.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HeaderBindTest {
    static Path book;

    /**
     * The field names match the header cells. Their types cover the String, int, Double and
     * boolean branches of Row.get.
     */
    public static class Person {
        String name;
        int age;
        Double score;
        boolean active;
    }

    @BeforeAll
    static void write() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet s = wb.createSheet("People");
        HSSFRow r = s.createRow(0);
        String[] header = {"name", "age", "score", "active"};
        for (int c = 0; c < header.length; c++) r.createCell(c).setCellValue(header[c]);
        // Row i holds age 20+i, score i+0.5, and active only when i is even.
        for (int i = 1; i <= 40; i++) {
            r = s.createRow(i);
            r.createCell(0).setCellValue("person " + i);
            r.createCell(1).setCellValue(20 + i);
            r.createCell(2).setCellValue(i + 0.5);
            r.createCell(3).setCellValue(i % 2 == 0);
        }
        book = Books.save(wb);
    }

    @Test
    void bindsDataRowsToAClass() throws Exception {
        try (BIFF8Reader reader = new BIFF8Reader(book)) {
            // The sheet is loaded before bind, and bind comes before dataIterator.
            Sheet sheet = reader.all()[0].load().bind(Person.class);
            int n = 0;
            for (Iterator<Row> it = sheet.dataIterator(); it.hasNext(); ) {
                // Row.get writes this row's cells into the header's bound instance and returns it.
                Person p = it.next().get();
                n++;
                assertEquals("person " + n, p.name);
                // The age cell is read as a double (21.0 for the first row) and narrowed with
                // intValue.
                assertEquals(20 + n, p.age);
                assertEquals(n + 0.5, p.score);
                assertEquals(n % 2 == 0, p.active);
            }
            // The header row is not counted, so exactly the 40 data rows come through.
            assertEquals(40, n);
        }
    }

    @Test
    void headerAndDataRowsWithoutBind() throws Exception {
        try (BIFF8Reader reader = new BIFF8Reader(book)) {
            Sheet sheet = reader.all()[0].load();
            assertEquals("name | age | score | active", sheet.getHeader().toString());
            Iterator<Row> it = sheet.dataIterator();
            Row row = it.next();
            // The first data row is sheet row 2, just after the header.
            assertEquals(2, row.getRowNum());
            // Without binding, the age prints as a double and the first person (odd i) is
            // inactive.
            assertEquals("person 1 | 21.0 | 1.5 | false", row.toString());
        }
    }
}
