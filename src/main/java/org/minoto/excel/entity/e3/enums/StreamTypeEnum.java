package org.minoto.excel.entity.e3.enums;

/**
 * The type of a sub-stream named by its BOF record
 */
public enum StreamTypeEnum {
    Workbook_globals(0x0005),
    VB_module(0x0006),
    Worksheet(0x0010),
    Chart(0x0020),
    Macro_sheet(0x0040),
    Workspace(0x0100);

    private final int value;

    StreamTypeEnum(int value) {
        this.value = value;
    }

    public static StreamTypeEnum of(int value) {
        for (StreamTypeEnum t : values()) {
            if (t.value == value) return t;
        }
        return null;
    }
}
