/*
 * Keeps one block of up to 32 rows that is reused for every block parsed. The holder class builds
 * a single instance, so create and share always return that same object, and each parse overwrites
 * the last block. create fills the 32 slots from a supplier, and setGlobalEntry and setHeaderRow
 * wire every slot. The block parser then sets nm and rebuilds the row index, and the rows are read
 * through the iterator methods.
 */
package org.minoto.excel.reader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Supplier;

import org.minoto.excel.entity.e3.DBCell;
import org.minoto.excel.entity.style.Styles;

public class RowBlock implements Iterator<BIFF8Row> {

    BIFF8Row[] rows;

    public DBCell dbCell;

    /**
     * The rows number of current RowBlock
     */
    public int nm;

    private RowBlock() {
        this.rows = new BIFF8Row[32];
        this.dbCell = new DBCell();
        this.dbCell.firstCellOffsets = new short[32];
        this.bCell = new AllInOneCell();
        this.index = new HashMap<>(64);
    }

    public static RowBlock create(Supplier<BIFF8Row> rowSupplier) {
        RowBlock rb = share();
        for (int i = 0; i < rb.rows.length; i++) rb.rows[i] = rowSupplier.get();
        return rb;
    }

    /**
     * Resets only the cursor and the count; the rows keep their old content until a parser writes
     * over them.
     */
    public static RowBlock share() {
        RowBlock rb = RowBlockHandler.handler;
        rb.i  = 0;
        rb.nm = 0;// clear old
        return rb;
    }

    private static class RowBlockHandler {
        private final static RowBlock handler = new RowBlock();
    }

    /**
     * Rows of the current block keyed by row index
     */
    private final Map<Integer, BIFF8Row> index;

    /**
     * Call this after nm is set, because the keys come from each row's index field at that moment.
     */
    void resetIndex() {
        index.clear();
        for (int i = 0; i < nm; i++) {
            BIFF8Row row = rows[i];
            index.put(row.index, row);
        }
    }

    BIFF8Row getByRow(int row) {
        return index.get(row);
    }

    /**
     * Covers all 32 slots, not only the first nm, so every reused slot already carries both
     * tables.
     */
    public void setGlobalEntry(SharedStrings sst, Styles styles) {
        int i = 0;
        for (; i < 32; i++) {
            rows[i].sst = sst;
            rows[i].styles = styles;
        }
    }

    public void setHeaderRow(HeaderRow header) {
        int i = 0;
        for (; i < 32; i++) rows[i].setHr(header);
    }

    private int i;
    @Override
    public BIFF8Row next() {
        return rows[i++];
    }

    @Override
    public boolean hasNext() {
        return i < nm;
    }

    public BIFF8Row firstRow() {
        return rows[0];
    }

    public BIFF8Row lastRow() {
        return rows[nm - 1];
    }

    public int size() {
        return nm;
    }

    AllInOneCell bCell;

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < nm; i++) {
            buf.append(rows[i]).append("\n");
        }
        return buf.toString();
    }
}
