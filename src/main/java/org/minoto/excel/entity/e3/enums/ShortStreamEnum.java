package org.minoto.excel.entity.e3.enums;

/**
 * The streams a book reads, by their directory names
 */
public enum ShortStreamEnum {
    /**
     * Its hex is the BoundSheet8 type of a worksheet
     */
    Workbook(0x00),
    SummaryInformation(0x05),
    DocumentSummaryInformation(0x05);

    private final int hex;

    ShortStreamEnum(int hex) {
        this.hex = hex;
    }

    public int getHex() {
        return hex;
    }
}
