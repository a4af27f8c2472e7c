package org.minoto.excel.entity.e3;

/**
 * The place and style of a cell record, 0-based
 */
public class BIFF8Cell {
    public int row;
    public short column;
    public short xf;
}
