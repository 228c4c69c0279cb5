package org.apache.poi.ssf;

import java.util.Date;

import org.apache.poi.util.exceptions.InvalidFormatException;

/*
 * Interface for basic cell operations. Made to delegate differences in similar
 * implementations of HSSFCell and XSSFCell. 
 */
public interface ICell {

    /**
     * Codes for the kind of value a cell holds, as returned by getCellType.
     */
    public static final int CELL_TYPE_NUMERIC = 0;

    public static final int CELL_TYPE_STRING = 1;
    
    public static final int CELL_TYPE_FORMULA = 2;
    
    public static final int CELL_TYPE_BLANK = 3;
    
    public static final int CELL_TYPE_BOOLEAN = 4;
    
    public static final int CELL_TYPE_ERROR = 5;
    
    /** @return the same sheet as {@code this} cell */
    ISheet getSheet();

    /** @return number of the row to which belongs this cell */
    int getRowIndex();

    /** @return number of the cell */
    short getCellNum();

    /** @return number of the column to which this cell belong */
    int getColumnIndex();

    /** @return style associated with the cell */
    ICellStyle getCellStyle();

    /** @return String value of the cell */
    String getStringCellValue() throws InvalidFormatException;
    
    /** @return numeric value of the cell */
    double getNumericCellValue();
    
    /** @return true iff cell contain no value */
    boolean isCellWithoutData();
    
    /** @return type of cell value */
    int getCellType();
    
    /** @return Value of the cell that contains datetime data */
    Date getDateCellValue();
    
    /**
     * Sets double value of the cell
     * @param value to set
     */
    void setCellValue(double value);
    
    /**
     * Sets value of cell as text or numeric depending on input.
     * @param value to set
     */
    void setCellValue(String value);
    
    /**
     * Sets error code of the cell
     * @param value - error code
     */
    void setCellErrorValue(byte value);
    
    /** @return the formula of the cell, if any */
    String getCellFormula();
    
    /**
     * Error code of the cell, the read counterpart of setCellErrorValue.
     */
    byte getErrorCellValue();
    
    /**
     * Boolean value held by the cell.
     */
    boolean getBooleanCellValue();
    
    /**
     * For a formula cell, the kind of its last computed result, given as one of the CELL_TYPE
     * codes above.
     */
    int getCachedFormulaResultType();
    
}
