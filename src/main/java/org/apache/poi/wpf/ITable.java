/*
 * Table block addressed by row and column index; getProps narrows IBlock's return type to
 * ITableProperties, and the per-cell queries sit beside the ITableRow and ITableCell objects
 * reachable through getRows and getCell.
 */
package org.apache.poi.wpf;

import java.util.ArrayList;

public interface ITable extends IBlock
{
    public ITableProperties getProps();

    public ArrayList<ITableRow> getRows();

    public int getRowHeight( int rowIndex );

    public int getNumRows();

    public int getNumCells( int rowIndex );

    public int getCellWidth( int rowIndex, int colIndex );

    public boolean isCellVerticallyMerged( int rowIndex, int cellIndex );

    public boolean isCellFirstVerticallyMerged( int rowIndex, int cellIndex );

    public String getCellVAlign( int rowIndex, int colIndex );

    /**
     * It has no modifier, but interface methods are implicitly public, so it is as visible as its
     * neighbours.
     */
    int getCellBackColor( int rowIndex, int colIndex );

    public ITableCell getCell( int rowIndex, int colIndex );

    @Override
    public ISectionDescription getSectionDescription();
}
