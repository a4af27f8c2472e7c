package org.minoto.excel.reader;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/**
 * Base of the workbook readers: holds the worksheets and the drawings of a book.
 *
 * @see BIFF8Reader
 */
public abstract class ExcelReader implements Closeable {
    /**
     * The file reading policy: 2 reads calc sheets, 4 copies merged cells into their range
     */
    protected int option;
    protected Sheet[] sheets;
    protected Drawings drawings;

    /**
     * Returns all worksheets in book order
     *
     * @return the worksheets
     */
    public Sheet[] all() {
        return sheets;
    }

    /**
     * Returns the document properties of the book
     *
     * @return the {@link AppInfo}
     */
    public AppInfo getAppInfo() {
        return getGeneralInfo(null);
    }

    protected abstract AppInfo getGeneralInfo(Path path);

    protected abstract Sheet sheetFactory(int option);

    /**
     * Read formula cells as calc cells
     *
     * @return this reader
     */
    public abstract ExcelReader parseFormula();

    /**
     * List all pictures in the book
     *
     * @return the pictures, null if the book has none
     */
    public abstract List<Drawings.Picture> listPictures();

    @Override
    public void close() throws IOException {
        if (sheets != null) {
            for (Sheet sheet : sheets) sheet.close();
        }
    }
}
