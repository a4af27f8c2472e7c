package org.minoto.excel.entity.e3;

import org.minoto.excel.entity.e3.enums.ErrorCodeEnum;
import org.minoto.excel.entity.e3.enums.FormulaResultTypeEnum;

/**
 * Formulas and Tokens
 * To simplify final value persistence into an Excel-format file, It just deal with result of formulas
 * not the math of formulas.
 */
public class Formula {
    public Option option;            // option
    public long result;              // result
    public String sv;                // custom result for STRING type
    public FormulaResultTypeEnum type;

    public FormulaResultTypeEnum type() {
        return type;
    }

    public boolean booleanValue() {
        if (type != FormulaResultTypeEnum.BOOLEAN) {
            throw new RuntimeException("Type Error. current type is " + type + " not BOOLEAN");
        }
        // The boolean sits in bits 16 to 23 of result, and only the value 1 counts as true.
        return (result >> 16 & 0xffL) == 1L;
    }

    public ErrorCodeEnum errorCode() {
        if (type != FormulaResultTypeEnum.ERROR) {
            throw new RuntimeException("Type Error. current type is " + type + " not ERROR");
        }
        // The error code is taken from the same byte, bits 16 to 23, that holds the boolean.
        return ErrorCodeEnum.of((byte) (result >> 16 & 0xffL));
    }

    public String stringValue() {
        // Set only when a 0x0207 record followed the formula. Otherwise it is null.
        return sv;
    }
    public double numericValue() {
        // Reinterprets all 64 bits of result as a double.
        return Block.IEEE754DoublePrecision(result);
    }
}
