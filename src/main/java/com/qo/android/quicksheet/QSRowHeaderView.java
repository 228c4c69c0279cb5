/*
 * Paints the row header: background, right border, then a separator line at each row top, plus
 * highlight and label for each row tall enough on screen. Positions are document pixels minus
 * scrollY. While a row resize is active, the dragged row's bottom and every later row shift by the
 * control's delta, so the drag shows before it is committed.
 */
package com.qo.android.quicksheet;

import android.graphics.Canvas;

/**
 * Class covers row header view 
 */
public class QSRowHeaderView extends QSHeaderView
{
    public QSRowHeaderView(QSHeaderControl headerControl)
    {
        super(headerControl);
    }

    @Override
    public void drawHeader(Canvas canvas)
    {
        final int width = headerControl.getWidth();
        final int height = headerControl.getHeight();

        final int startRow = headerControl.getRowByY(headerControl.getScrollY());
        final int lastRow = headerControl.getTotalRowCount();

        drawHeaderBackground(canvas, width, height);
        
        drawHeaderBoundary(canvas, width, height);

        int row = startRow - 1;
        while (true)
        {
            row++;
            int startY = headerControl.getCellStartY(row) - headerControl.getScrollY() + getHeaderOffset();
            int nextCellstartY = headerControl.getCellStartY(row + 1) - headerControl.getScrollY() + getHeaderOffset();

            // Stops at the first row whose top falls below the visible area or once past the row
            // count.
            if ((startY >= height) || (row > lastRow))
            {
                break;
            }

            if (headerControl.isResizing())
            {
                startY = updateStartYForResizing(row, startY);
                nextCellstartY = updateNextCellStartYForResizing(row, nextCellstartY);
            }            
            canvas.drawLine(0, startY - 1, width - 1, startY - 1, getBorderHeaderPaint());
            
            // For the index equal to the row count only the closing line under the last row is
            // drawn.
            if (row == lastRow)
            {
                return;
            }
            
            // Rows 2 pixels or less tall on screen get neither highlight nor label; a row from 40
            // to 42 is skipped.
            if (nextCellstartY - startY > 2)
            {
                drawHeaderForSelectedCell(canvas, width, row, startY, nextCellstartY);
                drawHeaderLabel(canvas, width, row, startY, nextCellstartY);
            }
        }
    }

    /**
     * Only rows after the resized one move, so its own top stays fixed; with row 3 dragged by +10,
     * row 4's top moves by 10.
     */
    private int updateStartYForResizing(int row, int startY)
    {
        final int resizingRow = headerControl.getResizingRow();
        final int resizingRowDelta = headerControl.getResizingRowDelta();
        if ((resizingRow != -1) && (row > resizingRow))
        {
            startY += resizingRowDelta;
        }
        return startY;
    }

    /**
     * Includes the resized row, so its bottom follows the drag.
     */
    private int updateNextCellStartYForResizing(int row, int nextCellstartY)
    {
        final int resizingRow = headerControl.getResizingRow();
        final int resizingRowDelta = headerControl.getResizingRowDelta();
        if ((resizingRow != -1) && (row >= resizingRow))
        {
            nextCellstartY += resizingRowDelta;
        }
        return nextCellstartY;
    }

    private void drawHeaderBackground(Canvas canvas, final int width, final int height)
    {
        canvas.drawRect(0, 0, width, height, getBackgroundHeaderPaint());
    }
    private void drawHeaderBoundary(Canvas canvas, final int width, final int height)
    {
        canvas.drawLine(width - 1, 0, width - 1, height, getBorderHeaderPaint());
    }
    /**
     * The merged test comes first because getSelectedMergedCellRange throws for unmerged
     * selections; with a merge every row it spans is highlighted.
     */
    private void drawHeaderForSelectedCell(Canvas canvas, final int width, int row, int startY, int nextCellstartY)
    {
        if (headerControl.isSelectedMergedCell())
        {
            if (headerControl.getSelectedMergedCellRange().isRangeContainRow(row))
            {
                canvas.drawRect(0, startY, width - 1, nextCellstartY - 1, getSelectedHeaderPaint());
            }
        }
        else if (row == headerControl.getSelectedRow())
        {
            canvas.drawRect(0, startY, width - 1, nextCellstartY - 1, getSelectedHeaderPaint());
        }
    }

    private void drawHeaderLabel(Canvas canvas, final int width, int row, int startY, int nextCellstartY)
    {
        String rowStr = headerControl.getCoordinateValueByIndex(row);

        // dx is half the spare width; gap is half the room left in savedColumnHeight after the
        // text height, and the baseline is nextCellstartY minus gap plus the negative ascent.
        int dx = (int) ((width - getLabelHeaderPaint().measureText(rowStr)) / 2);
        int gap = (int) ((headerControl.getSavedColumnHeight() - (getLabelHeaderPaint().descent() - getLabelHeaderPaint().ascent())) / 2);
        // The clip keeps text inside the row's interior; save and restore drop it afterwards.
        canvas.save();
        canvas.clipRect(0, startY + 1, width, nextCellstartY - 1);
        canvas.drawText(rowStr, dx, nextCellstartY - gap + getLabelHeaderPaint().ascent(), getLabelHeaderPaint());
        canvas.restore();
    }
    private int getHeaderOffset()
    {
        return 0;
    }
}
