/*
 * Draws the column header strip: background and boundary lines first, then for each column from
 * the first one under the scroll position a left separator line, a highlight when selected, and a
 * centered label. The loop stops at the canvas's right edge or after drawing the separator at the
 * total column count. While a column is being resized, the columns after it shift by the live
 * delta and its own right edge moves, so the header previews the new width. Everything is shifted
 * right by the saved row-header width.
 */
package com.qo.android.quicksheet;

import android.graphics.Canvas;

public class QSColumnHeaderView extends QSHeaderView {

   
    public QSColumnHeaderView(QSHeaderControl headerControl) {
        super(headerControl);
    }

    @Override
    public void drawHeader(Canvas canvas) {
        int canvasWidth = this.headerControl.getWidth();
        int canvasHeight = this.headerControl.getHeight();
        int firstVisibleCol = this.headerControl.getColumnByX(this.headerControl.getScrollX());
        // Set to the total column count, not the last visible column, so the loop reaches the
        // index past the last real column and draws its closing separator.
        int lastVisibleCol = this.headerControl.getTotalColumnCount(); //for drawing last drawLine when visible cells range change for merged cells, we should not skip last visible cell
        
        drawHeaderBackground(canvas, canvasWidth, canvasHeight);
        
        drawHeaderBoundary(canvas, canvasWidth, canvasHeight);

        // draw columns characters
        int colStartX, colNextStartX;
        // Example with 3 columns that all fit: separators are drawn for indexes 0 to 3, and labels
        // only for 0 to 2.
        for (int col = firstVisibleCol; true; col++) {
            colStartX = this.headerControl.getCellStartX(col) - this.headerControl.getScrollX() + getHeaderOffset();
            colNextStartX = this.headerControl.getCellStartX(col + 1) - this.headerControl.getScrollX() + getHeaderOffset();
            
            if (colStartX >= canvasWidth || (col) > lastVisibleCol) {
                break; // stop drawing upon finishing current horizontal range of screen
            }
            if (this.headerControl.isResizing()) {
                colStartX = updateStartXForResizing(col, colStartX);
                colNextStartX = updateNextCellStartXForResizing(col, colNextStartX);
            }
            // The separator sits one pixel left of the column start, clamped so it never falls
            // left of the row-header boundary line at offset - 1.
            int xPos = Math.max(colStartX - 1, getHeaderOffset() - 1);
            canvas.drawLine(xPos, 0, xPos, canvasHeight - 1, getBorderHeaderPaint());
            
            if (col == lastVisibleCol) {
                break;
            }
            // Columns 2 pixels wide or narrower get only their separator, with no highlight or
            // label.
            if (colNextStartX - colStartX > 2) {
                drawHeaderForSelectedCell(canvas, canvasHeight, getHeaderOffset(), col, colStartX, colNextStartX);
                
                drawHeaderLabel(canvas, canvasHeight, getHeaderOffset(), col, colStartX, colNextStartX);
            }
        }
    }

    /**
     * Example: resizing column 4 with delta 15 leaves column 4's start as is and moves its end by
     * 15; column 5 moves both edges by 15.
     */
    private int updateStartXForResizing(int col, int colStartX) {
        int resCol = this.headerControl.getResizingColumn();
        int columnDelta = this.headerControl.getResizingColumnDelta();

        if (resCol != -1) {
            if (col > resCol) {
                colStartX = colStartX + columnDelta;
            }
        }
        return colStartX;
    }

    private int updateNextCellStartXForResizing(int col, int colNextStartX) {
        int resCol = this.headerControl.getResizingColumn();
        int columnDelta = this.headerControl.getResizingColumnDelta();

        if (resCol != -1) {
            if (col >= resCol) {
                colNextStartX = colNextStartX + columnDelta;
            }
        }
        return colNextStartX;
    }

    private void drawHeaderBackground(Canvas canvas, int canvasWidth, int canvasHeight) {
        canvas.drawRect(0, 0, canvasWidth, canvasHeight, getBackgroundHeaderPaint());
    }

    private void drawHeaderBoundary(Canvas canvas, int canvasWidth, int canvasHeight) {
        int xPositionOffset = getHeaderOffset();
        //horizontal upper line
        canvas.drawLine(0, 0, canvasWidth, 0, getBorderHeaderPaint());
        //horizontal bottom line
        canvas.drawLine(0, canvasHeight - 1, canvasWidth, canvasHeight - 1, getBorderHeaderPaint());
        //vertical line at the end of the row header area
        canvas.drawLine(xPositionOffset - 1, 0, xPositionOffset - 1, canvasHeight - 1, getBorderHeaderPaint());
    }

    /**
     * A selected merged cell highlights every column in its range, otherwise only the selected
     * column is highlighted; the left edge is clamped so the fill never covers the row-header
     * area.
     */
    private void drawHeaderForSelectedCell(Canvas canvas, int canvasHeight, int xPositionOffset, int col, int colStartX, int colNextStartX) {
        if (headerControl.isSelectedMergedCell()) {
            if (headerControl.getSelectedMergedCellRange().isRangeContainColumn(col)) {
                int selectedMergedColumnStartX = Math.max(colStartX, xPositionOffset);
                canvas.drawRect(selectedMergedColumnStartX, 1, colNextStartX - 1, canvasHeight - 1, getSelectedHeaderPaint());
            }
        } else 
            if (col == headerControl.getSelectedColumn()) {
                int selectedMergedColumnStartX = Math.max(colStartX, xPositionOffset);
                canvas.drawRect(selectedMergedColumnStartX, 1, colNextStartX - 1, canvasHeight - 1, getSelectedHeaderPaint());
            }
    }

    private void drawHeaderLabel(Canvas canvas, int canvasHeight, int xPositionOffset, int col, int colStartX, int colNextStartX) {
        String colStr = headerControl.getCoordinateValueByIndex(col);
        // Text is centered horizontally within the column. For the baseline, with height 30,
        // ascent -12 and descent 4, the text is 16 high, so (30 - 16) / 2 = 7 and 7 + 12 gives a
        // baseline at 19.
        int xPosition = (int) ((colNextStartX - colStartX - getLabelHeaderPaint().measureText(colStr)) / 2); // x len
        int yPosition = (int) ((canvasHeight - (getLabelHeaderPaint().descent() - getLabelHeaderPaint().ascent())) / 2f - getLabelHeaderPaint().ascent());
                    

        // The clip keeps the label inside the column and right of the row header; save and restore
        // undo the clip.
        canvas.save();
        canvas.clipRect(Math.max(xPositionOffset, colStartX + 1), 0,
                        Math.max(xPositionOffset, colNextStartX - 1), canvasHeight - 1);
        canvas.drawText(colStr, colStartX + xPosition, yPosition, getLabelHeaderPaint());
        canvas.restore();
    }

    private int getHeaderOffset() {
        // The saved row-header width is the x at which column drawing starts.
        return headerControl.getSavedRowWidth();
    }

   
}
