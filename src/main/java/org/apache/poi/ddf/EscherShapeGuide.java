/*
 * Decodes one 8-byte shape guide record into a formula kind and three operands, and turns each
 * operand back into what it refers to. The high bits of the type word flag which operands are
 * references. Each getter combines its flag with the operand's own value range to return an adjust
 * value index, a guide formula index, or the raw number.
 */
package org.apache.poi.ddf;

import org.apache.poi.util.LittleEndian;

public final class EscherShapeGuide {
    public static final short GUIDEFORMULA_ABS = 3;
    public static final short GUIDEFORMULA_ATAN2 = 8;
    public static final short GUIDEFORMULA_COS = 10;
    public static final short GUIDEFORMULA_COSATAN2 = 11;
    public static final short GUIDEFORMULA_ELLIPSE = 15;
    public static final short GUIDEFORMULA_IF = 6;
    public static final short GUIDEFORMULA_MAX = 5;
    public static final short GUIDEFORMULA_MID = 2;
    public static final short GUIDEFORMULA_MIN = 4;
    public static final short GUIDEFORMULA_MOD = 7;
    public static final short GUIDEFORMULA_PROD = 1;
    public static final short GUIDEFORMULA_SIN = 9;
    public static final short GUIDEFORMULA_SINATAN2 = 12;
    public static final short GUIDEFORMULA_SQRT = 13;
    public static final short GUIDEFORMULA_SUM = 0;
    public static final short GUIDEFORMULA_SUMANGLE = 14;
    public static final short GUIDEFORMULA_TAN = 16;
    /**
     * The inclusive range 0x147 to 0x150 marks a reference to an adjust value, so the getters
     * return it as 0 to 9 after subtracting the base.
     */
    private static final short ADJUSTVALUE_BASE = 0x147;
    private static final short ADJUSTVALUE_MAX = 0x150;
    /**
     * One flag bit per operand in the type word (value, param1, param2); getFormulaType masks them
     * off by keeping only the low byte.
     */
    private static final int GUIDEPARAMETERTYPE_VALUEADJUSTMENT = 0x2000; //0010 0000 0000 0000
    private static final int GUIDEPARAMETERTYPE_PARAM1ADJUSTMENT = 0x4000; // 0100 0000 0000 0000
    private static final int GUIDEPARAMETERTYPE_PARAM2ADJUSTMENT = 0x8000; //1000 0000 0000 0000
    /**
     * Each name's position equals its GUIDEFORMULA code, so toString can index this array with the
     * formula type directly.
     */
    public static String Formulas[] = {"sum", "prod", "mid", "abs", "min", "max", "if", "mod", "atan2", "sin", "cos", "cosatan2", "sinatan2", "sqrt", "sumangle", "ellipse", "tan"};


    private short formulaType;
    private short value;
    private short param1;
    private short param2;

    /**
     * Reads four little-endian shorts at offsets 0, 2, 4 and 6, so data must hold at least 8
     * bytes.
     */
    public EscherShapeGuide(byte[] data) {
        formulaType = LittleEndian.getShort(data, 0);
        value = LittleEndian.getShort(data, 2);
        param1 = LittleEndian.getShort(data, 4);
        param2 = LittleEndian.getShort(data, 6);
    }

    public short getFormulaType() {
        return (short) (formulaType & 0xff);
    }

    private static boolean isValidAdjustment(short value) {
        return value >= ADJUSTVALUE_BASE && value <= ADJUSTVALUE_MAX;
    }

    /**
     * A high byte of 0x04 marks a reference to another guide, whose index is the low byte.
     */
    private static boolean isValidFormulaIndex(short value) {
        return (0xFF00 & value) == 0x0400;
    }

    private boolean isValueAdjustmentOrFormula() {
        return  (formulaType & GUIDEPARAMETERTYPE_VALUEADJUSTMENT) != 0;

    }

    private boolean isParam1AdjustmentOrFormula() {
        return  (formulaType & GUIDEPARAMETERTYPE_PARAM1ADJUSTMENT) != 0;

    }

    private boolean isParam2AdjustmentOrFormula() {
        return  (formulaType & GUIDEPARAMETERTYPE_PARAM2ADJUSTMENT) != 0;

    }

    /**
     * With the 0x2000 flag set, 0x149 returns 2 (adjust value) and 0x0403 returns 3 (formula
     * index); a value in neither range, such as 100, comes back raw. With the flag clear the raw
     * value is returned even if it falls in a reference range.
     */
    public short getValue() {
        if(isValueAdjustmentOrFormula()) {
            if(isValidAdjustment(value)) return (short)(value - ADJUSTVALUE_BASE);
            else if(isValidFormulaIndex(value)) return (short)(value&0x00ff);
        }
        return value;
    }

    public boolean isValueAdjustment() {
        return isValueAdjustmentOrFormula() && isValidAdjustment(value);
    }

    public boolean isValueFormula() {
        return isValueAdjustmentOrFormula() && isValidFormulaIndex(value);
    }

    public short getParam1() {
        if(isParam1AdjustmentOrFormula()) {
            if(isValidAdjustment(param1)) return (short)(param1 - ADJUSTVALUE_BASE);
            else if(isValidFormulaIndex(param1)) return (short)(param1&0x00ff);
        }
        return param1;
    }

    public boolean isParam1Adjustment() {
        return isParam1AdjustmentOrFormula() && isValidAdjustment(param1);
    }

    public boolean isParam1Formula() {
        return isParam1AdjustmentOrFormula() && isValidFormulaIndex(param1);
    }

    public short getParam2() {
        if(isParam2AdjustmentOrFormula()) {
            if(isValidAdjustment(param2)) return (short)(param2 - ADJUSTVALUE_BASE);
            else if(isValidFormulaIndex(param2)) return (short)(param2&0x00ff);
        }
        return param2;
    }

    public boolean isParam2Adjustment() {
        return isParam2AdjustmentOrFormula() && isValidAdjustment(param2);
    }

    public boolean isParam2Formula() {
        return isParam2AdjustmentOrFormula() && isValidFormulaIndex(param2);
    }


    /**
     * Prints the formula name and the three decoded operands, for example "sum 1 2 3"; the low
     * byte of the type must be 0 to 16 to index Formulas.
     */
    public String toString() {
        return Formulas[getFormulaType()] + " " + getValue() + " " + getParam1() + " " + getParam2();
    }
}
