/*
 * Holds one sheet's name and chart-sheet flag, fixed at construction, plus two selection
 * coordinates that start at 0 and can be changed later.
 */
package com.qo.android.quicksheet.dialogs.menu;

public class SheetProperties {
    private String name;
    boolean chartSheet;
    /**
     * Like chartSheet, these fields are package-private, so code in this package can read or write
     * them directly as well as through the accessors.
     */
    int xSelectCell;
    int ySelectCell;

    public SheetProperties(String name, boolean isChartSheet) {
        this.chartSheet = isChartSheet;
        this.name = name;
    }

    public boolean isChartSheet() {
        return chartSheet;
    }

    public String getSheetName() {
        return name;
    }

    public int getXSelectCell() {
        return xSelectCell;
    }

    public void setXSelectCell(int selectCell) {
        xSelectCell = selectCell;
    }

    public int getYSelectCell() {
        return ySelectCell;
    }

    public void setYSelectCell(int selectCell) {
        ySelectCell = selectCell;
    }
}
