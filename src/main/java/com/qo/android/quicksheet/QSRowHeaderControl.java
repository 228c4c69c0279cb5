/*
 * Row header strip: its width fits the widest label among visible rows, its height matches the
 * sheet grid, and its labels are one-based row numbers. Touches arrive with y relative to the
 * header top. Pressing inside a row picks a boundary, moving records a clamped delta that the view
 * draws, and releasing writes the new height to the document and has the grid rebuild its data,
 * scroll limits and visible cells.
 */
package com.qo.android.quicksheet;

import android.view.MotionEvent;

/**
 * Class covers row header control 
 */
public class QSRowHeaderControl extends QSHeaderControl
{

	public QSRowHeaderControl(QSSheetGridControl sheetGridControl)
	{
		super(sheetGridControl);
	}
    
	@Override
	protected void init()
	{
        headerView = new QSRowHeaderView(this); 
	}

	@Override
	public int getWidth()
	{
		return calcHeaderWidth();
	}
	
	@Override
	public int getHeight()
	{
		return sheetGridControl.getHeight();
	}
	
	/**
	 * Returns 0 until the sheet is inited; the larger of the first and last visible rows decides
	 * the digit count, and the result is kept in savedRowWidth.
	 */
	public int calcHeaderWidth()
    {
	    if (isSheetNotInited())
        {
            return 0;
        }	    
        final int firstRowVisible = getDocAdapter().getFirstVisibleCellRow();
        final int lastRowVisible = getDocAdapter().getLastVisibleCellRow();
        
        final int maxRowVisible = Math.max(firstRowVisible, lastRowVisible);
        
        calculationPaint.setTextSize(getDocAdapter().getDefaultFontHeight() * getDocAdapter().getZoomLevelsManager().getZoomScale());
        calculationPaint.setAntiAlias(true);
        
        int headerWidth = 0;
        
        // Indices 0..998 (labels up to 999) are sized for three digits, and every index of 999 and
        // above for as many digits as its label. A negative index leaves only the two gaps.
        if (maxRowVisible >= 0 && maxRowVisible <= 998)
        {
            headerWidth = (int) calculationPaint.measureText("999");
        }
        if (maxRowVisible >= 999)
        {
            // Digits become 9s so the width depends only on the digit count: for row index 1234
            // the label "1235" is measured as "9999".
            headerWidth = (int) calculationPaint.measureText(convertCoordinateIndexToString(maxRowVisible).replaceAll("[0-9]", "9"));
        }
        headerWidth += ROW_HEADER_TEXT_GAP * 2;
        
        savedRowWidth = headerWidth;
        
        return headerWidth;
    }
	
    @Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Events before initialisation are dropped, yet still reported as handled.
		if (!isSheetNotInited())
		{
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			int action = event.getAction();
			onTouchRowHeader(y, action);
		}
		return true;
	}

    private void onTouchRowHeader(final int y, int action)
    {
        // Action values other than these four are ignored.
        switch (action)
        {
            case MotionEvent.ACTION_CANCEL:
                handleActionCancel();
                
                break;
            case MotionEvent.ACTION_DOWN:
                handleActionDown(y);
        
                break;
            case MotionEvent.ACTION_UP:
                handleActionUp(y);
                
                break;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(y);
                
                break;
        }
    }
    
    
    private void handleActionDown(final int y)
    {
        // Check if we clicked on row separator and start resize.
        final int tmpResizingRow = getDocAdapter().getRowByY(getDocAdapter().getScrollY() + y);
        // Touches below the last row start nothing. Any touch inside a row starts a resize: the
        // upper half picks the previous row's bottom boundary, the lower half this row's own. For
        // a row drawn from 60 to 80, y 65 resizes the previous row and y 75 this one.
        if (tmpResizingRow < getDocAdapter().getTotalRowCount())
        {
            final int tmpResizeY = getDocAdapter().getCellStartY(tmpResizingRow) - getDocAdapter().getScrollY();
            final int cellHeight = getDocAdapter().getCellStartY(tmpResizingRow + 1) - getDocAdapter().getScrollY();
            
            int resizingRow = tmpResizingRow;
            if (y < tmpResizeY + (cellHeight - tmpResizeY) / 2)
            {
                resizingRow = tmpResizingRow - 1;
                // The upper half of the first row has no boundary above it, so no resize starts.
                if (resizingRow == -1)
                {
                    return;
                }
            }
            
            resizeStartY = y;
            setResizing(true);
            // Assigned after setResizing(true), which resets the field to -1; the local variable
            // shadows the field.
            this.resizingRow = resizingRow;
            sheetGridControl.invalidate();
        }
    }

    private void handleActionMove(final int y)
    {
        if (isResizing())
        {
            int resizeDeltaY = y - resizeStartY;
            final int prevCellHeight = getDocAdapter().getCell(resizingRow, 0).getHeight();
            
            // Clamps so the row stays at least 1 pixel tall: a 20 pixel row dragged by -25 gets
            // delta -19.
            if (prevCellHeight + resizeDeltaY <= 0)
            {
                resizeDeltaY = -prevCellHeight + 1;
            }
            resizingRowDelta = resizeDeltaY;
            sheetGridControl.invalidate();
        }
    }

    private void handleActionUp(final int y)
    {
        if (isResizing())
        {
            final int resizeDeltaY = y - resizeStartY;
            // A release at the start point ends the drag without changing the document.
            if (resizeDeltaY != 0)
            {
                int newHeight = resizeDeltaY;
                final int prevCellHeight = getDocAdapter().getCell(resizingRow, 0).getHeight();
                
                if (prevCellHeight + newHeight <= 0)
                {
                    newHeight = -prevCellHeight + 1;
                }
                
                // Commits the clamped height, then the grid rebuilds its data and recomputes
                // scroll limits and visible cells.
                getDocAdapter().resizeRow(resizingRow, prevCellHeight + newHeight);
                sheetGridControl.initSheetData();
                sheetGridControl.calcMaxScroll();
                sheetGridControl.recalculateVisibleCells();
            }
            // Leaves resize mode and redraws whether or not a height changed.
            setResizing(false);
            sheetGridControl.invalidate();
        }
    }
    /**
     * Zero-based index to the label shown, so index 0 gives "1".
     */
    @Override
    protected String convertCoordinateIndexToString(int index)
    {
        return Integer.toString(index + 1);
    }
}
