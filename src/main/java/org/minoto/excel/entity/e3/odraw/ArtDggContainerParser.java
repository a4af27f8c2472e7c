package org.minoto.excel.entity.e3.odraw;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.minoto.excel.entity.e3.Block;
import org.minoto.excel.reader.ExcelReadException;
import org.minoto.excel.util.FileUtil;

/**
 * Parses the OfficeArtDggContainer (0xF000) held by the MsoDrawingGroup (0x00EB) records of the
 * Globals substream and writes every BLIP of its OfficeArtBStoreContainer (0xF001) to a temporary
 * file. The container is split across several records: further MsoDrawingGroup records or
 * CONTINUE (0x003C) records follow the first one and their headers are stepped over here.
 *
 * @see <a target="_blank" href="https://learn.microsoft.com/en-us/openspecs/office_file_formats/ms-odraw">[MS-ODRAW]</a>
 */
public class ArtDggContainerParser {
    private ArtDggContainerParser() { }

    /**
     * Extracts the pictures of the BStore, keeping its order. Index {@code i} of the result holds
     * BStore entry {@code i + 1} (the 1-based {@code pib} of a shape); it is {@code null} when that
     * entry has no embedded BLIP or an unknown BLIP type. Metafile data (EMF, WMF, PICT) is written
     * as stored, so it is still DEFLATE-compressed when the metafile header says so.
     *
     * @param block the block placed right after the identifier of the first MsoDrawingGroup record
     * @return the paths of the temporary picture files, or null when there is no BStore
     */
    public static List<Path> get(Block block) {
        if (block.ready() <= 0) return null;
        Reader in = new Reader(block);
        List<Path> paths = null;
        try {
            ByteBuffer rh = in.read(8);
            if ((rh.getShort(2) & 0xFFFF) != 0xF000)
                throw new ExcelReadException("Expected an OfficeArtDggContainer but found 0x" + Integer.toHexString(rh.getShort(2) & 0xFFFF));
            for (long end = in.pos + (rh.getInt(4) & 0xFFFFFFFFL); in.pos + 8 <= end; ) {
                rh = in.read(8);
                long len = rh.getInt(4) & 0xFFFFFFFFL;
                if ((rh.getShort(2) & 0xFFFF) != 0xF001) {
                    in.skip(len);
                    continue;
                }
                // rgfb: each file block is an OfficeArtFBSE or, rarely, a bare OfficeArtBlip
                paths = new ArrayList<>((rh.getShort(0) & 0xFFFF) >>> 4);
                for (long storeEnd = in.pos + len; in.pos + 8 <= storeEnd; ) {
                    rh = in.read(8);
                    int type = rh.getShort(2) & 0xFFFF;
                    long blockEnd = in.pos + (rh.getInt(4) & 0xFFFFFFFFL);
                    paths.add(type == 0xF007 ? fbse(in, blockEnd)
                        : type >= 0xF018 && type <= 0xF117 ? blip(in, rh.getShort(0) & 0xFFFF, type, blockEnd - in.pos) : null);
                    in.skip(blockEnd - in.pos);
                }
                break; // Nothing after the BStore is needed
            }
        } catch (IOException | RuntimeException e) {
            if (paths != null) for (Path p : paths) if (p != null) FileUtil.rm(p);
            throw e instanceof ExcelReadException ? (ExcelReadException) e : new ExcelReadException("Read OfficeArtDggContainer failed.", e);
        }
        return paths;
    }

    /**
     * OfficeArtFBSE: 36 fixed bytes, the name, then the embedded BLIP when the record covers one.
     */
    private static Path fbse(Reader in, long end) throws IOException {
        if (end - in.pos < 36) return null;
        int cbName = in.read(36).get(33) & 0xFF;
        in.skip(cbName);
        if (end - in.pos < 8) return null;
        ByteBuffer rh = in.read(8);
        return blip(in, rh.getShort(0) & 0xFFFF, rh.getShort(2) & 0xFFFF, Math.min(rh.getInt(4) & 0xFFFFFFFFL, end - in.pos));
    }

    /**
     * Writes the picture data of a BLIP record body ({@code len} bytes) to a new temporary file.
     */
    private static Path blip(Reader in, int verInst, int type, long len) throws IOException {
        String ext = extension(type);
        boolean metafile = type >= 0xF01A && type <= 0xF01C;
        // rgbUid1, rgbUid2 when present, then the metafile header (34) or the bitmap tag (1)
        int header = (twoUids(type, verInst >>> 4) ? 32 : 16) + (metafile ? 34 : 1);
        if (ext == null || len < header) return null;
        in.skip(header);
        Path tmp = FileUtil.mktmp("e3-picture-"), path = null;
        if (tmp == null) throw new ExcelReadException("Create temporary file failed.");
        try {
            path = Files.move(tmp, tmp.resolveSibling(tmp.getFileName() + ext));
            try (SeekableByteChannel channel = Files.newByteChannel(path, StandardOpenOption.WRITE)) {
                in.copy(channel, len - header);
            }
        } catch (IOException | RuntimeException e) {
            FileUtil.rm(path != null ? path : tmp);
            throw e;
        }
        return path;
    }

    private static String extension(int type) {
        switch (type) {
            case 0xF01A: return ".emf";
            case 0xF01B: return ".wmf";
            case 0xF01C: return ".pict";
            case 0xF01D: case 0xF02A: return ".jpg";
            case 0xF01E: return ".png";
            case 0xF01F: return ".dib"; // no BITMAPFILEHEADER, so not a .bmp file
            case 0xF029: return ".tiff";
            default: return null;
        }
    }

    /**
     * Whether the recInstance of a BLIP says that rgbUid2 follows rgbUid1.
     */
    private static boolean twoUids(int type, int inst) {
        switch (type) {
            case 0xF01A: return inst == 0x3D5;
            case 0xF01B: return inst == 0x217;
            case 0xF01C: return inst == 0x543;
            case 0xF01D: case 0xF02A: return inst == 0x46B || inst == 0x6E3;
            case 0xF01E: return inst == 0x6E1;
            case 0xF01F: return inst == 0x7A9;
            case 0xF029: return inst == 0x6E5;
            default: return false;
        }
    }

    /**
     * Reads the container body as one stream. No read is allowed to cross the end of a record:
     * each read is cut at {@link Block#recordRemainingSize()} and the next record (0x00EB or
     * 0x003C) is opened by hand, because the block itself only steps over 0x003C headers.
     * {@link #copy} is the exception: {@link Block#transfer} steps over both.
     */
    private static final class Reader {
        final Block block;
        /**
         * Bytes consumed since the first {@code ready()}, record headers excluded
         */
        long pos;

        Reader(Block block) { this.block = block; }

        int available() {
            int n;
            while ((n = block.recordRemainingSize()) <= 0) {
                block.commit();
                int id = block.nextUnsignedShort();
                if (id != 0x00EB && id != 0x003C)
                    throw new ExcelReadException("Unexpected record 0x" + Integer.toHexString(id) + " inside the OfficeArtDggContainer.");
                block.ready();
            }
            return n;
        }

        ByteBuffer read(int n) {
            byte[] bytes = new byte[n];
            for (int off = 0, k; off < n; off += k) {
                k = Math.min(n - off, available());
                System.arraycopy(block.range(k), 0, bytes, off, k);
            }
            pos += n;
            return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        }

        void skip(long n) {
            for (int k; n > 0; n -= k, pos += k) block.skip(k = (int) Math.min(n, available()));
        }

        void copy(SeekableByteChannel channel, long n) throws IOException {
            // transfer needs an open record; it opens the further ones itself
            for (int k; n > 0; n -= k, pos += k) {
                available();
                block.transfer(channel, k = (int) Math.min(n, Integer.MAX_VALUE));
            }
        }
    }
}
