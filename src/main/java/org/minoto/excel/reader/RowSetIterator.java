package org.minoto.excel.reader;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Supplier;

/**
 * Iterates the rows a supplier gives until it gives null.
 */
public class RowSetIterator implements Iterator<Row> {
    private final Supplier<Row> supplier;
    private final boolean skipEmpty;
    private Row next;

    /**
     * @param supplier  gives the next row, null at the end
     * @param skipEmpty true to pass over empty rows
     */
    public RowSetIterator(Supplier<Row> supplier, boolean skipEmpty) {
        this.supplier = supplier;
        this.skipEmpty = skipEmpty;
    }

    @Override
    public boolean hasNext() {
        while (next == null) {
            Row row = supplier.get();
            if (row == null) return false;
            if (!skipEmpty || !row.isEmpty()) next = row;
        }
        return true;
    }

    @Override
    public Row next() {
        if (!hasNext()) throw new NoSuchElementException();
        Row row = next;
        next = null;
        return row;
    }
}
