/*
 * Holds the workbook-wide settings that GlobalsSubStream writes into package-private fields while
 * reading the globals records: password hash, date mode, precision, writer name, sheet list,
 * shared strings, styles and the position of the first drawing-group record. Callers read them
 * through getters once parsing is done. Closing it closes only the shared strings.
 */
package org.minoto.excel.entity.e3;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;

import org.minoto.excel.entity.style.Styles;
import org.minoto.excel.reader.SharedStrings;

public class GlobalsSetting implements Closeable {
    int firstSid;  // The sid of First block at Globals' sub-stream
    short hash, dataMode, precision, bookbool;
    String writeAccess;
    SheetInfo[] sheets;
    SharedStrings sst;
    Styles styles;
    BlockIndex msoDrawingGroupBlockIndex;

    public int getFirstSid() {
        return firstSid;
    }

    public short getHash() {
        return hash;
    }

    public short getDataMode() {
        return dataMode;
    }

    public short getPrecision() {
        return precision;
    }

    public short getBookbool() {
        return bookbool;
    }

    public String getWriteAccess() {
        return writeAccess;
    }

    public SheetInfo[] getSheets() {
        return sheets;
    }

    public BlockIndex getMsoDrawingGroupBlockIndex() {
        return msoDrawingGroupBlockIndex;
    }

    @Override
    public String toString() {
        // Styles and the drawing-group position are not included in this text.
        return " FirstSid: " + firstSid +
                " Hash: " + hash +
                " DataMode: " + dataMode +
                " Precision: " + precision +
                " Bookbool: " + bookbool +
                " WriteAccess: " + writeAccess +
                " Sheets: " + Arrays.toString(sheets) +
                " SST: {" + sst + "}";
    }

    @Override
    public void close() throws IOException {
        // sst stays null when no shared-string record was read, and the check keeps close from
        // throwing in that case.
        if (sst != null) sst.close();
    }
}
