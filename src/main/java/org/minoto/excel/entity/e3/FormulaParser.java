package org.minoto.excel.entity.e3;

import org.minoto.excel.entity.e3.enums.FormulaResultTypeEnum;
import org.minoto.excel.reader.AllInOneCell;

/**
 * Formulas and Tokens
 * To simplify final value persistence into an Excel-format file, It just deal with result of formulas
 * not the math of formulas.
 */
public class FormulaParser {
    public static Formula get(Block block, AllInOneCell cell) {
        block.ready();
        // Takes the formula object from the cell, which may already exist, rather than always
        // building a new one.
        Formula formula = cell.getOrNewFormula();
        cell.row = block.nextUnsignedShort();
        cell.column = block.nextShort();
        cell.xf = block.nextShort();
        // The result of the formula
        long result = block.nextLong();
        FormulaResultTypeEnum type;
        // Type Error:
        // If the value of this field is 0xFFFF in an Excel file, the result is saved
        // in the first 6 bytes of rgce in the Parsed Expression.
        // If xnum=0xFFFF (Error(0x02)), however, the result will be saved in the first 2 bytes of rgce.
        // So, the highest 2 bytes of `result` must be 0xFFFF
        if ((result >> 48) == -1L) {  // Other Types
            // The low byte of result selects the type: 0 string, 1 boolean, 2 error, 3 empty.
            type = FormulaResultTypeEnum.of((short) (result & 0x00FF));
        }
        else type = FormulaResultTypeEnum.NUMERIC;  // Numeric Type
        // Keeps the raw 64 bits. The typed accessors extract their fields from this value later.
        formula.result = result;
        formula.type = type;
        // If Boolean or Error, equals 0, otherwise, equals 1.
        formula.option = Option.of(block.nextShort());

        block.skip(4); // calc chain

        // The record is committed before the next identifier is peeked, because the string result
        // arrives as a separate record.
        block.commit();

        // Record 0x0207 supplies the string result. Records 0x0221, 0x0236 and 0x04BC are consumed
        // and dropped. Any other identifier is cached so the caller's loop reads it again.
        short nextId = block.nextIdentifier();
        switch (nextId) {
            case 0x0207:
                formula.sv = StringParser.get16BitWithHead(block);
                break;
            case 0x0221:
            case 0x0236:
            case 0x04BC:
                IgnoreParser.get(block);
                break;
            default:
                block.cacheIdentifier();
                break;
        }

        return formula;
    }

    public static short getId() {
        return 0x0006;
    }
}
