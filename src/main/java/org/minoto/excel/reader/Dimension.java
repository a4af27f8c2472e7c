/*
 * Immutable cell range whose toString gives the A1 form.
 */
package org.minoto.excel.reader;

/**
 * A range of cells, rows and columns 1-based
 */
public class Dimension {
    public final int firstRow, lastRow;
    public final short firstColumn, lastColumn;

    public Dimension(int firstRow, short firstColumn, int lastRow, short lastColumn) {
        this.firstRow = firstRow;
        this.firstColumn = firstColumn;
        this.lastRow = lastRow;
        this.lastColumn = lastColumn;
    }

    /**
     * Base 26 with no zero digit: 28 gives 27 % 26 = 1, 'B', then c = 1 gives 'A', so "AB"; 0
     * gives "".
     */
    private static String column(int c) {
        StringBuilder buf = new StringBuilder();
        for (; c > 0; c = (c - 1) / 26) buf.insert(0, (char) ('A' + (c - 1) % 26));
        return buf.toString();
    }

    @Override
    public String toString() {
        // Rows 2 to 5, columns 1 to 3 give "A2:C5".
        return column(firstColumn) + firstRow + ":" + column(lastColumn) + lastRow;
    }
}
