/*
 * Fills the shared RowBlock from the record stream in three steps: first up to 32 consecutive row
 * records, then the cell records that follow, then an optional trailing cell-offset record. Each
 * cell record is decoded into the reused AllInOneCell scratch object and routed to its row by the
 * row number it carries. The value, a type code and an xf style index are then copied onto the
 * target Cell. Reading stops at the first identifier not handled here, and that identifier is
 * pushed back with cacheIdentifier so the next nextIdentifier call returns it again.
 */
package org.minoto.excel.reader;

import org.minoto.excel.entity.e3.BlankParser;
import org.minoto.excel.entity.e3.Block;
import org.minoto.excel.entity.e3.BoolErrParser;
import org.minoto.excel.entity.e3.DBCellParser;
import org.minoto.excel.entity.e3.FormulaParser;
import org.minoto.excel.entity.e3.LabelParser;
import org.minoto.excel.entity.e3.LabelSSTParser;
import org.minoto.excel.entity.e3.MulBlank;
import org.minoto.excel.entity.e3.MulBlankParser;
import org.minoto.excel.entity.e3.MulRK;
import org.minoto.excel.entity.e3.MulRKParser;
import org.minoto.excel.entity.e3.NumberParser;
import org.minoto.excel.entity.e3.RKParser;
import org.minoto.excel.entity.e3.RKValue;
import org.minoto.excel.entity.e3.RichStringParser;

public class RowBlockParser {

    public static RowBlock get(Block block) {
        // Read at most 32 rows
        RowBlock rb = RowBlock.share();
        int i = 0;
        for (; i < 32; i++) {
            short id = block.nextIdentifier();
            // Stop at the first record that is not a row record
            if (id != RowParser.getId()) {
                // The pushed-back identifier is read again as the first record of the cell loop
                // below.
                block.cacheIdentifier();
                break;
            } else {
                RowParser.get(block, rb.rows[i]);
                // The slot still holds data from the previous block, so it is cleared after
                // RowParser has written its header fields.
                rb.rows[i].clear();
            }
        }
        // i is the number of row records read: 32 when the limit ends the loop, fewer when a
        // non-row record ends it.
        rb.nm = i;
        rb.resetIndex();

        // The current row is cached, so a lookup in the index happens only when a cell names a
        // different row, and consecutive cells of one row need no map access. Row numbers are
        // still 0-based here, matching the keys built by resetIndex.
        BIFF8Row row = rb.rows[0];
        AllInOneCell bCell = rb.bCell;
        loop:
        while (true) { // Cell
            // The scratch object is shared by all records, so it is cleared before each parse to
            // keep values from the previous cell out.
            bCell.clear();
            short id = block.nextIdentifier();
            switch (id) {
                case 513:
                    BlankParser.get(block, bCell);
                    if (row.index != bCell.row)
                        row = rb.getByRow(bCell.row);

                    Cell cell = row.getCell(bCell.column);
                    cell.xf = bCell.xf;
                    // A blank cell keeps only its style, tagged with the type code 'k'.
                    cell.setT('k');
                    break;
                case 515:
                    NumberParser.get(block, bCell);
                    if (row.index != bCell.row)
                        row = rb.getByRow(bCell.row);

                    cell = row.getCell(bCell.column);
                    cell.setDv(bCell.dValue);
                    cell.xf = bCell.xf;
                    break;
                case 517:
                    BoolErrParser.get(block, bCell);
                    if (row.index != bCell.row)
                        row = rb.getByRow(bCell.row);

                    cell = row.getCell(bCell.column);
                    cell.xf = bCell.xf;
                    // An error from this record is stored as the error's description text, so the
                    // cell ends up holding a string.
                    if (bCell.error == null)
                        cell.setBv(bCell.bValue);
                    else
                        cell.setSv(bCell.error.getDesc());
                    break;
                case 6:
                    FormulaParser.get(block, bCell);
                    if (row.index != bCell.row)
                        row = rb.getByRow(bCell.row);

                    cell = row.getCell(bCell.column);
                    cell.xf = bCell.xf;
                    // The cell is marked as a formula and takes its cached result, chosen by
                    // result type below. An EMPTY result blanks the cell, and an ERROR result
                    // becomes the error's description.
                    cell.f = true;
                    switch (bCell.formula.type()) {
                        case NUMERIC:
                            cell.setDv(bCell.formula.numericValue());
                            break;
                        case BOOLEAN:
                            cell.setBv(bCell.formula.booleanValue());
                            break;
                        case STRING :
                            cell.setSv(bCell.formula.stringValue());
                            break;
                        case EMPTY  :
                            cell.blank();
                            break;
                        case ERROR  :
                            cell.setSv(bCell.formula.errorCode().getDesc());
                            break;
                    }
                    break;
                case 516:
                    LabelParser.get(block, bCell);
                    if (row.index != bCell.row)
                        row = rb.getByRow(bCell.row);

                    cell = row.getCell(bCell.column);
                    cell.xf = bCell.xf;
                    cell.setSv(bCell.sValue);
                    break;
                case 638:
                    RKParser.get(block, bCell);
                    if (row.index != bCell.row)
                        row = rb.getByRow(bCell.row);
                    cell = row.getCell(bCell.column);
                    cell.xf = bCell.xf;
                    setRkValue(cell, bCell.rkValue);
                    break;
                case 190:
                    // One record covers columns fc to lc of a single row, and k walks the
                    // per-column xf array in step. Example: fc 2 and lc 4 set columns 2, 3 and 4
                    // from xf[0], xf[1] and xf[2].
                    MulBlank mulBlank = bCell.getOrNewMulBlank();
                    MulBlankParser.get(block, mulBlank);
                    if (row.index != mulBlank.row)
                        row = rb.getByRow(mulBlank.row);

                    for (int column = mulBlank.fc, k = 0; column <= mulBlank.lc; column++, k++) {
                        cell = row.getCell(column);
                        cell.xf = mulBlank.xf[k];
                        cell.setT('k');
                    }
                    break;
                case 189:
                    // The MulRK holder is reused like the scratch cell; each column takes its own
                    // xf and RK value from xfrks[k].
                    MulRK mulRK = bCell.getOrNewMulRK();
                    MulRKParser.get(block, mulRK);
                    if (row.index != mulRK.row)
                        row = rb.getByRow(mulRK.row);

                    // mulRK.fc <= mulRK.lc
                    for (int column = mulRK.fc, k = 0; column <= mulRK.lc; column++, k++) {
                        cell = row.getCell(column);
                        cell.xf = mulRK.xfrks[k].xf;
                        setRkValue(cell, mulRK.xfrks[k].rkValue);
                    }
                    break;
                case 214:
                    RichStringParser.get(block, bCell);
                    if (row.index != bCell.row)
                        row = rb.getByRow(bCell.row);

                    cell = row.getCell(bCell.column);
                    cell.xf = bCell.xf;
                    cell.setSv(bCell.sValue);
                    break;
                case 253:
                    LabelSSTParser.get(block, bCell);
                    if (row.index != bCell.row)
                        row = rb.getByRow(bCell.row);

                    cell = row.getCell(bCell.column);
                    // Only the shared-string index is stored, as a number tagged with type 's',
                    // not the text itself.
                    cell.setNv(bCell.sstValue);
                    cell.setT('s');
                    cell.xf = bCell.xf;

                    break;
                case 215:
                    // The DBCELL record is read after the loop
                    block.cacheIdentifier();
                    break loop;
                default:
                    // Any record not listed ends the cell run and is left in the stream for the
                    // caller.
                    block.cacheIdentifier();
                    break loop;
            }
        }

        // If the cell loop stopped on the offset record, its pushed-back identifier matches here
        // and the record is parsed into rb.
        short id = block.nextIdentifier();
        // The DBCELL record is optional
        if (id == DBCellParser.getId()) {
            DBCellParser.get(block, rb);
        } else {
            block.cacheIdentifier();
        }

        // Convert the 0-based row index to 1-based
        for (int j = 0; j < rb.nm; j++) {
            // This must come after the cell loop, whose row matching relies on the 0-based values.
            // The index is not rebuilt, so its keys keep the 0-based numbers.
            rb.rows[j].index++;
        }

        return rb;
    }

    /**
     * An RK value is either a double (isFloat) or an integer, and an integer is stored through
     * setNv.
     */
    private static void setRkValue(Cell cell, RKValue rkValue) {
        if (rkValue.isFloat()) {
            cell.setDv(rkValue.value());
        } else {
            cell.setNv(rkValue.value1());
        }
    }
}
