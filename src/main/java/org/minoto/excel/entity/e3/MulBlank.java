package org.minoto.excel.entity.e3;

/**
 * MULBLANK: blank cells of one row from column fc to lc, one style each
 */
public class MulBlank {
    public int row;
    public short fc, lc;
    public short[] xf;
}
