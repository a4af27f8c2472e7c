package org.minoto.excel.entity.e3;

/**
 * An RK number: bit 0 set means the value is divided by 100, bit 1 set means the upper 30 bits
 * are an integer, otherwise they are the upper 30 bits of a double.
 */
public class RKValue {
    public int rk;

    /**
     * @return true if the value is not a plain integer
     */
    public boolean isFloat() {
        return (rk & 0x01) == 1 || (rk & 0x02) == 0;
    }

    public double value() {
        double d = (rk & 0x02) != 0 ? rk >> 2 : Double.longBitsToDouble((long) (rk & 0xFFFFFFFC) << 32);
        return (rk & 0x01) != 0 ? d / 100 : d;
    }

    public int value1() {
        return rk >> 2;
    }
}
