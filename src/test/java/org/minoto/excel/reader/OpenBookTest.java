/*
 * Checks that a BIFF8Reader opens a three-sheet book whose second sheet is hidden, from a path or
 * from an input stream, and lists each sheet's index, name, hidden flag and first row. Further
 * cases rewrite the compound file with POIFSFileSystem to add directory entries, rename the
 * Workbook stream or change its BOF record. They expect older versions and broken files to be
 * refused with ExcelReadException messages.
 */
package org.minoto.excel.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.IOUtils;
import org.junit.jupiter.api.Test;
import org.minoto.excel.manager.E3Const;

class OpenBookTest {
    static Path book(int rows) throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        for (String name : new String[] {"One", "Two", "Three"}) {
            org.apache.poi.hssf.usermodel.HSSFSheet s = wb.createSheet(name);
            for (int r = 0; r < rows; r++) s.createRow(r).createCell(0).setCellValue(name + r);
        }
        wb.setSheetHidden(1, true);
        return Books.save(wb);
    }

    /**
     * Loads each sheet and takes only its first row, giving for the default book one part per
     * sheet such as 1Two hidden Two0;.
     */
    static String describe(ExcelReader reader) {
        StringBuilder buf = new StringBuilder();
        for (Sheet sheet : reader.all()) {
            Row row = sheet.load().iterator().next();
            buf.append(sheet.getIndex()).append(sheet.getName()).append(sheet.isHidden() ? " hidden " : " ").append(row).append(';');
        }
        return buf.toString();
    }

    @Test
    void opensAndListsSheetsFromPathAndStream() throws Exception {
        String expected = "0One One0;1Two hidden Two0;2Three Three0;";
        // 3 rows keep the Workbook stream in the short-stream container, 300 rows put it in sectors
        for (int rows : new int[] {3, 300}) {
            Path path = book(rows);
            try (BIFF8Reader reader = new BIFF8Reader(path)) {
                assertEquals(expected, describe(reader));
            }
            // Temp files with the reader's prefix are listed before the stream is opened, so the
            // check after close sees only files the stream reader left behind.
            Set<File> before = Books.tempFiles(E3Const.BIFF_PREFIX);
            try (InputStream is = Files.newInputStream(path); BIFF8Reader reader = new BIFF8Reader(is)) {
                assertEquals(expected, describe(reader));
            }
            assertEquals(before, Books.tempFiles(E3Const.BIFF_PREFIX), "the stream's temp copy is deleted on close");
        }
    }

    @Test
    void opensABookWithMoreThanEightDirectoryEntries() throws Exception {
        Path path = Files.createTempFile("streams", ".xls");
        path.toFile().deleteOnExit();
        try (InputStream is = Files.newInputStream(book(3)); POIFSFileSystem fs = new POIFSFileSystem(is);
             OutputStream os = Files.newOutputStream(path)) {
            // Eight 64-byte documents beside the workbook's own entries give the directory more
            // than eight entries, which the reader must still walk to find Workbook.
            for (int i = 0; i < 8; i++) fs.createDocument(new ByteArrayInputStream(new byte[64]), "Extra" + i);
            fs.writeFilesystem(os);
        }
        try (BIFF8Reader reader = new BIFF8Reader(path)) {
            assertEquals("0One One0;1Two hidden Two0;2Three Three0;", describe(reader));
        }
    }

    /**
     * The book of {@link #book(int)} as a BIFF5 one (its stream named Book) or with a BIFF4 BOF
     */
    static Path older(boolean biff5) throws Exception {
        Path path = Files.createTempFile("older", ".xls");
        path.toFile().deleteOnExit();
        try (InputStream is = Files.newInputStream(book(3)); POIFSFileSystem fs = new POIFSFileSystem(is);
             OutputStream os = Files.newOutputStream(path)) {
            // Renaming the stream to Book gives the layout of a BIFF5 file; otherwise the stream
            // keeps its name and only its first record's id changes.
            if (biff5) fs.getRoot().getEntry("Workbook").renameTo("Book");
            else {
                byte[] bytes = IOUtils.toByteArray(fs.createDocumentInputStream("Workbook"));
                // The record id is stored little-endian, so byte 1 is its high byte, turning the
                // BIFF8 BOF id 0x0809 into the one named here.
                bytes[1] = 0x04; // BOF 0x0409
                fs.getRoot().createOrUpdateDocument("Workbook", new ByteArrayInputStream(bytes));
            }
            fs.writeFilesystem(os);
        }
        return path;
    }

    @Test
    void refusesOlderVersions() throws Exception {
        // A BIFF5 book and a BIFF4 BOF are refused with different messages, both thrown by the
        // constructor.
        assertEquals("Not support BIFF5 or belows version.", assertThrows(ExcelReadException.class, () -> new BIFF8Reader(older(true))).getMessage());
        assertEquals("Not support version BIFF4.", assertThrows(ExcelReadException.class, () -> new BIFF8Reader(older(false))).getMessage());
    }

    @Test
    void refusesBrokenFiles() throws Exception {
        Path small = Files.createTempFile("small", ".xls"), zeros = Files.createTempFile("zeros", ".xls");
        // One file is shorter than 4096 bytes and one is 4096 bytes of zeros; each must fail in
        // the constructor with the same message.
        Files.write(small, new byte[1000]);
        Files.write(zeros, new byte[4096]);
        try {
            assertEquals("File has been corrupted", assertThrows(ExcelReadException.class, () -> new BIFF8Reader(small)).getMessage());
            assertEquals("File has been corrupted", assertThrows(ExcelReadException.class, () -> new BIFF8Reader(zeros)).getMessage());
        } finally {
            // The files are deleted in finally so a failed assertion does not leave them behind.
            Files.delete(small);
            Files.delete(zeros);
        }
    }
}
