/*
 * Ties a sheet screen together: it finds the grid view by resource id, creates the cell grid and
 * the row and column header controls, and routes input among them. Touches go to the column
 * header, the row header or the cell grid by position, an active header resize keeps events on
 * that header, and each event is shifted into its receiver's coordinates. Keys go to the cell
 * grid, which also receives data, scroll and zoom updates. A volatile flag locks user input;
 * locked touches are swallowed.
 */
package com.qo.android.quicksheet;

import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.OfficeActivity;
import com.qo.android.quickcommon.zoom.ZoomListener;
import com.qo.android.utils.FeatureHelper;
import com.qo.logger.Log;

/**
 * Class covers sheet grid control.
 */
public class QSSheetGridControl implements View.OnKeyListener, View.OnTouchListener
{    
	private QSSheetGridView sheetGridView;
	private ZoomListener zoomListener;	
	protected QSHeaderControl columnHeaderControl;
	protected QSHeaderControl rowHeaderControl;
	
	protected QSCellGridControl cellGridControl;
	private DocAdapter docAdapter;
	
	public OfficeActivity parentActivity;
	
	public boolean spinnerCanBeCancelled = false;
	
	/**
	 * volatile so a lock set on one thread is seen by the thread delivering input.
	 */
	private volatile boolean processUserActions = true;

	/**
	 * docAdapter is stored before init because initSubControls hands it to the cell grid.
	 */
	public QSSheetGridControl(OfficeActivity parentActivity,  DocAdapter docAdapter)
	{	    
		this.docAdapter = docAdapter;
		init(parentActivity);
	}	
	
	protected void init(OfficeActivity activity)
	{
		parentActivity = activity;
		
		int id = ResourceHelper.getViewId("sheet");
        sheetGridView = (QSSheetGridView) activity.findViewById(id);
        // Every focus direction points back at the sheet view, so directional focus moves stay on
        // it.
        sheetGridView.setNextFocusDownId(id);
        sheetGridView.setNextFocusUpId(id);
        sheetGridView.setNextFocusLeftId(id);
        sheetGridView.setNextFocusRightId(id);
        sheetGridView.setFocusableInTouchMode(true);
        sheetGridView.requestFocus();
        sheetGridView.setVisibility(View.INVISIBLE);
        sheetGridView.setSheetGridControl(this);
        
        initSubControls(activity.getApplicationContext());
	}
	
	/**
	 * The cell grid receives both header controls, the adapter and the undo/redo container as its
	 * listener; the headers reach the adapter through this object.
	 */
	protected void initSubControls(Context context)
	{		
	    cellGridControl = new QSCellGridControl(this, context);
	    columnHeaderControl = new QSColumnHeaderControl(this);
		rowHeaderControl = new QSRowHeaderControl(this);
		
		cellGridControl.setSheetGridListener(UndoRedoContainer.getInstance());	
        cellGridControl.setColumnHeaderControl(columnHeaderControl);
        cellGridControl.setRowHeaderControl(rowHeaderControl);
        cellGridControl.setDocAdapter(docAdapter);        
	}			

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
	    if (!processUserActions)
	    {
	        return true;
	    }        
        // An active resize keeps events on that header even after the finger leaves its strip. The
        // column header is shifted only in x, the row header only in y, the grid in both.
        if (isColumnHeaderTouchEvent(event) || columnHeaderControl.isResizing())
        {
            event.offsetLocation(-rowHeaderControl.getWidth(), 0);
            columnHeaderControl.onTouchEvent(event);
        }
        else if (isRowHeaderTouchEvent(event) || rowHeaderControl.isResizing())
        {
            event.offsetLocation(0, -columnHeaderControl.getHeight());
            rowHeaderControl.onTouchEvent(event);
        }
        else
        {
            // A touch in the top-left corner matches neither header test and reaches this branch
            // with negative coordinates.
            event.offsetLocation(-rowHeaderControl.getWidth(), -columnHeaderControl.getHeight());

            requestFocus();

            sheetGridView.requestFocusFromTouch();
            
            // Grid touches are reported unhandled before the sheet is ready and for an ACTION_DOWN
            // on a screen edge.
            if (isSheetGridNotInited())
            {
                return false;
            }
            if (isHandleEdgeTouch(event))
            {
                return false;
            }
            // While the activity waits for a multi-touch gesture to end, the view handles the
            // event instead of the zoom listener and cell grid.
            if (parentActivity.isWaitingMultiTouchStop())
            {
                return sheetGridView.onTouchEvent(event);
            }
            
            // The zoom listener sees each grid event before the cell grid; it must have been set
            // through setZoomControls by then.
            zoomListener.dispatchTouchEvent(event, cellGridControl.mScroller);
            
            cellGridControl.onTouchEvent(event);
        }

        return true;

	}	

    /**
     * x from the row header's right edge to the view width, y from 0 to the column header height,
     * lower bounds inclusive.
     */
    public boolean isColumnHeaderTouchEvent(MotionEvent event)
    {
        final float eventX = event.getX();
        final float eventY = event.getY();
        
        if (eventX >= rowHeaderControl.getWidth() && eventX < getWidth())
        {
            if (eventY >= 0 && eventY < columnHeaderControl.getHeight())
            {
                return true;
            }
        }
        
        return false;
    }
	
    /**
     * x within the row header width, y from the column header's bottom to the view height.
     */
    public boolean isRowHeaderTouchEvent(MotionEvent event)
    {
        final float eventX = event.getX();
        final float eventY = event.getY();
        
        if (eventX >= 0 && eventX < rowHeaderControl.getWidth())
        {
            if (eventY >= columnHeaderControl.getHeight() && eventY < getHeight())
            {
                return true;
            }
        }
        
        return false;
    }

	public boolean isSheetGridNotInited()
	{
		return (cellGridControl == null) ? true : cellGridControl.isSheetNotInited();
	}	

	private boolean isHandleEdgeTouch(final MotionEvent event)
    {
        return (event.getAction() == MotionEvent.ACTION_DOWN) && (event.getEdgeFlags() != 0);
    }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
	    // With editing enabled every key goes to the cell grid unless input is locked, when it is
	    // reported unhandled; otherwise only the four D-pad arrows are forwarded, regardless of
	    // the lock.
	    if (FeatureHelper.hasExcelEditingFunctionality())
	    {
	        if (processUserActions)
	        {
	            return cellGridControl.onKey(v, keyCode, event);
	        }
	        return false;
	    }
	    else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
	             keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
	             keyCode == KeyEvent.KEYCODE_DPAD_UP ||
	             keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
	    {
	        return cellGridControl.onKey(v, keyCode, event);
	    }
	    return false;
	}	
	
	public boolean processKeyEvent(int keyCode, int actionType, KeyEvent event)
	{
	    return cellGridControl.processKeyEvent(keyCode, actionType, event);
	}	


    public void zoom(Message msg)
    {
        requestFocus();
        // zoomProcessing is skipped during a multi-touch wait, but the scroll is reinitialised and
        // the view redrawn either way.
        if (!parentActivity.isWaitingMultiTouchStop()) {
            zoomListener.zoomProcessing(msg);
        }
        initScroll();
        invalidate();
		spinnerCanBeCancelled = true;
		Log.info("!!! Zooming !!!");
    }
	
	public void setZoomControls(ZoomListener _zoomListener)
	{
		zoomListener = _zoomListener;
	}

	public ZoomListener getZoomControls()
	{
		return zoomListener;
	}
	
	public int getWidth()
	{
		return sheetGridView.getWidth();
	}
	
	public int getHeight()
	{
		return sheetGridView.getHeight();
	}
	
	public void invalidate()
	{
	    if (sheetGridView != null) {
	        sheetGridView.invalidate();
	    }
	}
		
	public void initSheetData()
	{
        cellGridControl.initSheetData();
	}	

    public void recalculateVisibleCells()
    {
        cellGridControl.recalculateVisibleCells();
    }
    
	public void calcMaxScroll()
	{
	    cellGridControl.calcMaxScroll();
	}
	
	public void initScroll()
	{
	    cellGridControl.initScroll();	    
	}
	
	public int getRowHeaderWidth()
	{
	    return rowHeaderControl.getWidth();
	}
	
	public int getColumnHeaderHeight()
	{
	    return columnHeaderControl.getHeight();
	}
	
	public void requestFocus()
    {
        if (sheetGridView != null) {
            sheetGridView.requestFocus();
        }
    }
	
	public void post(Runnable runnable)
	{
        if (sheetGridView != null) {
            sheetGridView.post(runnable);
        }
	}

    public QSSheetGridView getSheetGridView()
    {
        return sheetGridView;
    }

    public String getSelectedCellFormula()
    {
        return cellGridControl.getSelectedCellFormula();
    }
    
    public QSCellGridControl getCellGridControl()
    {
        return cellGridControl;
    }

    public QSHeaderControl getRowHeaderControl()
    {
        return rowHeaderControl;
    }

    public QSHeaderControl getColumnHeaderControl()
    {
        return columnHeaderControl;
    }    
    
    public int getTotalRowCount()
    {
      return docAdapter.getTotalRowCount();
    }    
    
    /**
     * Turns the cell grid's scroll offsets into the first visible column and row and stores them
     * in the adapter, where QSRowHeaderControl.calcHeaderWidth reads the first visible row.
     */
    public void updateVisibleArea()
    {
        final int gridControlStartX = cellGridControl.getScrollX();
        final int gridControlStartY = cellGridControl.getScrollY();
        
        final int startColumn = docAdapter.getColumnByX(gridControlStartX);
        final int startRow = docAdapter.getRowByY(gridControlStartY);
        
        docAdapter.setFirstVisibleCellColumn(startColumn);
        docAdapter.setFirstVisibleCellRow(startRow);
    }

    public DocAdapter getDocAdapter()
    {
        return docAdapter;
    }

    public void onZoom()
    {        
        cellGridControl.onZoom();        
    }

    public void onLowMemory()
    {
        cellGridControl.onLowMemory();
    }
    public void lockUserActions()
    {
        processUserActions = false;
    }
    
    public void unlockUserActions()
    {
        processUserActions = true;
    }
    
}
