package org.apache.poi.ssf;

/** Represents row of the sheet */
public interface IRow {

    /**
     * @return number of first cell in the row
     */
    short getFirstCellNum();

    /**
     * @return number of the last cell in the row
     */
    short getLastCellNum();

    /**
     * @param columnIndex number of needed cell
     * @return cell
     */
    ICell getCell(int columnIndex);
    
    /**
     * Returns row style
     * @return RowStyle if row style was set, otherwise null
     */    
    ICellStyle getRowStyle();
    
    /**
     * Sets row height in twips
     * @param heightInTwips
     */
    void setHeight(short heightInTwips);
    
    /**
     * Counterpart of getCell for a column that has no cell yet.
     */
    ICell createCell(int columnIndex);
    
    /**
     * Row height in twips, the same unit that setHeight takes.
     */
    short getHeight();

	boolean isFormatted();

}
