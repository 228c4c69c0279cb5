/*
 * Draws a spreadsheet view made of a cell grid, a column header, a row header and their corner,
 * each painted by a view reached through the QSSheetGridControl. setSheetGridControl must be
 * called before layout or drawing, because onLayout and onDraw use the control without a null
 * check. While the control reports the grid as not initialized, layout and drawing do nothing and
 * the zoom getters return 1. Otherwise they delegate to the SheetZoomLevelsManager given through
 * setZoomLevelManager. Registered render listeners are notified around each draw pass that runs,
 * and the loading progress dialog is dismissed after the first draw or after a zoom.
 */
package com.qo.android.quicksheet;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickcommon.zoom.Zoomable;
import com.qo.logger.Log;

import java.util.LinkedList;
import java.util.List;

public class QSSheetGridView extends View implements Zoomable
{
    // below this row count the sheet data is re-initialized on every layout pass
    private static final int MAX_ROW_COUNT_FOR_LAYOUT_REINITING = 100;

    /**
     * Callbacks bracketing one drawing pass, called only when the grid is initialized:
     * onRenderStart before the visible area is updated, onRenderEnd after every part is drawn and
     * the dialog flags are handled.
     */
    public interface RenderListener
    {
        void onRenderStart();
        void onRenderEnd();
    }
    
    private static final int SHEET_BACKGROUD_COLOR = ResourceHelper.getColorId("QS_background");

    /**
     * Created on the first add and reset to null when the last listener is removed, so null means
     * there are no listeners.
     */
    private List<RenderListener> renderListeners;
    private QSSheetGridControl sheetGridControl;
    // true until the first draw, which dismisses the loading progress dialog
    private boolean firstStart;

    /**
     * Needed by setPreviewZoom and setFreeZoom at any time, but by the zoom getters only once the
     * grid is initialized.
     */
    private SheetZoomLevelsManager zoomLevelManager;

    public QSSheetGridView(Context context)
    {
        super(context);
        init(context, null, 0);
    }

    public QSSheetGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, null, 0);
    }

    public QSSheetGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, null, 0);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle)
    {
        setDrawingCacheEnabled(false);
        setBackgroundColor(getResources().getColor(SHEET_BACKGROUD_COLOR));
        setFocusable(true);
        setFocusableInTouchMode(true);

        firstStart = true;
    }

    /**
     * The control also becomes this view's key and touch listener, so input reaches it directly.
     */
    public void setSheetGridControl(QSSheetGridControl sheetGridControl)
    {
        this.sheetGridControl = sheetGridControl;
        setOnKeyListener(this.sheetGridControl);
        setOnTouchListener(this.sheetGridControl);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Sheets with fewer rows than the limit reload their data on every layout, so 99 rows
        // reinitialize data and scroll, while 100 rows reinitialize scroll only.
        if (!sheetGridControl.isSheetGridNotInited())
        {
            if (sheetGridControl.getTotalRowCount() < MAX_ROW_COUNT_FOR_LAYOUT_REINITING)
            {
                sheetGridControl.initSheetData();
            }
            sheetGridControl.initScroll();
        }
    }

    public void onDraw(Canvas canvas)
    {
        if (!sheetGridControl.isSheetGridNotInited())
        {
            doRenderStartEvent();
           
            // The visible area is recomputed once, before any part is drawn, so the grid and both
            // headers paint the same range.
            sheetGridControl.updateVisibleArea();
            
            int rowHeaderWidth = sheetGridControl.getRowHeaderWidth();
            int columnHeaderHeight = sheetGridControl.getColumnHeaderHeight();

            // Each part is drawn with the origin moved to its top-left corner and then moved back.
            // With a header width of 40 and height of 20, the grid starts at (40,20), the column
            // header at (40,0) and the row header at (0,20).
            canvas.translate(rowHeaderWidth, columnHeaderHeight);
            drawSheetGrid(canvas);
            canvas.translate(-rowHeaderWidth, -columnHeaderHeight);

            canvas.translate(rowHeaderWidth, 0);
            drawColumnHeader(canvas);
            canvas.translate(-rowHeaderWidth, 0);

            canvas.translate(0, columnHeaderHeight);
            drawRowHeader(canvas);
            canvas.translate(0, -columnHeaderHeight);

            // Drawn last, in the top-left area left free by both headers, with sizes one pixel
            // smaller than the header width and height.
            drawHeaderCorner(canvas, rowHeaderWidth, columnHeaderHeight);

            // quickfix for spinner
            if (sheetGridControl.spinnerCanBeCancelled)
            {
                sheetGridControl.parentActivity.stopShowingProgressDialog();
                sheetGridControl.spinnerCanBeCancelled = false;
            }

            // quickfix first load
            if (firstStart)
            {
                sheetGridControl.parentActivity.stopShowingProgressDialog();
                firstStart = false;
            }

            doRenderEndEvent();
        }
    }

    private void drawSheetGrid(Canvas canvas)
    {
        sheetGridControl.getCellGridControl().getCellGridView().drawCellGrid(canvas);
    }

    private void drawHeaderCorner(Canvas canvas, int rowHeaderWidth, int columnHeaderHeight)
    {
        sheetGridControl.getRowHeaderControl().getHeaderView().drawHeadersCorner(canvas, rowHeaderWidth - 1, columnHeaderHeight - 1);
    }

    private void drawRowHeader(Canvas canvas)
    {
        // draw row header
        sheetGridControl.getRowHeaderControl().getHeaderView().drawHeader(canvas);
    }

    private void drawColumnHeader(Canvas canvas)
    {
        sheetGridControl.getColumnHeaderControl().getHeaderView().drawHeader(canvas);
    }


    public void addRenderListener(RenderListener renderListener)
    {
        if (renderListeners == null)
            renderListeners = new LinkedList<RenderListener>();
        renderListeners.add(renderListener);
    }

    public void removeRenderListener(RenderListener renderListener)
    {
        if (renderListeners == null)
            return;
        renderListeners.remove(renderListener);
        // Dropping the empty list lets the render events skip iteration entirely.
        if (renderListeners.size() == 0)
            renderListeners = null;
    }

    private void doRenderStartEvent()
    {
        if (renderListeners != null)
        {
            // Listeners are called in the order they were added.
            for (RenderListener renderListener : renderListeners)
            {
                renderListener.onRenderStart();
            }
        }
    }

    private void doRenderEndEvent()
    {
        if (renderListeners != null)
        {
            for (RenderListener renderListener : renderListeners)
            {
                renderListener.onRenderEnd();
            }
        }
    }

    public float getMaximumZoom()
    {
        // Returning 1 before initialization keeps the zoom manager from being queried while the
        // grid is not ready.
        return sheetGridControl.isSheetGridNotInited() ? 1 : zoomLevelManager.getMaximumZoom();
    }

    public float getMinimumZoom()
    {
        return sheetGridControl.isSheetGridNotInited() ? 1 : zoomLevelManager.getMinimumZoom();
    }

    public float getZoom()
    {
        return sheetGridControl.isSheetGridNotInited() ? 1 : zoomLevelManager.getZoomScale();
    }

    /**
     * Unlike setFreeZoom, this applies the zoom without updating the plus and minus controls,
     * resetting the scroll or invalidating.
     */
    public void setPreviewZoom(float previewZoom)
    {
        zoomLevelManager.setFreeZoom(previewZoom);
        zoomLevelManager.zoom();
    }

    public void setZoomLevelManager(SheetZoomLevelsManager zoomLevelsManager)
    {
        this.zoomLevelManager = zoomLevelsManager;
    }

    // applies the zoom, then re-initializes scrolling and redraws
    public void setFreeZoom(float zoom)
    {
        zoomLevelManager.setFreeZoom(zoom);
        // The plus and minus controls are adjusted for the zoom level nearest the requested value,
        // not for the raw value.
        sheetGridControl.getZoomControls().hideUnUsablePlusMinus(zoomLevelManager.nearestZoom(zoom));

        requestFocus();
        zoomLevelManager.zoom();
        sheetGridControl.initScroll();
        invalidate();
        
        // The next onDraw sees this flag, dismisses the progress dialog and clears it.
        sheetGridControl.spinnerCanBeCancelled = true;
       
        Log.debug("!!! Zooming !!!");
    }
}
