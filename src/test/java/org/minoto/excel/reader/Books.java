/*
 * Test helpers that write a POI workbook to a temporary .xls file, find temp files by name prefix,
 * and turn a row iterator into strings that assertions can compare.
 */
package org.minoto.excel.reader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Test helper: writes POI workbooks to temp files and collects rows.
 */
final class Books {
    private Books() { }

    static Path save(HSSFWorkbook wb) throws IOException {
        Path path = Files.createTempFile("book", ".xls");
        // The file is removed when the JVM exits, so test runs leave no books behind.
        path.toFile().deleteOnExit();
        try (OutputStream os = Files.newOutputStream(path)) {
            wb.write(os);
        }
        // The workbook is closed once written, so callers must not use it after saving.
        wb.close();
        return path;
    }

    /**
     * The files in the temp dir whose names start with prefix
     */
    static Set<File> tempFiles(String prefix) {
        File[] files = new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith(prefix));
        // listFiles gives null when the directory can't be read, which becomes an empty set.
        return files == null ? new HashSet<>() : new HashSet<>(Arrays.asList(files));
    }

    static List<String> rows(Iterator<Row> it) {
        List<String> list = new ArrayList<>();
        while (it.hasNext()) {
            Row row = it.next();
            // Each entry is the 1-based row number and the cells joined by " | ", e.g. "3: blanks
            // | null | null | null".
            list.add(row.getRowNum() + ": " + row);
        }
        return list;
    }
}
