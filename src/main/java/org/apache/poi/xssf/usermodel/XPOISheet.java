/*
 * Represents one worksheet whose rows are kept in the XPOITreeObject cache and addressed through
 * m_objIds by 1-based id. As the reader loads rows, addRowId records each one and, for the active
 * sheet, reports progress to the document. getRow and getRows then fetch rows back from the cache
 * and reattach them to this sheet. The class also keeps sheet-level layout: column widths, default
 * sizes, merged regions, pictures and the active cell. Last-row and last-column queries combine
 * the stored dimension with picture anchors. Methods that touch the row index maps or the picture
 * list synchronise on the sheet.
 */
package org.apache.poi.xssf.usermodel;

import com.qo.android.utils.FeatureHelper;
import com.qo.logger.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.poi.commonxml.model.XPOITreeObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.ssf.ICell;
import org.apache.poi.ssf.IPicture;
import org.apache.poi.ssf.IRow;
import org.apache.poi.ssf.ISheet;
import org.apache.poi.ssf.utils.ConvertionHelper;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.xssf.model.XPOISheetID;

public class XPOISheet extends XPOITreeObject<XPOIRow> implements ISheet {

    /**
     * Fallback width in characters, used when no default width has been set. getColumnWidth
     * multiplies it by 256, giving 2048.
     */
    public static final int DEFAULT_COLUMN_WIDTH = 8;

    /**
     * Region strings as given to addMergeCellRegion. The list stays null until the first region is
     * added, so getMergeCells can return null.
     */
    private List<String> mergedCellRegions;

    /**
     * A value of 0 means unset. getDefaultColumnWidth then falls back to DEFAULT_COLUMN_WIDTH.
     */
    private double defaultColWidth = 0.0;
    private double defaultRowHeight;
    /**
     * Width entries in insertion order with inclusive bounds. Lookups take the first entry that
     * covers a column.
     */
    private List<ColumnRangeWidth> columnRangeWidths;

    private boolean isChartSheet = false;

    private List<IPicture> pictures = new ArrayList<IPicture>();

    /**
     * Holds zero-based row indexes, the id passed to addRowId minus one, in load order. getRows
     * walks this list.
     */
    private List<Integer> rowIds = new ArrayList<Integer>();


    private short activeColumnNumber;
    private int activeRowNumber;
    /**
     * Exact per-column widths. getColumnWidth checks these before any range entry.
     */
    private HashMap<Integer, Integer> colWidths;

    private transient XPOISheetID m_sheetId;

    private XPOIDimension sheetDimension;

    private transient XSSFDocument document;
    /**
     * Counts progress notifications. Each notification passes the count before the increment, so
     * the first one reports 0.
     */
    private int rowsCounter = 0;

    /**
     * Leaves m_sheetId and document null. Only createEmptySheet uses it.
     */
    private XPOISheet(XPOIBlockHelper blockHelper) {
        super(blockHelper);
    }

    public XPOISheet(XPOIBlockHelper blockHelper, XPOISheetID sheetId, XSSFDocument doc) {
        super(blockHelper);
        m_sheetId = sheetId;
        sheetDimension = XPOIDimension.createDimension();
        document = doc;

    }

    /**
     * Builds a sheet with a fresh dimension and a default row height of 15 pixels. It has no sheet
     * id and no document.
     */
    public static XPOISheet createEmptySheet(XPOIBlockHelper blockHelper) {
        XPOISheet sheet = new XPOISheet(blockHelper);
        sheet.setSheetDimension(XPOIDimension.createDimension());
        sheet.setDefaultRowHeight(15);
        return sheet;
    }

    /**
     * After the base class caches the sheet, the helper's current count is stored as the sheet
     * id's share ID, linking the id to this cached entry.
     */
    public void toCache() throws StorageException {
        super.toCache();
        m_sheetId.setShareID(m_blockHelper.getCount());
    }

    /**
     * The sheet's in-memory contents are cleared after initialisation and before caching, and the
     * shared ID is set last by toCache.
     */
    public void init() throws StorageException {
        super.init();
        clear();
        toCache();
    }

    /**
     * Maps the 1-based row id to its cache position. For example, id 5 stores key 5 in m_objIds
     * and index 4 in rowIds.
     */
    public synchronized void addRowId(int id, int pos) {
        m_objIds.put(id, pos);
        rowIds.add(id - 1);
        // Progress is reported only while this sheet is the document's active sheet and editing is
        // not available.
        if (document.getSheetIDs().get(document.getActiveSheetIndex()).getSheetId() == m_sheetId.getSheetId() && !FeatureHelper.hasExcelEditingFunctionality()) {
            document.notifyRowsLoadingListeners(rowsCounter);
            rowsCounter++;
        }
    }


    /**
     * Takes a zero-based row index, while m_objIds is keyed by 1-based id. Any exception during
     * lookup or loading is logged and turns into null, so callers see a missing row either way.
     */
    public synchronized IRow getRow(int i) {
        IRow result = null;
        // For example, getRow(4) looks up the row stored by addRowId(5, ...).
        int key = i + 1;
        try {
            XPOIRow res = getObject(m_objIds.get(key));
            if (res != null) {
                // The current block helper and this sheet are reattached to the row before it is
                // handed out.
                res.setBlockHelper(m_blockHelper);
                res.setParent(this);
                result = res;
            }
        } catch (Exception e) {
            Log.error(e);
            result = null;
        }

        return result;
    }

    /**
     * Returns the cached row when one exists. Otherwise it builds a new XPOIRow for this sheet and
     * block helper.
     */
    public IRow createRow(int rowNum) {
        IRow result = getRow(rowNum);

        if (result == null) {
            result = new XPOIRow(this, rowNum, m_blockHelper);
        }

        return result;
    }

    public int getFirstRowNum() {
        return 0;
    }

    /**
     * Takes the larger of the dimension's last row and each picture's bottom anchor plus one. For
     * example, a dimension of 10 and a picture with row2 = 14 give 15. getLastColumnNum does the
     * same with col2.
     */
    public int getLastRowNum() {
        int rowNum = sheetDimension.getLastRowNum();
        if (getPictures() != null) {
            for (IPicture iPicture : getPictures()) {
                rowNum = Math.max(rowNum, iPicture.getRow2() + 1);
            }
        }
        return rowNum;
    }

    public int getLastColumnNum() {
        int colNum = sheetDimension.getLastColumnNum();
        if (getPictures() != null) {
            for (IPicture iPicture : getPictures()) {
                colNum = Math.max(colNum, iPicture.getCol2() + 1);
            }
        }
        return colNum;
    }

    public int getPhysicalNumberOfRows() {
        return 0;
    }

    /**
     * Checks sources in order: an exact per-column width, then the first range that covers the
     * column, then the default width in 1/256-character units. For example, a default width of 9.7
     * is truncated to 9, giving 2304.
     */
    public int getColumnWidth(int col) {
        int result;
        if (colWidths != null && colWidths.containsKey(col)) {
            result = colWidths.get(col).intValue();

        } else if (columnRangeWidths != null) {
            if (getColumnRangeWidth(col) != -1) {
                result = getColumnRangeWidth(col);
            } else {
                result = getDefaultColumnWidth() * 256;
            }
        } else {
            result = getDefaultColumnWidth() * 256;
        }
        return result;

    }

    /**
     * Returns -1 when no range covers the column. getColumnWidth treats that as "use the default".
     */
    private int getColumnRangeWidth(int col) {
        int result = -1;
        for (ColumnRangeWidth columnRangeWidth : columnRangeWidths) {
            if (columnRangeWidth.isInsideRange(col)) {
                result = columnRangeWidth.getColRangeWidth();
                break;
            }
        }
        return result;
    }

    /**
     * Records the width twice: as an exact entry, which wins in getColumnWidth, and as a
     * one-column range appended to the range list.
     */
    public void setColumnWidth(int col, int width) {
        if (colWidths == null) {
            colWidths = new HashMap<Integer, Integer>();
        }
        colWidths.put(col, width);
        addColumnRangeWidth(col, col, width);
    }

    public void addColumnRangeWidth(int startCol, int endCol, int colRangeWidth) {
        if (columnRangeWidths == null) {
            columnRangeWidths = new LinkedList<ColumnRangeWidth>();
        }
        columnRangeWidths.add(new ColumnRangeWidth(startCol, endCol, colRangeWidth));
    }

    /**
     * The double default is truncated, not rounded.
     */
    public int getDefaultColumnWidth() {
        return defaultColWidth == 0 ? DEFAULT_COLUMN_WIDTH : (int) defaultColWidth;
    }

    /**
     * The stored height is in pixels and is converted to twips on every read.
     */
    public short getDefaultRowHeight() {
        return (short) ConvertionHelper.getTwipsFromPixels(defaultRowHeight);
    }

    public int getActiveCellRow() {
        return activeRowNumber;
    }

    public short getActiveCellCol() {
        return activeColumnNumber;
    }

    public void setDefaultRowHeight(double defaultRowHeight) {
        this.defaultRowHeight = defaultRowHeight;
    }

    public void setDefaultColumnWidth(double defaultColWidth) {
        this.defaultColWidth = defaultColWidth;
    }

    public void setSheetDimension(XPOIDimension sheetDimension) {
        this.sheetDimension = sheetDimension;
    }

    public XPOIDimension getSheetDimension() {
        return sheetDimension;
    }

    /**
     * Each added region also makes sure the region's top-left row and cell exist on the sheet.
     */
    public void addMergeCellRegion(String mergeCellRegion) {
        if (mergedCellRegions == null)
            mergedCellRegions = new ArrayList<String>();

        mergedCellRegions.add(mergeCellRegion);
        updateSheetDataForMergedCells(mergeCellRegion);
    }

    /**
     * Parses the top-left reference out of the region string. The row and column it gives are
     * reduced by one to zero-based indexes, then any missing row or cell at that spot is created.
     */
    private void updateSheetDataForMergedCells(String mergeCellRegion) {
        String mainMergedCell = ConvertionHelper.parseTopLeftValueFromRange(mergeCellRegion);
        int rowIndex = ConvertionHelper.parseRowIndexFromCellReference(mainMergedCell) - 1; // reference starts from 0
        int columnIndex = ConvertionHelper.parseColumnIndexFromCellReference(mainMergedCell) - 1;

        IRow rowWithMergedCell = this.getRow(rowIndex);
        if (rowWithMergedCell == null) {
            rowWithMergedCell = this.createRow(rowIndex);
        }

        ICell cellWithMergedCell = rowWithMergedCell.getCell(columnIndex);
        if (cellWithMergedCell == null) {
            rowWithMergedCell.createCell(columnIndex);
        }
    }

    public List<String> getMergeCells() {
        return mergedCellRegions;
    }

    public XPOISheetID getSheetId() {
        return m_sheetId;
    }

    /**
     * The document that read this sheet; null once the sheet has been stored and read back.
     */
    public XSSFDocument getDocument() {
        return document;
    }

    public boolean isChartSheet() {
        return isChartSheet;
    }

    public void setChartSheet(boolean chartSheet) {
        isChartSheet = chartSheet;
    }


    public void setActiveCellRow(int rowNum) {
        this.activeRowNumber = rowNum;
    }

    public void setActiveCellCol(short colNum) {
        this.activeColumnNumber = colNum;
    }


    public synchronized List<IPicture> getPictures() {
        return pictures;
    }

    /**
     * The id list is copied under the lock, and rows are then loaded one at a time through getRow.
     * Rows that fail to load are left out, not returned as null entries.
     */
    public List<XPOIRow> getRows() {
        ArrayList<XPOIRow> result = new ArrayList<XPOIRow>();
        List<Integer> ids;
        synchronized (this) {
            ids = new ArrayList<Integer>(rowIds);
        }
        for (Integer rowId : ids) {
            XPOIRow row = (XPOIRow) getRow(rowId);
            if (row != null) {
                result.add(row);
            }
        }
        return result;
    }

    public List<ColumnRangeWidth> getColumnsRangeWidth() {
        return columnRangeWidths;
    }

    public synchronized void setPics(List<IPicture> pics) {
        this.pictures = pics;
    }


    /**
     * A width that applies to every column from startCol to endCol, both ends included.
     */
    public class ColumnRangeWidth implements Serializable {

        private int startCol;
        private int endCol;
        private int colRangeWidth;

        public ColumnRangeWidth(int startCol, int endCol, int colRangeWidth) {
            this.startCol = startCol;
            this.endCol = endCol;
            this.colRangeWidth = colRangeWidth;
        }

        public boolean isInsideRange(int checkingCol) {
            return (checkingCol >= startCol) && (checkingCol <= endCol);
        }

        public int getColRangeWidth() {
            return colRangeWidth;
        }

        public int getStartCol() {
            return startCol;
        }

        public int getEndCol() {
            return endCol;
        }
    }
}
