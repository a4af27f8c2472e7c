package org.minoto.excel.reader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;

import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;
import org.minoto.excel.manager.docProps.App;
import org.minoto.excel.manager.docProps.Core;

class DocPropertiesTest {
    @Test
    void readsSummaryAndDocumentSummary() throws Exception {
        Date created = new Date(1700000000123L);
        // Over 4096 bytes the SummaryInformation is stored in standard sectors, not in the short-stream container
        String title = "Tïtle" + new String(new char[5000]).replace('\0', 't');
        HSSFWorkbook wb = new HSSFWorkbook();
        wb.createSheet("S").createRow(0).createCell(0).setCellValue("x");
        wb.createInformationProperties();
        SummaryInformation si = wb.getSummaryInformation();
        si.setTitle(title);
        si.setSubject("Subject");
        si.setAuthor("Author");
        si.setKeywords("k1 k2");
        si.setRevNumber("7");
        si.setCreateDateTime(created);
        si.setLastAuthor("Last");
        si.setApplicationName("App");
        DocumentSummaryInformation dsi = wb.getDocumentSummaryInformation();
        dsi.setCompany("Cömpany");
        dsi.setCategory("Category");
        try (BIFF8Reader reader = new BIFF8Reader(Books.save(wb))) {
            Core core = reader.getAppInfo().getCore();
            App app = reader.getAppInfo().getApp();
            assertArrayEquals(new Object[] {title, "Subject", "Author", "k1 k2", "7", created, "Last", "Category",
                    "App", "Cömpany"},
                new Object[] {core.getTitle(), core.getSubject(), core.getCreator(), core.getKeywords(),
                    core.getRevision(), core.getCreated(), core.getLastModifiedBy(), core.getCategory(),
                    app.getApplication(), app.getCompany()});
            assertEquals("[1: x]", Books.rows(reader.all()[0].load().iterator()).toString());
        }
    }

    @Test
    void readsBookWithoutPropertyStreams() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        wb.createSheet("S").createRow(0).createCell(0).setCellValue("x");
        try (BIFF8Reader reader = new BIFF8Reader(Books.save(wb))) {
            assertNull(reader.getAppInfo().getCore().getTitle());
            assertNull(reader.getAppInfo().getApp().getCompany());
            assertEquals("[1: x]", Books.rows(reader.all()[0].load().iterator()).toString());
        }
    }

    @Test
    void takesSheetNamesFromTitlesOfParts() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        wb.createSheet("Alpha").createRow(0).createCell(0).setCellValue("a");
        wb.createSheet("Beta").createRow(1).createCell(0).setCellValue("b");
        wb.setPrintArea(0, "A1:B2");
        Path path = Files.createTempFile("titles", ".xls");
        path.toFile().deleteOnExit();
        try (InputStream is = Files.newInputStream(Books.save(wb)); POIFSFileSystem fs = new POIFSFileSystem(is);
             OutputStream os = Files.newOutputStream(path)) {
            // As Excel writes it: the worksheets, then the named ranges
            fs.getRoot().createOrUpdateDocument("\u0005DocumentSummaryInformation", new ByteArrayInputStream(
                docSummary(new Object[] {"Worksheets", 2, "Named Ranges", 1}, "Alpha", "Beta", "Alpha!Print_Area")));
            fs.writeFilesystem(os);
        }
        try (BIFF8Reader reader = new BIFF8Reader(path)) {
            Sheet[] sheets = reader.all();
            assertNull(reader.gs); // the names were not taken from the globals
            assertEquals("[Alpha, Beta]", Arrays.toString(Arrays.stream(sheets).map(Sheet::getName).toArray()));
            assertEquals("[1: a]", Books.rows(sheets[0].load().iterator()).toString());
            assertEquals("[2: b]", Books.rows(sheets[1].load().iterator()).toString());
        }
    }

    /**
     * A DocumentSummaryInformation stream ([MS-OLEPS] 2.21) of one section: CodePage 1252,
     * HeadingPairs (VT_VECTOR | VT_VARIANT: VT_LPSTR name, VT_I4 count) and TitlesOfParts (VT_VECTOR | VT_LPSTR)
     */
    private static byte[] docSummary(Object[] headingPairs, String... titles) {
        Bytes heading = new Bytes().i4(0x100C).i4(headingPairs.length);
        for (Object o : headingPairs) {
            if (o instanceof String) heading.i4(0x1E).lpstr((String) o);
            else heading.i4(0x03).i4((Integer) o);
        }
        Bytes parts = new Bytes().i4(0x101E).i4(titles.length);
        for (String title : titles) parts.lpstr(title);
        byte[][] values = {new Bytes().i4(0x02).i4(1252).out.toByteArray(), heading.out.toByteArray(),
            parts.out.toByteArray()};
        int[] ids = {1, 12, 13};
        int offset = 8 + 8 * ids.length, size = offset;
        for (byte[] v : values) size += v.length;
        Bytes section = new Bytes().i4(size).i4(ids.length);
        for (int i = 0; i < ids.length; offset += values[i++].length) section.i4(ids[i]).i4(offset);
        for (byte[] v : values) section.bytes(v);
        // Header: ByteOrder, Version, SystemIdentifier, CLSID, one set: FMTID_DocSummaryInformation
        // {D5CDD502-2E9C-101B-9397-08002B2CF9AE} at offset 48
        return new Bytes().i2(0xFFFE).i2(0).i4(0x00020A05).bytes(new byte[16]).i4(1)
            .i4(0xD5CDD502).i2(0x2E9C).i2(0x101B).bytes(new byte[] {(byte) 0x93, (byte) 0x97, 0x08, 0x00, 0x2B, 0x2C,
                (byte) 0xF9, (byte) 0xAE}).i4(48)
            .bytes(section.out.toByteArray()).out.toByteArray();
    }

    private static final class Bytes {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Bytes i2(int v) {
            return bytes(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) v).array());
        }

        Bytes i4(int v) {
            return bytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array());
        }

        /** CodePageString: size with the NUL, the characters, padding to 4 bytes */
        Bytes lpstr(String s) {
            byte[] b = (s + '\0').getBytes(StandardCharsets.ISO_8859_1);
            i4(b.length).bytes(b);
            return bytes(new byte[-b.length & 3]);
        }

        Bytes bytes(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }
    }
}
