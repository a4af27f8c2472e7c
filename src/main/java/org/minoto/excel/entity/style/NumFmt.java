package org.minoto.excel.entity.style;

/**
 * A number format: its id and format code
 */
public class NumFmt {
    private final int id;
    private final String code;

    public NumFmt(int id, String code) {
        this.id = id;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
