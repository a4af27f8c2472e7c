package org.minoto.excel.reader;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.Date;

import org.minoto.excel.entity.style.Styles;
import org.minoto.excel.util.BIFF8DateUtil;

/**
 * One row of a worksheet. The cells are indexed by the 0-based sheet column.
 */
public class Row {
    /**
     * Row number, 1-based
     */
    public int index;
    /**
     * First column and last column + 1, 0-based
     */
    public short fc, lc;
    public Cell[] cells;
    public SharedStrings sst;
    public Styles styles;
    /**
     * The header of the sheet, set once one was taken
     */
    public HeaderRow hr;

    /**
     * @return the row number, 1-based
     */
    public int getRowNum() {
        return index;
    }

    public Cell getCell(int column) {
        return cells[column];
    }

    public boolean isEmpty() {
        return lc <= fc;
    }

    public HeaderRow asHeader() {
        return new HeaderRow(this);
    }

    public void setHr(HeaderRow hr) {
        this.hr = hr;
    }

    private Cell cell(int column) {
        return cells != null && column >= fc && column < lc && column < cells.length ? cells[column] : null;
    }

    private boolean isDate(Cell cell) {
        return styles != null && styles.isDate(cell.xf);
    }

    private static double number(Cell cell) {
        return cell.t == 'n' ? cell.nv : cell.dv;
    }

    /**
     * @param column 0-based column
     * @return the cell's value as text, null when empty
     */
    public String getString(int column) {
        Cell cell = cell(column);
        if (cell == null) return null;
        switch (cell.t) {
            case 'i': return cell.sv;
            case 's': return sst.get(cell.nv);
            case 'b': return String.valueOf(cell.bv);
            case 'n':
            case 'd': return isDate(cell) ? getTimestamp(column).toString()
                : cell.t == 'n' ? String.valueOf(cell.nv) : String.valueOf(cell.dv);
            default: return null;
        }
    }

    /**
     * @param column 0-based column
     * @return the cell's value as a number, null when empty
     * @throws UncheckedTypeException if the value is not a number
     */
    public Double getDouble(int column) {
        Cell cell = cell(column);
        if (cell == null) return null;
        switch (cell.t) {
            case 'n':
            case 'd': return number(cell);
            case 'b': return cell.bv ? 1D : 0D;
            case 'i':
            case 's':
                String s = getString(column);
                try {
                    return Double.valueOf(s.trim());
                } catch (NumberFormatException e) {
                    throw new UncheckedTypeException("Can't convert \"" + s + "\" to a number", e);
                }
            default: return null;
        }
    }

    /**
     * @param column 0-based column
     * @return the cell's value as a boolean, null when empty
     */
    public Boolean getBoolean(int column) {
        Cell cell = cell(column);
        if (cell == null) return null;
        switch (cell.t) {
            case 'b': return cell.bv;
            case 'n':
            case 'd': return number(cell) != 0D;
            case 'i':
            case 's': return Boolean.valueOf(getString(column));
            default: return null;
        }
    }

    /**
     * @param column 0-based column
     * @return the cell's number as a date, null when empty
     * @throws UncheckedTypeException if the value is not a number of a date
     */
    public Timestamp getTimestamp(int column) {
        Cell cell = cell(column);
        if (cell == null || cell.t == '\0' || cell.t == 'k') return null;
        if (cell.t != 'n' && cell.t != 'd') throw new UncheckedTypeException("Can't convert \"" + getString(column) + "\" to a date");
        return BIFF8DateUtil.toAoutTimestamp(number(cell));
    }

    /**
     * Fill the instance bound by the header with this row's values
     *
     * @param <T> the bound class
     * @return the bound instance, null if no class was bound
     */
    @SuppressWarnings("unchecked")
    public <T> T get() {
        if (hr == null || hr.instance == null) return null;
        try {
            for (int c = 0; c < hr.fields.length; c++) {
                Field field = hr.fields[c];
                if (field == null) continue;
                Class<?> type = field.getType();
                Object v;
                if (type == String.class) v = getString(c);
                else if (type == Date.class) v = getTimestamp(c);
                else if (type == boolean.class || type == Boolean.class) v = getBoolean(c);
                else {
                    Double d = getDouble(c);
                    v = d == null ? null : type == int.class || type == Integer.class ? (Object) d.intValue()
                        : type == long.class || type == Long.class ? (Object) d.longValue() : d;
                }
                if (v != null || !type.isPrimitive()) field.set(hr.instance, v);
            }
        } catch (IllegalAccessException e) {
            throw new ExcelReadException(e);
        }
        return (T) hr.instance;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        for (int c = fc; c < lc; c++) {
            if (c > fc) buf.append(" | ");
            buf.append(getString(c));
        }
        return buf.toString();
    }
}
