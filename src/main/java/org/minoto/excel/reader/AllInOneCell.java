package org.minoto.excel.reader;

import org.minoto.excel.entity.e3.BIFF8Cell;
import org.minoto.excel.entity.e3.Formula;
import org.minoto.excel.entity.e3.MulBlank;
import org.minoto.excel.entity.e3.MulRK;
import org.minoto.excel.entity.e3.RKValue;
import org.minoto.excel.entity.e3.enums.ErrorCodeEnum;

/**
 * A cell normally exists in only one shape, but it can be one of a number of different shapes in a BIFF8 book.
 */
public class AllInOneCell extends BIFF8Cell {
    /**
     * Index of a text value stored in the SST(shared string table)
     */
    public int sstValue;

    /**
     * One of the possible values
     */
    public RKValue rkValue;

    /**
     * One of the possible values
     */
    public String sValue;

    /**
     * One of the possible values
     */
    public double dValue;

    /**
     * One of the possible values
     */
    public boolean bValue;

    /**
     * One of the possible values
     */
    public ErrorCodeEnum error;

    /**
     * One of the possible values
     */
    public boolean blank;

    /**
     * One of the possible values
     */
    public MulBlank mulBlank;

    /**
     * One of the possible values
     */
    public MulRK mulRK;

    /**
     * One of the possible values
     */
    public Formula formula;

    /**
     * Return a instance of {@code RKValue}, create one if the field {@code rkValue} is null
     *
     * @return the instance of {@code RKValue}
     */
    public RKValue getOrNewRKValue() {
        // Created once and then returned on every later call. Values from an earlier record stay
        // until the caller overwrites them.
        return rkValue != null ? rkValue : (rkValue = new RKValue());
    }

    /**
     * Return an instance of {@code MulBlank}, create one if the field {@code mulBlank} is null
     *
     * @return the {@code MulBlank} instance
     */
    public MulBlank getOrNewMulBlank() {
        // Same lazy reuse as getOrNewRKValue.
        return mulBlank != null ? mulBlank : (mulBlank = new MulBlank());
    }

    /**
     * Return an instance of {@code MulRK}, create one if the field {@code mulRK} is null
     *
     * @return the instance of {@code MulRK}
     */
    public MulRK getOrNewMulRK() {
        // Same lazy reuse as getOrNewRKValue.
        return mulRK != null ? mulRK : (mulRK = new MulRK());
    }

    /**
     * Return an instance of {@code Formula}, create one if the field {@code formula} is null
     *
     * @return the instance of {@code Formula}
     */
    public Formula getOrNewFormula() {
        // Same lazy reuse as getOrNewRKValue.
        return formula != null ? formula : (formula = new Formula());
    }

    /**
     * Clear the error value
     */
    public void clear() { // TODO other properties
        error = null;
    }
}
