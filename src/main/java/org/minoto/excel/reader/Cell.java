package org.minoto.excel.reader;

/**
 * One cell value with its type: {@code 'i'} text, {@code 'n'} int, {@code 'd'} double, {@code 'b'} boolean,
 * {@code 's'} shared-string index held in {@code nv}, {@code 'k'} blank cell that carries only a style,
 * {@code '\0'} empty.
 */
public class Cell {
    /**
     * Column, 1-based
     */
    public final short i;
    public char t;
    public String sv;
    public int nv;
    public double dv;
    public boolean bv;
    /**
     * Index of the cell's XF (style)
     */
    public int xf;
    /**
     * Whether the cell holds a formula
     */
    public boolean f;

    public Cell(short i) {
        this.i = i;
    }

    public void setSv(String sv) {
        this.t = 'i';
        this.sv = sv;
    }

    public void setNv(int nv) {
        this.t = 'n';
        this.nv = nv;
    }

    public void setDv(double dv) {
        this.t = 'd';
        this.dv = dv;
    }

    public void setBv(boolean bv) {
        this.t = 'b';
        this.bv = bv;
    }

    public void setT(char t) {
        this.t = t;
    }

    /**
     * Mark the cell empty, keeping its style
     */
    public void blank() {
        t = '\0';
    }

    /**
     * Take the value, type and style of another cell
     *
     * @param cell the source cell
     */
    public void from(Cell cell) {
        t = cell.t;
        sv = cell.sv;
        nv = cell.nv;
        dv = cell.dv;
        bv = cell.bv;
        xf = cell.xf;
        f = cell.f;
    }

    public void clear() {
        t = '\0';
        sv = null;
        xf = 0;
        f = false;
    }
}
