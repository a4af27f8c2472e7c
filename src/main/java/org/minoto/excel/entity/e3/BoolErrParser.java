/*
 * Reads a cell record's row, column and format index, then a value byte and a type byte that
 * select a boolean or an error code.
 */
package org.minoto.excel.entity.e3;

import org.minoto.excel.entity.e3.enums.ErrorCodeEnum;
import org.minoto.excel.reader.AllInOneCell;

public class BoolErrParser {
    public static void get(Block _block, AllInOneCell cell) {
        _block.skip(2);
        cell.row = _block.nextUnsignedShort();
        cell.column = _block.nextShort();
        cell.xf = _block.nextShort();
        // When t is 0, a v of 1 gives true and any other v false; otherwise v is looked up as an
        // error code.
        byte v = _block.nextByte(), t = _block.nextByte();
        if (t == 0) cell.bValue = v == 1; // bValue
        else cell.error = ErrorCodeEnum.of(v);
    }

    public static short getId() {
        return 0x0205;
    }
}
