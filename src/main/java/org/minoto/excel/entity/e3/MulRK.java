package org.minoto.excel.entity.e3;

/**
 * MULRK: RK numbers of one row from column fc to lc, with a style each
 */
public class MulRK {
    public int row;
    public short fc, lc;
    public XfRk[] xfrks;

    public static class XfRk {
        public short xf;
        public RKValue rkValue = new RKValue();
    }
}
