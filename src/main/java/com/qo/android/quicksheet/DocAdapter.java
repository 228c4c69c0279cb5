/*
 * Adapts a spreadsheet workbook for on-screen display: it opens the workbook through a factory,
 * tracks the active sheet and the selected cell, and turns row heights and column widths into
 * pixel offsets for drawing and hit testing. Opening sets the format flag, creates the workbook
 * with this adapter registered as its loading listener, initializes it, and may install a
 * recalculation strategy. addCellsToFitScreen sizes the grid, and calculateRowColPositions fills
 * zoomed offset arrays plus unzoomed base copies, which onZoom rescales. Cell objects are cached
 * per coordinate until the layout or the zoom changes. Loading events from the workbook are
 * forwarded to redraw listeners, and merged-cell queries are translated between 0-based and
 * 1-based indexes.
 */
package com.qo.android.quicksheet;

import com.qo.android.quickcommon.zoom.ZoomLevelsManager;
import com.qo.android.quicksheet.recalc.AllCellsRecalculationStrategy;
import com.qo.android.quicksheet.recalc.CellsRecalculationStrategy;
import com.qo.android.quicksheet.recalc.DependentCellsRecalculationStrategy;
import com.qo.android.utils.FeatureHelper;
import com.qo.android.utils.FontHelper;
import com.qo.logger.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.poi.common.RSProgress;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ssf.ICellStyle;
import org.apache.poi.ssf.IColor;
import org.apache.poi.ssf.IPalette;
import org.apache.poi.ssf.IPicture;
import org.apache.poi.ssf.IRow;
import org.apache.poi.ssf.ISheet;
import org.apache.poi.ssf.IWorkbook;
import org.apache.poi.xssf.usermodel.XPOISheet;
import org.apache.poi.xssf.usermodel.XSSFDocument;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;

public class DocAdapter implements XSSFDocument.DocumentLoadingEventsListener
{
    /**
     * Same value getRowColor returns when a row has no fill to report.
     */
    public static final int DEFAULT_CELL_COLOR = -1;
    private int availableWidth = 0;
    private int availableHeight = 0;
    private ISheet activeSheet = null;
    /**
     * -1 means not yet computed; the total-count getters cache into these. Once layout exists they
     * are also the last valid index into the position arrays, which hold maxRows + 1 and
     * maxColumns + 1 entries.
     */
    private int        maxRows          = -1;
    private int        maxColumns       = -1;
    /**
     * Cumulative start offsets in pixels at the current zoom: entry k is the top or left edge of
     * row or column k, and the extra last entry is the far edge of the last one.
     */
    private int[]      columnPositions  = null;
    private int[]      rowPositions     = null;
    /**
     * The same offsets divided by the zoom scale in effect when they were computed;
     * updateRowColPositionsOnZoom multiplies them by the new scale instead of re-measuring cells.
     */
    private int[]      columnPositionsBase  = null;
    private int[]      rowPositionsBase     = null;
    private int firstVisibleCellRow = 0;
    private int firstVisibleCellColumn = 0;
    private int selectedRow = 0;
    private int selectedColumn = 0;
    /**
     * -1 until a sheet index has been set.
     */
    private volatile int selectedSheet = -1;
    private int scrollX = 0;
    private int scrollY = 0;
    protected ZoomLevelsManager zoomManager;

    private volatile boolean completelyInited = false;
    protected IWorkbook mWorkbook       = null;
    protected boolean   is2007Format;
    /**
     * Column count found by scanning an HSSF sheet's rows; -1 forces a rescan, which
     * addCellsToFitScreen requests.
     */
    private int totalColumnCount = -1;

    /**
     * Becomes true once the rows received during loading are taller than the available height, so
     * onRowAdded sends the full-screen notification only once per open; each openFileStream resets
     * it.
     */
    private boolean haveLoadedEnoughtRows = false;

    /**
     * Rebuilt for each newly adopted active sheet by prepareMergedCells; merged-cell queries need
     * an active sheet to have been set first.
     */
    private MergedCellsHolder mergedCellsHolder;
    
    /**
     * onOpenDocument fires at the start of each openFileStream; onOpenNotSupportedContent fires
     * when the active sheet turns out to be a chart sheet.
     */
    public interface DocumentListener
    {
        void onOpenDocument();
        
        void onOpenNotSupportedContent();
    };
    private DocumentListener documentListener;

    /**
     * getCell works with a null manager by using scale 1, but the layout and resize methods call
     * the manager directly.
     */
    public DocAdapter(ZoomLevelsManager zoomManager)
    {
        this.zoomManager = zoomManager;
    }

    /**
     * Cells built by getCell, keyed by coordinate; each keeps the zoom scale it was built with, so
     * addCellsToFitScreen and onZoom clear the map to avoid reusing cells at an old scale.
     */
    private HashMap<CellCoordinate, QSCell2003> cellsMap = new HashMap<CellCoordinate, QSCell2003>();
    /**
     * -1 until getDefaultFontHeight computes it.
     */
    private int defaultFontHeight = -1;

    /**
     * Delegates to the four-argument overload without a real document path.
     */
    public void openFileStream(InputStream file, RSProgress progress, WorkbookFactory factory) throws Exception, OutOfMemoryError
    {
        openFileStream(file, progress, factory, ""); 
    }
    
    public void openFileStream(InputStream file, RSProgress progress, WorkbookFactory factory, String docPath) throws Exception, OutOfMemoryError
    {
        // The listener hears about the open before any loading work begins.
        doOpenDocumentEvent();
        // The factory type alone selects the format, which decides whether getCell builds
        // QSCell2007 or QSCell2003 objects and what is2003Format reports.
        if (factory instanceof Workbook2007Factory)
        {
            is2007Format = true;
        }
        else
        {
            is2007Format = false;
        }
        // Reset so onRowAdded can signal a filled screen again for this document.
        haveLoadedEnoughtRows = false;
        // Passing this adapter as the loading listener lets the workbook call onRowAdded and the
        // completion callbacks while it is created and initialized.
        mWorkbook = factory.createWorkbook(file, progress, this);
        // The path is recorded and the workbook initialized only when the factory produced one.
        if(mWorkbook != null)
        {
            mWorkbook.setDocumentPath(docPath);
            mWorkbook.initWorkbook(progress);     
        }
        if(FeatureHelper.hasExcelEditingFunctionality())
        {
            enableRecalculation();
        }    
    }
    
    /**
     * Follows the same sequence as the stream overload, but records the file's absolute path as
     * the document path.
     */
    public void openFileStream(File file, RSProgress progress, WorkbookFactory factory, String docPath) throws Exception, OutOfMemoryError
    {
        doOpenDocumentEvent();
        if (factory instanceof Workbook2007Factory)
        {
            is2007Format = true;
        }
        else
        {
            is2007Format = false;
        }
        haveLoadedEnoughtRows = false;
        mWorkbook = factory.createWorkbook(file, progress, this);
        if(mWorkbook != null)
        {
            mWorkbook.setDocumentPath(file.getAbsolutePath());
            mWorkbook.initWorkbook(progress);     
        }
        if(FeatureHelper.hasExcelEditingFunctionality())
        {
            enableRecalculation();
        }    
    }
    
    /**
     * Prefers recalculating only dependent cells; if building the dependency resolver throws, it
     * falls back to recalculating every cell.
     */
    private void enableRecalculation()
    {
        mWorkbook.setCellsRecalculationStrategy(new DependentCellsRecalculationStrategy());
        try
        {
            mWorkbook.createCellDependenciesResolver();
        }
        catch (Exception e)
        {
            mWorkbook.setCellsRecalculationStrategy(new AllCellsRecalculationStrategy());
        }
    }

    /**
     * Adopts the workbook's stored active sheet through setActiveSheetIndex, so merged cells are
     * prepared and chart sheets are handled the same way as on a user switch.
     */
    public void initActiveSheet() throws IOException
    {
        if (mWorkbook != null)
        {
            int sheetIndex = mWorkbook.getActiveSheetIndex();
            setActiveSheetIndex(sheetIndex);
        }
    }

    /**
     * Probes the sheet: if getDefaultRowHeight throws a NullPointerException, the sheet is treated
     * as a chart. Only that exception type is caught; anything else propagates.
     */
    public boolean isChartSheet(int index) throws IOException
    {
        boolean isChart = true;
        ISheet sheet = mWorkbook.getSheetAt(index);
        try
        {
            sheet.getDefaultRowHeight();
            isChart = false;

        }
        catch (NullPointerException e)
        {
        }
        return isChart;
    }

    public IWorkbook getWorkbook()
    {
        return mWorkbook;
    }

    public void setAvailableWidth(int availableWidth)
    {
        this.availableWidth = availableWidth;
    }

    public void setAvailableHeight(int availableHeight)
    {
        this.availableHeight = availableHeight;
    }

    public int getAvailableHeight()
    {
        return availableHeight;
    }

    
    public int getFirstVisibleCellRow() 
    {
        return firstVisibleCellRow;
    }
    
    public void setFirstVisibleCellRow(int row) 
    {
        firstVisibleCellRow = row;
    }

    public void setFirstVisibleCellColumn(int cell)
    {
        firstVisibleCellColumn = cell;
    }
    
    /**
     * Walks down from the first visible row, or from the selected row when the first visible row
     * is 0, until the covered height reaches the available height. Example: rows of 20 px plus a 1
     * px gap, available height 100, start row 0 gives offsets 21, 42, 63, 84, 105, so the result
     * is 5.
     */
    public int getLastVisibleCellRow() 
    {
        int row = getFirstVisibleCellRow();
        if (row == 0)
        {
            row = getSelectedRow();
        }
        int startY = getCellStartY(row);
        int height = 0;
        while (height < getAvailableHeight())
        {
            row = row + 1;
            int y = getCellStartY(row);
            height = y - startY;
            // getCellStartY returns -1 past maxRows or before positions exist, which makes the
            // difference zero or negative.
            if (height <= 0) // stop past the last known row
            {
                break;
            }            
        }
        return row;
    }

    
    /**
     * Converts the height of font 0 from twips to pixels once and keeps it for the adapter's
     * lifetime.
     */
    public int getDefaultFontHeight()
    {                
        if (defaultFontHeight == -1)
        {
            defaultFontHeight = FontHelper.getPixelsFromTwips(getWorkbook().getFontAt((short)0).getFontHeight());
        }
        return defaultFontHeight;        
    }
    
    public int getSelectedRow()
    {
        return selectedRow;
    }

    /**
     * Also pushes the row to the sheet's active cell, so an active sheet must be set.
     */
    public void setSelectedRow(int row)
    {
        selectedRow = row;
        activeSheet.setActiveCellRow(selectedRow);
    }

    public int getSelectedColumn()
    {
        return selectedColumn;
    }

    /**
     * The sheet stores the column as a short.
     */
    public void setSelectedColumn(int col)
    {
        selectedColumn = col;
        
        activeSheet.setActiveCellCol((short)selectedColumn);
    }
    
    /**
     * HSSF: the last row index plus one gives a count, widened to cover pictures. A result of
     * exactly 1 falls back to the physical row count, so a sheet with nothing in it yields 0. The
     * XPOI value is used as returned, without the +1, and is then widened for pictures.
     */
    public int getTotalRowCount()
    {
        if (maxRows != -1)
        {
            return maxRows;
        }

        if (activeSheet instanceof HSSFSheet)
        {
            int totalRowNum = activeSheet.getLastRowNum();
            totalRowNum++;
            totalRowNum = calculateTotalRowsCountWithPictures(totalRowNum);
            if (totalRowNum == 1)
            {
                totalRowNum = activeSheet.getPhysicalNumberOfRows();
            }
            maxRows = totalRowNum;
        }
        else
        {            
            int totalRowNum = ((XPOISheet) activeSheet).getLastRowNum();
            totalRowNum = calculateTotalRowsCountWithPictures(totalRowNum);
            maxRows = totalRowNum;
        }
        return maxRows;
    }

    /**
     * HSSF: scans each row from the first row up to the last row index, inclusive, after that
     * index has been widened to reach the lowest picture. It keeps the widest row's
     * getLastCellNum, with each row widened for pictures. If that upper bound is 0, the physical
     * row count is used as the bound instead. XPOI sheets report their last column directly. Both
     * paths cache the result in maxColumns.
     */
    public int getTotalColumnCount()
    {
        if (maxColumns != -1)
        {
            return maxColumns;
        }

        if (activeSheet instanceof HSSFSheet)
        {                
            if (totalColumnCount == -1)
            {
                int maxCellNum = 0;
                int totalRowCount = activeSheet.getLastRowNum();
                totalRowCount = calculateTotalRowsCountWithPictures(totalRowCount);
                if (totalRowCount == 0)
                {
                    totalRowCount = activeSheet.getPhysicalNumberOfRows();                    
                }
                int totalCellNum = 0;
                int firstRow = activeSheet.getFirstRowNum();
                for (int rowNum = firstRow; rowNum <= totalRowCount; rowNum++)
                {
                    IRow row = activeSheet.getRow(rowNum);
                    if (row != null)
                    {
                        totalCellNum = row.getLastCellNum();
                        totalCellNum = calculateTotalColumnsCountWithPictures(totalCellNum);
                        if (totalCellNum > maxCellNum)
                        {
                            maxCellNum = totalCellNum;
                        }
                    }
                }
                totalColumnCount = maxCellNum;
            }
        }
        else
        {
            totalColumnCount = ((XPOISheet) activeSheet).getLastColumnNum();
        }
        maxColumns = totalColumnCount;
        return maxColumns;
    }

    /**
     * A cached cell is returned as it is, even though the zoom scale is read on every call.
     */
    public QSCell2003 getCell(CellCoordinate cellCoordinate)
    {
        float zoomScale = 1;
        if (zoomManager != null)
        {
            zoomScale = zoomManager.getZoomScale();
        }
        else
        {
            Log.log("ZoomManager is null! Can't get zoom scale value for cell, set to 1.0f");
        }

        QSCell2003 result;
        if (cellsMap.containsKey(cellCoordinate))
        {
            result = cellsMap.get(cellCoordinate);
        }
        else
        {
            int row = cellCoordinate.getRow();
            int column = cellCoordinate.getCol();
            // A new cell also gets the bottom border of the cell above as its top border and the
            // right border of the cell to its left as its left border, so shared edges draw from
            // either side. The neighbours are built fresh and are not cached. In the 2007 path the
            // left neighbour is also held in cellAbove.
            if (is2007Format)
            {
                result = new QSCell2007(row, column, zoomScale, activeSheet, mWorkbook);
                if (row > 0)
                {
                    QSCell2007 cellAbove = new QSCell2007(row - 1, column, zoomScale, activeSheet, mWorkbook);
                    
                    // 2007 cells copy a neighbour's border only when its colour or style is
                    // non-zero; 2003 cells always copy it.
                    if((cellAbove.getBorderColors().bottomBorderColor != 0) || (cellAbove.getBorderStyles().bottomBorderStyle != 0))
                    result.setAdjacentCellBorderTop(cellAbove.getBorderColors().bottomBorderColor, 
                            cellAbove.getBorderStyles().bottomBorderStyle);
                }
                if (column > 0)
                {
                    QSCell2007 cellAbove = new QSCell2007(row, column - 1, zoomScale, activeSheet, mWorkbook);
                    
                    if((cellAbove.getBorderColors().rightBorderColor != 0) || (cellAbove.getBorderStyles().rightBorderStyle != 0))
                    result.setAdjacentCellBorderLeft(cellAbove.getBorderColors().rightBorderColor, cellAbove.getBorderStyles().rightBorderStyle);
                }
            }
            else
            {
                result = new QSCell2003(row, column, zoomScale, activeSheet, mWorkbook);
                if (row > 0)
                {
                    QSCell2003 cellAbove = new QSCell2003(row - 1, column, zoomScale, activeSheet, mWorkbook);
                    result.setAdjacentCellBorderTop(cellAbove.getBorderColors().bottomBorderColor, cellAbove.getBorderStyles().bottomBorderStyle);
                }
                if (column > 0)
                {
                    QSCell2003 cellAbove = new QSCell2003(row, column - 1, zoomScale, activeSheet, mWorkbook);
                    result.setAdjacentCellBorderLeft(cellAbove.getBorderColors().rightBorderColor, cellAbove.getBorderStyles().rightBorderStyle);
                }
            }

            cellsMap.put(cellCoordinate, result);
        }
        return result;
    }
    
    /**
     * Wraps the indexes in a CellCoordinate so both overloads share one cache.
     */
    public QSCell2003 getCell(int row, int column)
    {
        CellCoordinate cellCoordinate = new CellCoordinate(row, column);
        return getCell(cellCoordinate);
    }

    public List<IPicture> getPictures()
    {
        return activeSheet.getPictures();
    }

    /**
     * Returns the height at zoom level 0: the level is switched to 0 only to read that scale and
     * is then restored. A row that does not exist uses the sheet's default height.
     */
    public int getCellHeight(int row)
    {
        int savedZoomLevel =  zoomManager.getCurrentZoomLevel();
        zoomManager.setCurrentZoomLevel(0);
        IRow cellRow = activeSheet.getRow(row);
        short cellHeight = activeSheet.getDefaultRowHeight();
        if (cellRow != null)
        {
            cellHeight = cellRow.getHeight();
        }
        int cellH = (int) (FontHelper.getPixelsFromTwips(cellHeight) * zoomManager.getZoomScale());
        zoomManager.setCurrentZoomLevel(savedZoomLevel);
        return cellH;
    }

    /**
     * Returns -1 for columns beyond maxColumns or before positions have been computed.
     */
    public int getCellStartX(int column)
    {
        if (column > maxColumns)
        {
            return -1;
        }
        int result = -1;
        if (columnPositions != null)
        {
            result = columnPositions[column];
        }
        return result;
    }

    /**
     * Returns -1 for rows beyond maxRows or before positions have been computed.
     */
    public int getCellStartY(int row)
    {
        if (row > maxRows)
        {
            return -1;
        }
        int result = -1;
        if (rowPositions != null)
        {
            result = rowPositions[row];
        }
        return result;
    }

    /**
     * Bisects columnPositions over 0..maxColumns for the column whose start is at or before x.
     * Example: positions [0,21,42,63,84], x = 30: middle 2 has 42 > 30, so right becomes 2 and
     * middle 1; 21 <= 30, so left becomes 1 and middle stays 1; the loop ends and returns 1.
     */
    public int getColumnByX(int mX)
    {
        int left = 0;
        int right = maxColumns;
        int middle = (right - left) / 2;
        int startX;
        do
        {
            boolean result = false;
            if (columnPositions != null)
            {
                startX = columnPositions[middle];
                if (startX > mX)
                {
                    result = true;
                }
            }
            if (result)
            {
                right = middle;
                int diff = (right - left) / 2;
                middle = left + diff;
            }
            else
            {
                left = middle;
                int diff = (right - left) / 2;
                middle = middle + diff;
            }
        }
        while ((left != middle) && (right != middle));
        return middle;
    }

    /**
     * Same bisection over rowPositions, for the row whose top is at or before y.
     */
    public int getRowByY(int mY)
    {
        int up = 0;
        int down = maxRows;
        int middle = (down - up) / 2;
        int startY;
        do
        {
            boolean result = false;
            if (rowPositions != null)
            {
                startY = rowPositions[middle];
                if (startY > mY)
                {
                    result = true;
                }
            }
            if (result)
            {
                down = middle;
                int diff = (down - up) / 2;
                middle = up + diff;
            }
            else
            {
                up = middle;
                int diff = (down - up) / 2;
                middle = middle + diff;
            }
        }
        while ((up != middle) && (down != middle));
        return middle;
    }

    /**
     * Rebuilds the layout for the current available area and zoom, and must run after the active
     * sheet and the available size are set.
     */
    public void addCellsToFitScreen()
    {
        cellsMap.clear();
        int savedZoomLevel = zoomManager.getCurrentZoomLevel();
        // Counting is done at zoom level 0, so the number of rows and columns does not depend on
        // the zoom.
        zoomManager.setCurrentZoomLevel(0);
        int addX = 0;
        maxColumns = 0;
        int column = 0;
        // Adds widths plus a 1 px gap until the screen is covered. Example: width 100 with 30 px
        // columns gives 31, 62, 93, 124, so four columns.
        while (addX < availableWidth)
        {
            addX += getCell(0, column).getWidth() + 1;
            column++;
            maxColumns += 1;
        }
        
        int addY = 0;
        maxRows = 0;
        int row = 0;
        while (addY < availableHeight)
        {
            addY += getCell(row, 0).getHeight() + 1;
            row++;
            maxRows += 1;
        }
        
        // The screen-fill counts are kept so the sheet's real extent can be compared with them.
        int savedMaxRows = maxRows;
        int savedMaxCols = maxColumns;
        // Resetting the caches makes the total-count getters rescan the sheet instead of returning
        // the counts just computed.
        maxRows = -1;
        maxColumns = -1;
        totalColumnCount = -1;
        getTotalColumnCount();
        getTotalRowCount();
        // The grid both fills the screen and covers every row, column and picture of the sheet.
        maxColumns = Math.max(maxColumns, savedMaxCols);
        maxRows = Math.max(maxRows, savedMaxRows);
        
        if (rowPositions != null && maxRows != rowPositions.length - 1)
        {
            rowPositions = null;
        }
        if (columnPositions != null && maxColumns != columnPositions.length - 1)
        {
            columnPositions = null;
        }
        
        zoomManager.setCurrentZoomLevel(savedZoomLevel);
        rowPositions = null;
        columnPositions = null;
        // Recalculate positions
        calculateRowColPositions();
        zoomManager.setCurrentZoomLevel(savedZoomLevel);
        // Clear cached cell objects
        cellsMap.clear();

        // need to recalculate rows and columns
        rowPositions = null;
        columnPositions = null;
        calculateRowColPositions();
    }
    
    /**
     * Fills only the arrays that are null, each entry being the sum of the earlier rows' or
     * columns' sizes plus 1 px each. Example: 20 px rows give [0, 21, 42]; at zoom scale 2, an
     * offset of 42 is stored in the base array as 21. Requires maxRows and maxColumns to be 0 or
     * more.
     */
    void calculateRowColPositions() 
    {
        if (rowPositions == null)
        {
            rowPositions = new int[maxRows + 1];
            rowPositionsBase = new int[maxRows + 1];
            int startY = 0;
            for (int rowTmp = 0; rowTmp <= maxRows; rowTmp++)
            {
                rowPositions[rowTmp] = startY;
                rowPositionsBase[rowTmp] = (int) (startY / zoomManager.getZoomScale());
                startY += getCell(rowTmp, 0).getHeight() + 1;
            }
        }
        if (columnPositions == null)
        {
            columnPositions = new int[maxColumns + 1];
            columnPositionsBase = new int[maxColumns + 1];
            int startX = 0;
            for (int colTmp = 0; colTmp <= maxColumns; colTmp++)
            {
                columnPositions[colTmp] = startX;
                columnPositionsBase[colTmp] = (int) (startX / zoomManager.getZoomScale());
                startX += getCell(0, colTmp).getWidth() + 1;
            }
        }
    }

    // ARGB compositing
    private int argb(int alpha, int red, int green, int blue)
    {

        // Each channel is expected in 0..255; argb(255, 16, 32, 48) gives 0xFF102030.
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Index 64 is treated as no colour and returns the default; otherwise the index is looked up
     * in the workbook palette, and a missing entry also keeps the default.
     */
    private int getColorFromShort(short colorIndexAcive, int defColor)
    {
        int retColor = defColor;
        if (colorIndexAcive != 64)
        {
            IPalette palette = mWorkbook.getCustomPalette();
            IColor color = palette.getColor(colorIndexAcive);
            if (color != null)
            {
                short[] colorS = color.getTriplet(); // r g b as 0..255
                // Triplet values are shorts, so they are masked to 0..255 before being packed.
                retColor = argb(255, colorS[0] & 0xff, colorS[1] & 0xff, colorS[2] & 0xff);
            }
        }
        return retColor;
    }

    /**
     * Returns -1 for rows with no fill. HSSF rows resolve palette indexes; other rows read the
     * style's foreground RGB triplet directly.
     */
    @SuppressWarnings("deprecation")
    public int getRowColor(int row)
    {
        IRow rowCell = activeSheet.getRow(row);
        int retColor = -1;
        if (rowCell instanceof HSSFRow)
        {

            short colorIndexAcive = 64;
            if (rowCell != null)
            {
                short colorIndexFore;
                short colorIndexBack;
                // Unformatted rows carry no row style worth reading.
                if (!rowCell.isFormatted())
                    return retColor;
                try
                {
                    colorIndexFore = rowCell.getRowStyle().getFillForegroundColor();
                    colorIndexBack = rowCell.getRowStyle().getFillBackgroundColor();
                }
                catch (IndexOutOfBoundsException e)
                {
                    colorIndexFore = 64;
                    colorIndexBack = 64;
                }
                // A background index of 8 defers to a set foreground index; otherwise a set
                // background wins over the foreground.
                if (colorIndexBack == 8 && colorIndexFore != 64)
                    colorIndexBack = colorIndexFore;

                if (colorIndexBack != 64)
                {
                    colorIndexAcive = colorIndexBack;
                }
                else
                {
                    colorIndexAcive = colorIndexFore;
                }
            }

            retColor = getColorFromShort(colorIndexAcive, retColor);
        }
        else
        {
            if (rowCell != null)
            {
                ICellStyle rowStyle = rowCell.getRowStyle();
                if (rowStyle != null)
                {
                    short[] rgb = rowStyle.getFillForegroundColorTriplet();
                    retColor = argb(255, rgb[0], rgb[1], rgb[2]);
                }
            }
        }
        return retColor;
    }

    /**
     * Converts twips to pixels with no zoom applied.
     */
    public int getDefaultRowHeight()
    {
        short defaultHeight = activeSheet.getDefaultRowHeight();
        return FontHelper.getPixelsFromTwips(defaultHeight);
    }

    /**
     * The width is in characters; multiplying by 256 gives units of 1/256 of a character before
     * converting to pixels.
     */
    public int getDefaultColumnWidth()
    {
        int defaultWidth = activeSheet.getDefaultColumnWidth();
        return FontHelper.getPixelsFromCharacterWidth256(defaultWidth * 256);
    }

    /**
     * The height is in current-zoom pixels and is stored in the row as unzoomed twips, creating
     * the row if needed. Later offsets shift by the difference, and base offsets by the difference
     * divided by the scale. Example: at scale 2, going from 42 to 62 adds 20 to zoomed offsets and
     * 10 to base offsets. Requires positions to exist with row below maxRows.
     */
    public void resizeRow(int row, int height)
    {
        int currentHeight = getCellStartY(row + 1) - getCellStartY(row);
        if (currentHeight == height)
        {
            return;
        }
        IRow cellRow = activeSheet.getRow(row);
        if (cellRow == null)
        {
            cellRow = activeSheet.createRow(row);
        }
        cellRow.setHeight((short) FontHelper.getTwipsFromPixels((int) (height / zoomManager.getZoomScale())));
        int addY = height - currentHeight;
        int addYBase = (int) (addY / zoomManager.getZoomScale());
        for (int rowNew = row + 1; rowNew <= maxRows; rowNew++)
        {
            rowPositions[rowNew] += addY;
            rowPositionsBase[rowNew] += addYBase;
        }
    }

    /**
     * Same as resizeRow for columns: the width is stored in units of 1/256 of a character, and the
     * later column offsets are shifted.
     */
    public void resizeColumn(int col, int width)
    {
        int currentWidth = getCellStartX(col + 1) - getCellStartX(col);
        if (currentWidth == width)
        {
            return;
        }
        activeSheet.setColumnWidth(col, FontHelper.getCharacterWidth256FromPixels((int) (width / zoomManager.getZoomScale())));
        int addX = width - currentWidth;
        int addXBase = (int) (addX / zoomManager.getZoomScale());
        for (int colNew = col + 1; colNew <= maxColumns; colNew++)
        {
            columnPositions[colNew] += addX;
            columnPositionsBase[colNew] += addXBase;
        }
    }

    /**
     * Returns this adapter's record of the index, which setActiveSheetIndex and setActiveSheet
     * update.
     */
    public int getActiveSheetIndex()
    {
        return selectedSheet;
    }

    public ISheet getActiveSheet() throws IOException
    {
        if (getWorkbook() instanceof HSSFWorkbook || FeatureHelper.hasExcelEditingFunctionality())
        {
            return getWorkbook().getSheetAt(getWorkbook().getActiveSheetIndex());
        }
        else
        {
            return activeSheet;
        }

    }

    /**
     * Dropping the old sheet reference before requesting collection lets that sheet be reclaimed
     * before the next one loads. Row and column counts, positions and the cell cache are left
     * untouched; addCellsToFitScreen rebuilds them.
     */
    public void setActiveSheetIndex(int selectedSheet) throws IOException, OutOfMemoryError
    {
        activeSheet = null;
        System.gc();
        // The workbook is switched first, so getSheetAt and the workbook's active index agree.
        mWorkbook.setActiveSheet(selectedSheet);
        this.selectedSheet = selectedSheet;
        activeSheet = mWorkbook.getSheetAt(selectedSheet);
        prepareMergedCells();
        // A chart sheet is swapped for an empty sheet and the listener is told the content is not
        // supported.
        if (activeSheet.isChartSheet())
        {
            setActiveSheetEmpty();
            if (documentListener != null)
            {
                documentListener.onOpenNotSupportedContent();
            }
        }
    }
    
    public void prepareMergedCells() 
    {
        mergedCellsHolder = new MergedCellsHolder(activeSheet);
    }    

    /**
     * XSSF documents get a new empty XPOI sheet; other workbooks create an empty sheet at the
     * selected index and flag it as a chart, so isChartSheet stays true.
     */
    public void setActiveSheetEmpty()
    {
        if (mWorkbook instanceof XSSFDocument)
        {
            activeSheet = XPOISheet.createEmptySheet(((XSSFDocument) mWorkbook).getBlockHelper());
        }
        else
        {
            activeSheet = mWorkbook.createEmptySheet(selectedSheet);
            activeSheet.setChartSheet(true);
        }

    }

    /**
     * Returns 0 unless editing is available.
     */
    public int getActiveCellCol()
    {
        if (FeatureHelper.hasExcelEditingFunctionality())
        {
            return activeSheet.getActiveCellCol();
        }
        return 0;
    }

    /**
     * Returns 0 unless editing is available.
     */
    public int getActiveCellRow()
    {
        if (FeatureHelper.hasExcelEditingFunctionality())
        {
            return activeSheet.getActiveCellRow();
        }
        return 0;
    }

    public void setScrollY(int scrollY)
    {
        this.scrollY = scrollY;
    }

    public int getScrollY()
    {
        return scrollY;
    }

    public void setScrollX(int scrollX)
    {
        this.scrollX = scrollX;
    }

    public int getScrollX()
    {
        return scrollX;
    }

    public void setCompletelyInited(boolean completelyInited)
    {
        this.completelyInited = completelyInited;
    }

    public boolean isCompletelyInited()
    {
        return completelyInited;
    }

    public ZoomLevelsManager getZoomLevelsManager()
    {
        return zoomManager;
    }

    /**
     * Offsets are rescaled first, then the cache is dropped so later getCell calls build cells at
     * the new scale.
     */
    public void onZoom()
    {
        updateRowColPositionsOnZoom();
        cellsMap.clear();
    }

    /**
     * Scales each base offset by the current zoom and truncates. Example: base 21 at scale 1.5
     * gives 31. Columns are rescaled only when row offsets exist.
     */
    public void updateRowColPositionsOnZoom()
    {
        if (rowPositions != null)
        {
            for (int rowTmp = 0; rowTmp <= maxRows; rowTmp++)
            {
                rowPositions[rowTmp] = (int) (rowPositionsBase[rowTmp] * zoomManager.getZoomScale());
            }
            if (columnPositions != null)
            {
                for (int colTmp = 0; colTmp <= maxColumns; colTmp++)
                {
                    columnPositions[colTmp] = (int) (columnPositionsBase[colTmp] * zoomManager.getZoomScale());
                }
            }
        }
    }
    
    /**
     * Requires an active sheet so the holder exists.
     */
    public boolean hasMergedCells() 
    {
        return mergedCellsHolder.hasMergedCells();
    }
    
    /**
     * The holder uses 1-based indexes, so each query adds 1 to the adapter's 0-based row and
     * column.
     */
    @Deprecated
    public boolean isMergeCell(int row, int col)
    {        
        return mergedCellsHolder.isMergedCell(row + 1, col + 1);
    }
    
    public boolean isMergeCell(CellCoordinate cellCoordinate)
    {        
        return mergedCellsHolder.isMergedCell(cellCoordinate.getRow() + 1, cellCoordinate.getCol() + 1);
    }

    @Deprecated
    public boolean isMainMergedCell(int row, int col)
    {        
        return mergedCellsHolder.isMainMergedCell(row + 1, col + 1);
    }
    
    public boolean isMainMergedCell(CellCoordinate cellCoordinate)
    {
        return mergedCellsHolder.isMainMergedCell(cellCoordinate.getRow() + 1, cellCoordinate.getCol() + 1);
    }

	public int getHorizontalCellsCountForMainMergedCell(int row, int col)
	{
        return mergedCellsHolder.getMergedCellsHorizontalCount(row + 1, col + 1);
    }

	public int getVerticalCellsCountForMainMergedCell(int row, int col)
	{
        return mergedCellsHolder.getMergedCellsVerticalCount(row + 1, col + 1);
    }

	/**
	 * The holder's 1-based answer is converted back to 0-based: a main cell it reports at row 4 is
	 * returned as row 3.
	 */
	public int getMainMergedCellRowIndex(int row, int col)
	{
        return mergedCellsHolder.getMainMergedCellRowIndexInCellsRegion(row + 1, col + 1) - 1;
    }

	public int getMainMergedCellColumnIndex(int row, int col)
	{
        return mergedCellsHolder.getMainMergedCellColumnIndexInCellsRegion(row + 1, col + 1) - 1;
    } 

	/**
	 * Takes the main cell of a region and returns its last row, 0-based.
	 */
	public int getEndMergedCellRowIndex(int mainMergedCellRow, int mainMergedCellColumn)
	{
        return mergedCellsHolder.getEndMergedCellRowIndexInCellsRegion(mainMergedCellRow + 1, mainMergedCellColumn + 1) - 1;
    }

	/**
	 * Takes the main cell of a region and returns its last column, 0-based.
	 */
	public int getEndMergedCellColumnIndex(int mainMergedCellRow, int mainMergedCellColumn)
	{
        return mergedCellsHolder.getEndMergedCellColumnIndexInCellsRegion(mainMergedCellRow + 1, mainMergedCellColumn + 1) - 1;
    }
	
	public void setDocumentListener(DocumentListener documentListener)
	{
	    this.documentListener = documentListener;
	}
	
	/**
	 * Does nothing when no listener is set.
	 */
	private void doOpenDocumentEvent()
	{
	    if (documentListener != null)
	    {
	        documentListener.onOpenDocument();
	    }
	}
	
	public boolean is2003Format()
	{
	    return !is2007Format;
	}
	
	/**
	 * Evaluates every formula cell with the evaluator matching the workbook type; other workbook
	 * types are left as they are.
	 */
	public void processWorkbookRecalculation() throws IOException 
	{
	    if (getWorkbook() instanceof HSSFWorkbook)
        {
            HSSFFormulaEvaluator.evaluateAllFormulaCells((HSSFWorkbook) getWorkbook());
        } else if (getWorkbook() instanceof XSSFDocument)
        {
            XSSFFormulaEvaluator.evaluateAllFormulaCells((XSSFDocument) getWorkbook());
        }
	}
	
	public void setRecalculationStrategy(CellsRecalculationStrategy newCellsRecalculationStrategy)
	{
	    mWorkbook.setCellsRecalculationStrategy(newCellsRecalculationStrategy);
	}
	
	public CellsRecalculationStrategy getRecalculationStrategy()
	{
	    return mWorkbook.getCellsRecalculationStrategy();
	}
	
	/**
	 * Widens a count to cover each picture: a picture whose col2 is 7 makes the count at least 8.
	 */
	private int calculateTotalColumnsCountWithPictures(int totalCellNum) 
	{
	    List<IPicture> activeSheetPictures = activeSheet.getPictures();
        for (IPicture activeSheetPicture : activeSheetPictures) 
        {
            totalCellNum = Math.max(totalCellNum, activeSheetPicture.getCol2() + 1);
        }
        return totalCellNum;
    }
	
	/**
	 * Widens a count to cover each picture: a picture whose row2 is 9 makes the count at least 10.
	 */
	private int calculateTotalRowsCountWithPictures(int totalRowNum) 
	{
	    List<IPicture> activeSheetPictures = activeSheet.getPictures();
        for (IPicture activeSheetPicture : activeSheetPictures) 
        {
            totalRowNum = Math.max(totalRowNum, activeSheetPicture.getRow2() + 1);
        }
        return totalRowNum;
    }
	
	/**
	 * Row 0 triggers the first-row callback. Later rows are checked until the loaded rows are
	 * taller than the screen; the full-screen redraw is then sent once.
	 */
	@Override
	public void onRowAdded(int rowNum) 
	{
	    if (rowNum == 0)
	    {
	        notifyFirstRowReceived();
	    }
	    else if (!haveLoadedEnoughtRows)
	    {
	        if (calcTotalLoadedRowsHeight(rowNum))
	        {
	            notifyNewRowRedrawListeners(true);
	            haveLoadedEnoughtRows = true;
	        }  
	    }
	}
	
	/**
	 * Created on the first addRedrawListener call; the notify methods iterate it directly, so a
	 * listener must be registered before loading events arrive.
	 */
	private LinkedList<IScreenRedrawListener> redrawListeners;
	
	public void addRedrawListener(IScreenRedrawListener redrawListener) 
	{
        if (redrawListeners == null)
        {
            redrawListeners = new LinkedList<IScreenRedrawListener>();
        }
        redrawListeners.add(redrawListener);
    }
	
	public void notifyFirstRowReceived() 
	{
        for (IScreenRedrawListener redrawListener : redrawListeners)
        {
            redrawListener.onFirstRow();
        }
    }
	
	private void notifyNewRowRedrawListeners(boolean fillWholeScreen)
	{
	    for (IScreenRedrawListener redrawListener : redrawListeners)
        {
            redrawListener.onNewRowScreenUpdate(fillWholeScreen);
        }
	}
	
	private void notifyActiveSheetLoadingListeners() 
	{
	    for (IScreenRedrawListener redrawListener : redrawListeners)
        {
            redrawListener.onActiveSheetFullyLoaded();
        }
    }
	
	private void notifyNotActiveSheetsLoadingCompeletRedraw()
	{
	    for (IScreenRedrawListener redrawListener : redrawListeners)
        {
            redrawListener.onNotActiveSheetFullyLoaded();
        }
	}

    /**
     * Adopts the given sheet, takes the index from the workbook and rebuilds merged-cell data,
     * with no chart-sheet check.
     */
    public void setActiveSheet(ISheet actSheet)
    {
        activeSheet = actSheet;
        selectedSheet = mWorkbook.getActiveSheetIndex();
        prepareMergedCells();
    }
    
    /**
     * Acts only when editing is unavailable: a chart sheet is replaced by an empty one and the
     * listener is told, then the redraw listeners learn that the active sheet has fully loaded.
     */
    @Override
    public void onActiveSheetLoadingComplete()
    {
        if (!FeatureHelper.hasExcelEditingFunctionality())
        {
            System.out.println("received message: Active sheet loading completed");
            if (activeSheet.isChartSheet())
            {
                setActiveSheetEmpty();
                if (documentListener != null)
                {
                    documentListener.onOpenNotSupportedContent();
                }
            }
            notifyActiveSheetLoadingListeners();
        }
        
    }
    
    /**
     * Acts only when editing is unavailable, telling the redraw listeners that the remaining
     * sheets have loaded.
     */
    @Override
    public void onNotActiveSheetLoadingComplete()
    {
        if (!FeatureHelper.hasExcelEditingFunctionality())
        {
            System.out.println("received message: all sheets were loaded");
            notifyNotActiveSheetsLoadingCompeletRedraw();
        }
    }
    
    /**
     * Forwarded whatever the editing availability.
     */
    @Override
    public void onDocumentPicturesLoaded()
    {
        System.out.println("received message: all pictures were loaded");
        notifyPicturesLoadedRedrawListeners();
    }
    
    private void notifyPicturesLoadedRedrawListeners()
    {
        for (IScreenRedrawListener redrawListener : redrawListeners)
        {
            redrawListener.onPicturesLoaded();
        }
    }
    
    /**
     * Sums the zoom-level-0 heights plus 1 px for rows before rowNum. True only when the sum
     * exceeds a known, non-zero available height. Example: 20 px rows and a height of 100: rowNum
     * 5 gives 105, true; rowNum 4 gives 84, false.
     */
    public boolean calcTotalLoadedRowsHeight(int rowNum)
    {
        int curRow = 0;
        int totalRowsHeight = 0;
        while (curRow < rowNum)
        {
            int rowHeight = getCellHeight(curRow) + 1;
            totalRowsHeight += rowHeight;         
            curRow++;            
        }
        return (totalRowsHeight > availableHeight) && (availableHeight != 0);
    }
}
