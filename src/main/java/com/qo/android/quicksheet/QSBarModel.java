package com.qo.android.quicksheet;

/**
 * Model with information related to a cell in a grid.
 *
 */
public class QSBarModel {
    /** row of the cell */
    private int selectedCellRow;
    /** column of the cell */
    private int selectedCellColumn;

    /** formula from cell, or text pressed if in editing mode */
    private String selectedCellFormula;
    private QSCellGridControl cellGridControl;

    /**
     * The formula stays null and the position stays 0,0 until setSelectedCellFormula is first
     * called.
     */
    public QSBarModel(QSCellGridControl cellGridControl) {
        this.cellGridControl = cellGridControl;
    }

    public int getSelectedCellRow() {
        return selectedCellRow;
    }

    public int getSelectedCellColumn() {
        return selectedCellColumn;
    }

    public String getSelectedCellFormula() {
        return selectedCellFormula;
    }

    /**
     * Sets the formula from the cell and takes the currently selected cell position
     *
     * @param formula
     *        formula of the selected cell
     */
    public void setSelectedCellFormula(String formula) {
        this.selectedCellFormula = formula;
        // The position is read from the grid at call time, not passed in, so callers must set the
        // formula before moving the selection.
        selectedCellRow = cellGridControl.getSelectedCellRow();
        selectedCellColumn = cellGridControl.getSelectedCellColumn();
    }

}
