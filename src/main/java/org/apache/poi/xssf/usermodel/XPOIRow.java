package org.apache.poi.xssf.usermodel;

import com.qo.logger.Log;
import org.apache.poi.commonxml.model.XPOITreeObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.ssf.ICell;
import org.apache.poi.ssf.ICellStyle;
import org.apache.poi.ssf.IRow;
import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParser;

/**
 * A row of a sheet (the "row" element). Its cells are cached objects keyed by their 1-based
 * column; the row itself is cached and registered with its sheet under its 1-based number "r".
 */
public class XPOIRow extends XPOITreeObject<XPOICell> implements IRow {

    private int rowIndex;
    private int rowStyleIndex;
    private boolean customFormat;
    /**
     * Height in points; below 0 when the row keeps the sheet's default height.
     */
    private double height = -1;

    /**
     * Reads the row's attributes at once: its cells take the row number before the row's init.
     */
    public XPOIRow(XmlPullParser xpp, XPOIBlockHelper blockHelper) {
        super(xpp, blockHelper);
        String rAttr = getAttribute("r");
        if (rAttr != null) {
            this.rowIndex = Integer.parseInt(rAttr);
        }
        String styleAttr = getAttribute("s");
        if (styleAttr != null) {
            this.rowStyleIndex = Integer.parseInt(styleAttr);
        }
        String customFormatAttr = getAttribute("customFormat");
        this.customFormat = "1".equals(customFormatAttr) || "true".equals(customFormatAttr);
        String heightAttr = getAttribute("ht");
        String customHeightAttr = getAttribute("customHeight");
        if (heightAttr != null && ("1".equals(customHeightAttr) || "true".equals(customHeightAttr))) {
            this.height = Double.parseDouble(heightAttr);
        }
    }

    /**
     * A new, empty row of the sheet, cached and registered with it at once.
     * 
     * @param rowNum the row's 0-based index
     */
    public XPOIRow(XPOISheet sheet, int rowNum, XPOIBlockHelper blockHelper) {
        super(blockHelper);
        this.rowIndex = rowNum + 1;
        setParent(sheet);
        toCache();
        sheet.addRowId(this.rowIndex, m_blockHelper.getCount());
    }

    public void init() throws StorageException {
        super.init();
        clear();
        toCache();
        ((XPOISheet) parent).addRowId(this.rowIndex, m_blockHelper.getCount());
    }

    /**
     * @param column the cell's 1-based column
     * @param cachePos the cell's key in the block helper
     */
    public void addCellId(int column, int cachePos) {
        m_objIds.put(column, cachePos);
    }

    /**
     * @return the 1-based row number
     */
    public int getRowIndex() {
        return rowIndex;
    }

    public int getRowStyleIndex() {
        return rowStyleIndex;
    }

    /**
     * @return the cell at the 0-based column, or null when the row has none there
     */
    public ICell getCell(int columnIndex) {
        Integer pos = m_objIds.get(columnIndex + 1);
        if (pos == null) {
            return null;
        }
        XPOICell cell;
        try {
            cell = getObject(pos);
        } catch (Exception e) {
            Log.error(e);
            cell = null;
        }
        if (cell != null) {
            cell.setParent(this);
            cell.setBlockHelper(m_blockHelper);
        }
        return cell;
    }

    /**
     * Creates the cell at the 0-based column, in the row's style.
     */
    public ICell createCell(int columnIndex) {
        return new XPOICell(this, this.rowIndex, m_blockHelper, columnIndex + 1);
    }

    /**
     * @return the 0-based column of the first cell, or -1 for a row without cells
     */
    public short getFirstCellNum() {
        int first = -1;
        for (Integer column : m_objIds.keySet()) {
            if (first == -1 || column - 1 < first) {
                first = column - 1;
            }
        }
        return (short) first;
    }

    /**
     * @return the 0-based column of the last cell plus one, or -1 for a row without cells
     */
    public short getLastCellNum() {
        int last = -1;
        for (Integer column : m_objIds.keySet()) {
            if (column > last) {
                last = column;
            }
        }
        return (short) last;
    }

    public ICellStyle getRowStyle() {
        return XPOICellFormatsContainer.getByIndex(rowStyleIndex);
    }

    public boolean isFormatted() {
        return customFormat;
    }

    public void setHeight(short heightInTwips) {
        this.height = heightInTwips / 20.0;
    }

    /**
     * @return the height in twips; the sheet's default height unless the row sets its own
     */
    public short getHeight() {
        if (height >= 0) {
            return (short) Math.round(height * 20);
        }
        return parent instanceof XPOISheet ? ((XPOISheet) parent).getDefaultRowHeight() : (short) 300;
    }

    /**
     * @return the height in points, or below 0 when the row has none of its own
     */
    public double getCustomHeight() {
        return height;
    }
}
