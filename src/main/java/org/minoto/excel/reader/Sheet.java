package org.minoto.excel.reader;

import java.util.Iterator;
import java.util.List;

/**
 * A worksheet of a book. Call {@link #load()} before reading its rows.
 */
public interface Sheet extends Iterable<Row> {
    String getName();

    int getIndex();

    int getId();

    /**
     * @return the row count of the used range, -1 if unknown
     */
    @Deprecated
    int getSize();

    /**
     * @return the used range, 1-based
     */
    Dimension getDimension();

    boolean isHidden();

    /**
     * @return the first row as the header
     */
    Row getHeader();

    /**
     * Bind the data rows to the fields of {@code clazz} named by the header
     *
     * @param clazz the class to bind
     * @return this sheet
     */
    Sheet bind(Class<?> clazz);

    Sheet load();

    @Override
    Iterator<Row> iterator();

    /**
     * @return an iterator over the non-empty rows after the header
     */
    Iterator<Row> dataIterator();

    List<Drawings.Picture> listPictures();

    Row createRow();

    void close();

    CalcSheet asCalcSheet();

    MergeSheet asMergeSheet();
}
