package org.minoto.excel.reader;

import org.minoto.excel.entity.e3.Option;

/**
 * The row of the excel file of xls format, all data will eventually be injected into this object.
 *
 * @see Row
 */
public class BIFF8Row extends Row {
    // Offset table
    short offset;
    // Block-level options
    Option option;
    // Height and height type, Only set when has a custom height
    boolean hasCustomHeight;
    short height;

    protected void clear() {
        int n = isEmpty() ? 100 : lc;
        if (cells == null || cells.length < n) {
            cells = new Cell[n];
        }
        for (int i = 0; i < n; i++) {
            if (cells[i] != null)
                cells[i].clear();
            else {
                cells[i] = new Cell((short) (i + 1));
            }
        }
    }

    @Override
    public HeaderRow asHeader() {
        return super.asHeader();
    }
}
