/*
 * Writes books with PNG and JPEG pictures anchored on their sheets and checks that BIFF8Reader and
 * its sheets list each picture with its sheet and cell range and copy its bytes to a local file
 * that is gone after the reader closes. The cases cover the pictures of the whole book, the
 * pictures of one sheet listed while its rows are being iterated, a Workbook stream small enough
 * for the short-stream container, and a file whose picture sectors are swapped in the sector
 * allocation table so the chain no longer runs in file order.
 */
package org.minoto.excel.reader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.apache.poi.hpsf.Property;
import org.apache.poi.hpsf.Variant;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;

class PicturesTest {
    /** Noisy pixels, so the image does not compress to nothing */
    static byte[] image(String format, int size) throws Exception {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // Seeding with the size makes each image the same on every run.
        Random random = new Random(size);
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) img.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(ImageIO.write(img, format, out));
        return out.toByteArray();
    }

    /**
     * Sheets of {@code rows} cells. Like Excel, the DocumentSummaryInformation lists the sheet names, so the
     * reader leaves the Globals sub-stream unread until it needs it.
     */
    static HSSFWorkbook book(int rows, String... names) {
        HSSFWorkbook wb = new HSSFWorkbook();
        // The property value is a count and then, per name, a 4-byte length of 8 and the name cut
        // or zero-padded to 8 bytes; at 12 bytes a name, the 64-byte buffer holds at most five
        // names.
        ByteBuffer parts = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN).putInt(names.length);
        for (String name : names) {
            HSSFSheet s = wb.createSheet(name);
            for (int r = 0; r < rows; r++) s.createRow(r).createCell(0).setCellValue(name + r);
            parts.putInt(8).put(Arrays.copyOf(name.getBytes(StandardCharsets.US_ASCII), 8));
        }
        wb.createInformationProperties();
        // PID_DOCPARTS, a vector of VT_LPSTR
        wb.getDocumentSummaryInformation().getFirstSection().setProperty(new Property(13, Variant.VT_VECTOR | Variant.VT_LPSTR,
            Arrays.copyOf(parts.array(), parts.position())));
        return wb;
    }

    static void picture(HSSFWorkbook wb, int sheet, byte[] data, int type, int col1, int row1, int col2, int row2) {
        // The anchor has zero offsets inside its cells, so the range is whole cells: columns 1 to
        // 3 and rows 1 to 4 give B2:D5.
        wb.getSheetAt(sheet).createDrawingPatriarch().createPicture(
            new HSSFClientAnchor(0, 0, 0, 0, (short) col1, row1, (short) col2, row2), wb.addPicture(data, type));
    }

    /** The PNG at B2:D5 on the second sheet, the JPEG at C4:F10 on the third */
    static Path book(byte[] png, byte[] jpg, int rows) throws Exception {
        HSSFWorkbook wb = book(rows, "One", "Two", "Three");
        picture(wb, 1, png, HSSFWorkbook.PICTURE_TYPE_PNG, 1, 1, 3, 4);
        picture(wb, 2, jpg, HSSFWorkbook.PICTURE_TYPE_JPEG, 2, 3, 5, 9);
        return Books.save(wb);
    }

    static String where(Drawings.Picture p) {
        return p.getSheet().getIndex() + p.getSheet().getName() + " " + p.getDimension();
    }

    @Test
    void listsThePicturesOfTheBook() throws Exception {
        // The PNG (about 11 KB) outgrows one MSODRAWINGGROUP record
        byte[] png = image("png", 60), jpg = image("jpg", 60);
        List<Path> files = new ArrayList<>();
        try (BIFF8Reader reader = new BIFF8Reader(book(png, jpg, 3))) {
            List<Drawings.Picture> pics = reader.listPictures();
            assertEquals(2, pics.size());
            // The PNG on the second sheet comes first and the JPEG on the third second, and each
            // local file holds exactly the bytes that were added.
            assertArrayEquals(png, Files.readAllBytes(pics.get(0).getLocalPath()));
            assertArrayEquals(jpg, Files.readAllBytes(pics.get(1).getLocalPath()));
            assertEquals("1Two B2:D5", where(pics.get(0)));
            assertEquals("2Three C4:F10", where(pics.get(1)));
            for (Drawings.Picture p : pics) files.add(p.getLocalPath());
        }
        // The local copies are checked after the try block, since closing the reader is what
        // removes them.
        for (Path file : files) assertFalse(Files.exists(file), file.toString());
    }

    @Test
    void listsThePicturesOfASheet() throws Exception {
        byte[] png = image("png", 60);
        // 2000 rows per sheet give the iteration many rows before and after the point where the
        // pictures are listed.
        try (BIFF8Reader reader = new BIFF8Reader(book(png, image("jpg", 60), 2000))) {
            Sheet[] sheets = reader.all();
            // No sheet loaded yet
            assertNull(sheets[0].listPictures());
            Iterator<Row> it = sheets[1].load().iterator();
            // 700 rows are read first, so the pictures are listed in the middle of the iteration.
            for (int r = 0; r < 700; r++) assertEquals("Two" + r, it.next().toString());
            List<Drawings.Picture> pics = sheets[1].listPictures();
            assertEquals(1, pics.size());
            assertArrayEquals(png, Files.readAllBytes(pics.get(0).getLocalPath()));
            assertEquals("1Two B2:D5", where(pics.get(0)));
            // The drawing was read with a block of its own, the rows go on where they were
            for (int r = 700; r < 2000; r++) assertEquals("Two" + r, it.next().toString());
            assertFalse(it.hasNext());
        }
    }

    @Test
    void readsThePictureOfASmallBook() throws Exception {
        // 852 bytes keep the Workbook stream (about 3 KB) in the short-stream container
        byte[] png = image("png", 16);
        HSSFWorkbook wb = book(3, "One");
        picture(wb, 0, png, HSSFWorkbook.PICTURE_TYPE_PNG, 1, 1, 3, 4);
        Path file;
        try (BIFF8Reader reader = new BIFF8Reader(Books.save(wb))) {
            Sheet sheet = reader.all()[0];
            List<Drawings.Picture> pics = sheet.listPictures();
            // standard_sector being false shows the sheet was read from the short-stream
            // container, the case this test is for.
            assertFalse(((BIFF8Sheet) sheet).standard_sector);
            assertEquals(1, pics.size());
            assertArrayEquals(png, Files.readAllBytes(file = pics.get(0).getLocalPath()));
            assertEquals("0One B2:D5", where(pics.get(0)));
            // The rows are still read in full after the pictures were listed.
            assertEquals(Arrays.asList("1: One0", "2: One1", "3: One2"), Books.rows(sheet.iterator()));
        }
        assertFalse(Files.exists(file));
    }

    @Test
    void readsAPictureWhoseSectorsAreOutOfOrder() throws Exception {
        byte[] png = image("png", 100);
        HSSFWorkbook wb = book(3, "Pics");
        picture(wb, 0, png, HSSFWorkbook.PICTURE_TYPE_PNG, 1, 1, 5, 9);
        Path path = Books.save(wb);
        byte[] file = Files.readAllBytes(path);
        // Sector x holds picture bytes; swapped with x + 1, the chain runs x - 1, x + 1, x, x + 2
        // inside the sectors one read loads
        String text = new String(file, StandardCharsets.ISO_8859_1);
        // The 16 bytes at offset 20000 of the PNG locate it in the file; subtracting the 512-byte
        // header and shifting by 9 gives its sector, so a match at offset 10752 gives sector 20.
        int x = text.indexOf(new String(png, 20000, 16, StandardCharsets.ISO_8859_1)) - 512 >> 9;
        // The header's 4-byte field at 0x4C names the first sector of the allocation table; sector
        // n starts at 512 + n * 512, and its 512 bytes hold 128 four-byte entries, each the next
        // sector of a chain.
        ByteBuffer sat = ByteBuffer.wrap(file, 512 + (ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN).getInt(0x4C) << 9), 512)
            .slice().order(ByteOrder.LITTLE_ENDIAN);
        // Before the change the picture's chain must run x - 1, x, x + 1.
        assertEquals(x, sat.getInt(x - 1 << 2));
        assertEquals(x + 1, sat.getInt(x << 2));
        // x - 1 now points to x + 1, x takes over the old successor of x + 1, and x + 1 points to
        // x.
        sat.putInt(x - 1 << 2, x + 1).putInt(x << 2, sat.getInt(x + 1 << 2)).putInt(x + 1 << 2, x);
        // The contents of sectors x and x + 1 are swapped as well, so following the new chain
        // still yields the same bytes.
        byte[] sector = Arrays.copyOfRange(file, 512 + (x << 9), 1024 + (x << 9));
        System.arraycopy(file, 1024 + (x << 9), file, 512 + (x << 9), 512);
        System.arraycopy(sector, 0, file, 1024 + (x << 9), 512);
        Files.write(path, file);
        try (BIFF8Reader reader = new BIFF8Reader(path)) {
            List<Drawings.Picture> pics = reader.listPictures();
            assertArrayEquals(png, Files.readAllBytes(pics.get(0).getLocalPath()));
            assertEquals("0Pics B2:F10", where(pics.get(0)));
        }
    }
}
