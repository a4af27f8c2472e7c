/*
 * Maps a cell's error byte to its constant and display text.
 */
package org.minoto.excel.entity.e3.enums;

/**
 * The error values of a cell
 */
public enum ErrorCodeEnum {
    NULL(0x00, "#NULL!"),
    DIV0(0x07, "#DIV/0!"),
    VALUE(0x0F, "#VALUE!"),
    REF(0x17, "#REF!"),
    NAME(0x1D, "#NAME?"),
    NUM(0x24, "#NUM!"),
    NA(0x2A, "#N/A");

    private final int code;
    private final String desc;

    ErrorCodeEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Linear search over the seven codes; an unmatched byte gives NA, so the result is never null.
     * All codes fit a signed byte.
     */
    public static ErrorCodeEnum of(byte b) {
        for (ErrorCodeEnum e : values()) {
            if (e.code == b) return e;
        }
        return NA;
    }
}
