/*
 * Base for the sheet's header strips: it owns a header view, a paint for measuring labels, a label
 * cache and the drag-resize state that subclasses fill in from touch events. Geometry and
 * selection queries are forwarded to the document adapter, reached through the sheet grid control
 * on each call. The constructor prepares the measuring paint and then calls the subclass's init,
 * which creates headerView. During a drag the subclass sets the resizing row or column and its
 * delta, the view reads them to shift lines, and setResizing clears them when the drag ends or is
 * cancelled.
 */
package com.qo.android.quicksheet;

import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.HashMap;

/**
 * Class covers header control 
 */
public abstract class QSHeaderControl 
{

	protected QSSheetGridControl sheetGridControl;    
    /**
     * Pixel padding added on each side of a row label when the row header width is computed, so
     * every width gets 4 extra pixels.
     */
    protected static int ROW_HEADER_TEXT_GAP = 2;
    protected boolean isResizing = false;
    /**
     * Index of the row whose boundary is being dragged, -1 when none; the row view shifts lines
     * only when it is not -1.
     */
    protected int resizingRow = -1;
    protected int resizingColumn = -1;
    /**
     * Pixels the dragged boundary has moved from its start; it affects drawing only, until the
     * drag is released.
     */
    protected int resizingRowDelta = 0;
    protected int resizingColumnDelta = 0;
    /**
     * Touch coordinates where the drag began; every delta is measured from them.
     */
    protected int resizeStartX, resizeStartY;
    /**
     * Row header width last computed by QSRowHeaderControl.calcHeaderWidth.
     */
    protected int savedRowWidth;
    /**
     * Column header height read by QSRowHeaderView to centre row labels vertically.
     */
    protected  int savedColumnHeight;
    
    /**
     * Labels by zero-based index, filled lazily by getCoordinateValueByIndex.
     */
    protected HashMap<Integer, String> coordinateIndexValues = new HashMap<Integer, String>();
  
    protected QSHeaderView headerView;
    protected Paint calculationPaint;

	/**
	 * calculationPaint is created before init so a subclass init can already measure text; init
	 * runs inside this constructor, before any subclass field initialisers or constructor body.
	 */
	public QSHeaderControl(QSSheetGridControl sheetGridControl)
	{
        this.sheetGridControl = sheetGridControl;
        initCalculationPaint();
		init();
	}
	
    protected void initCalculationPaint()
    {
        calculationPaint = new Paint();
        calculationPaint.setAntiAlias(true);
    }

	protected abstract void init();
	public abstract int getWidth();
	public abstract int getHeight();
	
    /**
     * Clears row, column and deltas on every call, including when a resize starts, so callers
     * assign the resizing row or column after calling it with true.
     */
    protected void setResizing(boolean isResizing)
    {
        this.isResizing = isResizing;
        resizingRow = -1;
        resizingColumn = -1;
        resizingRowDelta = 0;
        resizingColumnDelta = 0;    
    }
    
    public boolean isResizing()
    {
        return isResizing;
    }

    public int getResizingRow()
    {
        return resizingRow;
    }

    public int getResizingColumn()
    {
        return resizingColumn;
    }

    
    public int getResizingRowDelta()
    {
        return resizingRowDelta;
    }

    public int getResizingColumnDelta()
    {
        return resizingColumnDelta;
    }

    public int getScrollX()
    {
        return getDocAdapter().getScrollX();
    }

    public int getScrollY()
    {
        return getDocAdapter().getScrollY();
    }

    public int getColumnByX(int scrollX)
    {
        return getDocAdapter().getColumnByX(scrollX);
    }

    public int getRowByY(int scrollY)
    {
        return getDocAdapter().getRowByY(scrollY);
    }

    public int getTotalRowCount()
    {
        return getDocAdapter().getTotalRowCount();
    }

    public int getTotalColumnCount()
    {
        return getDocAdapter().getTotalColumnCount();
    }

    public int getCellStartX(int col)
    {
        return getDocAdapter().getCellStartX(col);
    }

    public int getCellStartY(int row)
    {
        return getDocAdapter().getCellStartY(row);
    }

    public int getSelectedRow()
    {
        return getDocAdapter().getSelectedRow();
    }   

    public int getSelectedColumn()
    {
        return getDocAdapter().getSelectedColumn();
    }
        
    /**
     * Throws IllegalStateException unless the selected cell is merged, so callers test
     * isSelectedMergedCell first; the range comes from the merge's main and end indices for the
     * selected cell.
     */
    public CellRange getSelectedMergedCellRange()
    {
        if (!isSelectedMergedCell())
            throw new IllegalStateException("Can't get selected merged cells range for not merged cell");
        int firstMergedRow = getDocAdapter().getMainMergedCellRowIndex(getSelectedRow(), getSelectedColumn());
        int lastMergedRow = getDocAdapter().getEndMergedCellRowIndex(getSelectedRow(), getSelectedColumn());
        int firstMergedColumn = getDocAdapter().getMainMergedCellColumnIndex(getSelectedRow(), getSelectedColumn());
        int lastMergedColumn = getDocAdapter().getEndMergedCellColumnIndex(getSelectedRow(), getSelectedColumn());
        return new CellRange(firstMergedRow, firstMergedColumn, lastMergedRow, lastMergedColumn);
    }

    public boolean isSelectedMergedCell()
    {
        return getDocAdapter().isMergeCell(getSelectedRow(), getSelectedColumn());
    }
    
    public float getHeaderLabelFontHeight()
    {
        return calculateHeaderLabelFontHeight();
    }
    


    /**
     * The null test comes first, so a missing adapter yields true instead of failing on
     * isCompletelyInited.
     */
    public boolean isSheetNotInited()
    {
        return getDocAdapter() == null || !getDocAdapter().isCompletelyInited();
    }    

    public int getSavedRowWidth()
    {
        return savedRowWidth;
    }

    public int getSavedColumnHeight()
    {
        return savedColumnHeight;
    }
    public abstract boolean onTouchEvent(MotionEvent event);
    public QSHeaderView getHeaderView()
    {
        return headerView;
    }
    public void onZoom()
    { 
        headerView.onZoom();
     }
    
    /**
     * Default font height scaled by the current zoom, e.g. 12 at scale 1.5 gives 18.
     */
    private float calculateHeaderLabelFontHeight()
    {
        return getDocAdapter().getDefaultFontHeight() * getDocAdapter().getZoomLevelsManager().getZoomScale();                
    }
    
    
    protected abstract String convertCoordinateIndexToString(int coordinateIndex);
    
    /**
     * Each index is converted once and then served from the map; for row headers index 4 is stored
     * as "5".
     */
    public String getCoordinateValueByIndex(int coordinateIndex)
    { 
        String value;
        if(coordinateIndexValues.containsKey(coordinateIndex))
        {
            value = coordinateIndexValues.get(coordinateIndex);
        }
        else
        {           
            value = convertCoordinateIndexToString(coordinateIndex); 
            coordinateIndexValues.put(coordinateIndex, value);
        }
        return value;
    }
    
    public DocAdapter getDocAdapter()
    {
        return sheetGridControl.getDocAdapter();
    }

    /**
     * Ends an active resize without committing a new size and redraws; with no active resize it
     * does nothing.
     */
    protected void handleActionCancel()
    {
        if (isResizing())
        {
            setResizing(false);
            sheetGridControl.invalidate();
        }
    }
}
