package org.minoto.excel.reader;

import java.util.List;

/**
 * The merged ranges of a sheet: a cell inside a range takes the value of the range's top-left cell.
 *
 * @see GridFactory
 */
public class Grid {
    private final Dimension[] ranges;
    /**
     * The top-left cell of each range, copied when its row passes
     */
    private final Cell[] values;

    Grid(List<Dimension> list) {
        ranges = list.toArray(new Dimension[0]);
        values = new Cell[ranges.length];
    }

    /**
     * @param rowIndex the row of the cell, 1-based
     * @param cell     the cell to fill if it lies in a merged range
     */
    public void merge(int rowIndex, Cell cell) {
        for (int k = 0; k < ranges.length; k++) {
            Dimension d = ranges[k];
            if (rowIndex < d.firstRow || rowIndex > d.lastRow || cell.i < d.firstColumn || cell.i > d.lastColumn) continue;
            if (rowIndex == d.firstRow && cell.i == d.firstColumn) {
                if (values[k] == null) values[k] = new Cell(cell.i);
                values[k].from(cell);
            } else if (values[k] != null) {
                cell.from(values[k]);
            }
            return;
        }
    }
}
