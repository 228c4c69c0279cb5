/*
 * Handles the column header strip: its size and touch-driven column resizing. A touch down near a
 * column picks the column to resize and marks resizing, a move stores a live width delta that the
 * views read to draw a preview, and a touch up writes the new width to the document adapter and
 * refreshes the sheet grid. Touch x is shifted by the saved row-header width, so 0 is the left
 * edge of the column area. Height follows the default row height times the zoom scale.
 */
package com.qo.android.quicksheet;

import android.view.MotionEvent;

import com.qo.android.quicksheet.utils.QSPOIFormatter;

public class QSColumnHeaderControl extends QSHeaderControl {

    public QSColumnHeaderControl(QSSheetGridControl sheetGridControl) {
        super(sheetGridControl);
    }

    @Override
    protected void init() {
        this.headerView = new QSColumnHeaderView(this);
    }

    @Override
    public int getWidth() {
        return this.sheetGridControl.getWidth();
    }

    @Override
    public int getHeight() {
        return calcHeaderHeight();
    }

    /**
     * Returns 0 until the sheet is initialized. Otherwise the result is the default row height
     * times the zoom scale, truncated, and it is also stored in savedColumnHeight: 20 × 1.5 gives
     * 30.
     */
    public int calcHeaderHeight() {
        int height = 0;
        if (!isSheetNotInited()) {
            height = (int) (getDocAdapter().getDefaultRowHeight() * getDocAdapter().getZoomLevelsManager().getZoomScale());
            this.savedColumnHeight = height;
        }
        return height;
    }

    /**
     * Always returns true, so every touch is consumed here even before the sheet is ready.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isSheetNotInited()) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int action = event.getAction();
            onTouchColumnHeader(x, action);
        }
        return true;
    }

    private void onTouchColumnHeader(int x, int action) {
        //make x relative to the start of the column header area
        x -= this.savedRowWidth;
        // Down and move events over the row header (negative x) are ignored. Up and cancel still
        // go through, so a resize ends even if the finger is lifted left of the column area.
        if (x >= 0 || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(x);
                break;
            case MotionEvent.ACTION_UP:
                handleActionUp(x);
                break;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(x);
                break;
            case MotionEvent.ACTION_CANCEL:
                handleActionCancel();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Starts column resizing if it's possible
     * @param x x-coordinate of touch
     */
    private void handleActionDown(int x) {
        //add current scroll to get position relative to document's start 
    	int column = getDocAdapter().getColumnByX(getDocAdapter().getScrollX() + x);
        // A touch in the left half of a column resizes the column before it. Example: column 5
        // spans 100 to 180 on screen, so a touch at 130 resizes column 4 and one at 150 resizes
        // column 5. In the left half of column 0 nothing starts, and touches past the last column
        // are ignored.
        if (column < getDocAdapter().getTotalColumnCount()) {
            int cellStartX = getDocAdapter().getCellStartX(column) - getDocAdapter().getScrollX();
            int nextCellstartX = getDocAdapter().getCellStartX(column + 1) - getDocAdapter().getScrollX();
            //if touch was near the left border of column, then resize previous column, not that one at which user touched
            if (x < cellStartX + (nextCellstartX - cellStartX) / 2) {
                if (column == 0) {
                    return;
                }
                column--;
            }

            this.resizeStartX = x;
            setResizing(true);
            this.resizingColumn = column;
            this.sheetGridControl.invalidate();
        }
    }

    private void handleActionMove(int x) {
        if (isResizing()) {
            // The delta is clamped so the previewed width stays at least 1: width 40 with delta
            // -60 becomes delta -39. The width is read from row 0 of the column.
            int delta = x - resizeStartX;
            //Column cannot be less then 0, so:
            if (this.getDocAdapter().getCell(0, resizingColumn).getWidth() + delta <= 0) {
                delta = -1 * this.getDocAdapter().getCell(0, resizingColumn).getWidth() + 1;
            }
            this.resizingColumnDelta = delta;
            this.sheetGridControl.invalidate();
        }
    }

    /** Resizes column and end resizing */
    private void handleActionUp(int x) {
        if (isResizing()) {
            int delta = x - resizeStartX;
            // A zero delta just ends resizing without touching the document; otherwise the width
            // is clamped to at least 1, applied, and sheet data, scroll bounds and visible cells
            // are refreshed.
            if (delta != 0) {
                int width = getDocAdapter().getCell(0, resizingColumn).getWidth();
                if (width + delta <= 0) {
                    delta = -1 * width + 1;
                }
                getDocAdapter().resizeColumn(resizingColumn, width + delta);
                this.sheetGridControl.initSheetData();
                this.sheetGridControl.calcMaxScroll();
                this.sheetGridControl.recalculateVisibleCells();
            }

            setResizing(false);
            this.sheetGridControl.invalidate();
        }
    }

    @Override
    protected String convertCoordinateIndexToString(int index) {
        // Header labels come from QSPOIFormatter.colInd2Str.
        return QSPOIFormatter.colInd2Str(index);
    }



}
