package org.minoto.excel.entity.e3.enums;

/**
 * The type of a formula's cached result: the type byte of FormulaValue, or a number
 */
public enum FormulaResultTypeEnum {
    NUMERIC(-1), STRING(0), BOOLEAN(1), ERROR(2), EMPTY(3);

    private final int type;

    FormulaResultTypeEnum(int type) {
        this.type = type;
    }

    public static FormulaResultTypeEnum of(short type) {
        for (FormulaResultTypeEnum t : values()) {
            if (t.type == type) return t;
        }
        return NUMERIC;
    }
}
