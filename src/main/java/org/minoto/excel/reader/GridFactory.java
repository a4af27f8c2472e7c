package org.minoto.excel.reader;

import java.util.List;

/**
 * Makes the {@link Grid} of a sheet's merged ranges
 */
public class GridFactory {
    private GridFactory() { }

    public static Grid create(List<Dimension> list) {
        return new Grid(list);
    }
}
