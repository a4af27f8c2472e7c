package org.minoto.excel.reader;

import java.nio.file.Path;
import java.util.List;

/**
 * The pictures of a book
 */
public interface Drawings {
    /**
     * @return all pictures in the book
     */
    List<Picture> listPictures();

    /**
     * @param sheet the worksheet
     * @return the pictures on {@code sheet}, null if none
     */
    List<Picture> listPictures(Sheet sheet);

    /**
     * One picture, written to a temp file
     */
    class Picture {
        Sheet sheet;
        Dimension dimension;
        Path localPath;
        String srcUrl;
        boolean background;

        public Path getLocalPath() {
            return localPath;
        }

        public Sheet getSheet() {
            return sheet;
        }

        /**
         * @return the anchor of the picture, 1-based
         */
        public Dimension getDimension() {
            return dimension;
        }
    }
}
