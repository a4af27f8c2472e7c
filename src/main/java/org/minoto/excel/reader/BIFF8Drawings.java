package org.minoto.excel.reader;

import java.io.Closeable;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.minoto.excel.entity.e3.Block;
import org.minoto.excel.entity.e3.odraw.ArtDggContainerParser;
import org.minoto.excel.entity.e3.odraw.ArtSpContainerParser;
import org.minoto.excel.util.FileUtil;
import org.minoto.excel.util.StringUtil;

/**
 * BIFF8 implement of drawings
 *
 * @see <a target="_blank" href="https://winprotocoldoc.blob.core.windows.net/productionwindowsarchives/MS-XLS/%5bMS-XLS%5d.pdf">[MS-XLS]: Excel Binary File Format (.xls) Structure</a>
 *
 */
public class BIFF8Drawings implements Drawings, Closeable {

    /**
     * Stays null until listPictures runs, and stays null when the Escher stream yields no list.
     */
    private List<Picture> pictures;

    /**
     * Guards against parsing the Escher stream twice, even when the first parse returned null.
     */
    private boolean parsed;

    private final Block block;

    private Sheet[] sheets;

    public static class BIFF8Picture extends Drawings.Picture {
        private Consumer<BIFF8Picture> consumer;

        /**
         * Returns the worksheet of this picture, lazily parsed on first access
         *
         * @return the {@code Sheet} object
         */
        public Sheet getSheet() {
            // The consumer parses every sheet, which may bind other pictures too. sheet can still
            // be null if no sheet references this picture.
            if (sheet == null) {
                consumer.accept(this);
            }
            return sheet;
        }

        /**
         * Returns the dimension of this picture, lazily parsed on first access
         *
         * @return the {@code Dimension} object
         */
        public Dimension getDimension() {
            if (dimension == null) {
                consumer.accept(this);
            }
            return dimension;
        }

        @Override
        public String toString() {
            return background ? "Background picture [" + localPath + "]"
                + (sheet != null ? " in worksheet " + sheet.getName() : "")
                + (StringUtil.isNotEmpty(srcUrl) ? " from internet url " + srcUrl : "")
                : "Picture [" + localPath + "]"
                + (sheet != null ? " in worksheet " + sheet.getName() + " at " + dimension : "")
                + (StringUtil.isNotEmpty(srcUrl) ? " from internet url " + srcUrl : "");
        }
    }

    /**
     * Build the BIFF8 drawings instance on current {@code block}
     *
     * @param block the Escher stream data
     * @param sheets all sheets in a book
     */
    BIFF8Drawings(final Block block, Sheet[] sheets) {
        this.block = block;
        this.sheets = sheets;
    }

    /**
     * List all pictures in this book.
     *
     * @return the list of Picture object
     */
    @Override
    public List<Picture> listPictures() {
        if (!this.parsed) {
            this.parsed = true;
            List<Path> list = ArtDggContainerParser.get(block);
            if (list != null) {
                this.pictures = new ArrayList<>(list.size());
                for (Path path : list) {
                    final BIFF8Picture pic = new BIFF8Picture();
                    pic.localPath = path;
                    // The back-reference lets each picture trigger sheet parsing on its first
                    // getSheet or getDimension.
                    pic.consumer = this::lazyParse;
                    pictures.add(pic);
                }
            }
        }
        return pictures;
    }

    /**
     * List all pictures in the {@code Sheet}.
     *
     * @return the list of Picture object
     */
    @Override
    public List<Picture> listPictures(final Sheet sheet) {
        if (!parsed) listPictures();
        if (pictures == null) return null;
        List<Picture> list = null;
        int n = 0;
        for (final Picture p : pictures) {
            boolean notNull;
            // Counts pictures not yet bound to a sheet. If none matched and some are unbound, this
            // sheet is parsed on demand.
            if ((notNull = p.sheet != null) && p.sheet.getIndex() == sheet.getIndex()) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(p);
            } else if (!notNull) n++;
        }
        // Returns null, not an empty list, when the sheet has no pictures.
        return list != null ? list : n > 0 ? lazyParse((BIFF8Sheet) sheet) : null;
    }

    /**
     * Lazy load Sheet and Dimension data
     *
     * @param sheet the wrap instance on the source worksheet
     * @return the list of Picture
     */
    private List<Picture> lazyParse(final BIFF8Sheet sheet) {
        List<ArtSpContainerParser.ArtSpContainer> spContainers = sheet.load().stream.artDgContainer();
        if (spContainers != null) {
            List<Picture> sub = new ArrayList<>(spContainers.size());
            for (ArtSpContainerParser.ArtSpContainer sp : spContainers) {
                // op is 1-based into pictures, so op 3 maps to index 2. Entries past the list size
                // are skipped.
                if (pictures.size() <= sp.fopte.op - 1) continue;
                Picture p = pictures.get(sp.fopte.op - 1);
                p.sheet = sheet;
                p.dimension = sp.dimension;
                sub.add(p);
            }
            return sub.size() > 0 ? sub : null;
        }
        return null;
    }

    /**
     * Lazy load Sheet and Dimension data
     *
     * @param picture the picture to parse dimension
     */
    private void lazyParse(final Picture picture) {
        // Binds pictures by parsing every sheet, not only the one holding this picture.
        for (Sheet sheet : sheets) {
            // Assumes every sheet in the book is a BIFF8Sheet; any other type throws
            // ClassCastException.
            lazyParse((BIFF8Sheet) sheet);
        }
    }

    @Override
    public void close() {
        // Deletes the picture files at localPath, so those paths must not be read after close.
        if (pictures != null && !pictures.isEmpty()) {
            for (Picture p : pictures) {
                FileUtil.rm(p.localPath);
            }
        }
    }
}
