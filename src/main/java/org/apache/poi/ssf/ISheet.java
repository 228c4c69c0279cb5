package org.apache.poi.ssf;

import java.util.List;

public interface ISheet {
    /**
     * creates row with given number
     * @param rowNum
     * @return created row
     */
    IRow createRow(int rowNum);   
    /**
     * @param rowNum
     * @return row represents row of current sheet with number rowNum
     */
    IRow getRow(int rowNum);
    
    /**
     * Count of rows that actually exist in the sheet.
     */
    public int getPhysicalNumberOfRows();
    
    /**
     * @return true if sheet contains chart, false otherwise
     */
    boolean isChartSheet();
    
    /**
     * The active cell is kept as a row and a column. The column is a short, matching
     * setActiveCellCol and getActiveCellCol.
     */
    void setActiveCellRow(int activeCellRow);
    
    /**
     * @return index of last filled row in sheet (0-based). Result should be the same as {@code ISheet.getPhysicalNumberOfRows()-1}
     */
    int getLastRowNum();
    
    /**
     * @return index of first filled row
     */
    int getFirstRowNum();
    
    int getActiveCellRow();
    
    void setActiveCellCol(short cell);
    
    short getActiveCellCol();
    
    void setChartSheet(boolean isChartSheet);
    
    short getDefaultRowHeight();
    
    /**
     * @return default width of the columns of this sheet
     */
    int getDefaultColumnWidth();
    
    /**
     * Set the width (in units of 1/256th of a character width)
     *
     * @param columnIndex - the column (0-based) to set the width for
     * @param width - the width in units of 1/256th of a character width
     */
	void setColumnWidth(int columnIndex, int width);
	
	/**
	 * Width in units of 1/256th of a character width, the same unit that setColumnWidth takes.
	 */
	int getColumnWidth(int columnIndex);
    
	/**
	 * Pictures placed on this sheet.
	 */
	List<IPicture> getPictures();
	
	/**
	 * Merged regions of the sheet, one string per region.
	 */
	List<String> getMergeCells();
}
