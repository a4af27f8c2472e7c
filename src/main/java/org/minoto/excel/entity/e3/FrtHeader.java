package org.minoto.excel.entity.e3;

/**
 * If an Excel file contains any record types that are being used for freeform future data storage, then this
 * FrtHeader structure MUST be used, and it MUST be located at the beginning of that record type.
 * <p>rt is <b>rgFrt</b> field, a standalone field
 */
public class FrtHeader {
    /**
     * HFPictureParser requires this to equal the record's own identifier, 0x0866.
     */
    public short rt;
    public short grbitFrt;
    public long reserved;
}
