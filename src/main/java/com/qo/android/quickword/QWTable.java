package com.qo.android.quickword;

import com.qo.android.utils.FontHelper;
import com.qo.android.utils.QOSerializableStringBuilder;
import com.qo.android.utils.QWTableInterface;

import java.util.ArrayList;

import org.apache.poi.hwpf.usermodel.HwpfUsermodelCompat;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor;
import org.apache.poi.hwpf.usermodel.ShadingDescriptor2000;
import org.apache.poi.hwpf.usermodel.Table;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.hwpf.usermodel.TableRow;
import org.apache.poi.wpf.IBlock;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.ITable;
import org.apache.poi.wpf.ITableCell;
import org.apache.poi.wpf.ITableProperties;
import org.apache.poi.wpf.ITableRow;
import org.apache.poi.xwpf.usermodel.SectionDescription;

/**
 * This class represent table in word document
 */
@Deprecated
public class QWTable implements QWTableInterface{

    /**
     * Wraps an HWPF Table for row and cell queries. Each per-cell getter checks both indices
     * before calling getRow or getCell and returns a fallback when either is out of range.
     */
    protected QOAdapter docAdapter;
    
    protected UIViewInterface uiViewInterface;

    /**
     * Excluded from Java serialization, so it is null after deserialization until setPreviousBlock
     * is called.
     */
    private transient IBlock previousBlock;

    /**
     * This is original poi table object
     */
    protected Table poiTable;

    /**
     * Constructor for the class
     * @param t (Table)    
     * @param docAdapter 
     * @param uiViewInterface  
     */ 
    public QWTable(Table t, QOAdapter docAdapter, UIViewInterface uiViewInterface) {
        poiTable = t;
        this.docAdapter = docAdapter;
        this.uiViewInterface = uiViewInterface;
    }
    
    @Override
    public ArrayList<ITableRow> getRows() {
        return null;
    }

    @Override
    public ITableCell getCell(int row, int column) {
        return getRows().get(row).getCells().get(column);
    }             

    @Override
    public int getNumRows() {
        return poiTable.numRows();
    }
    
    /**
     * return the no of cells in the given row
     * 
     * @param rowIdx (int)
     * @return cellCount (int)
     */
    @Override
    public int getNumCells(int rowIdx) {
        // -1 signals a row index outside [0, getNumRows()).
        int cellCount = -1;
        // check if the row index is in the boundary
        if (rowIdx >= 0 && rowIdx < getNumRows()) {
            TableRow row = poiTable.getRow(rowIdx);
            cellCount = row.numCells();
        }

        return cellCount;
    }
    
    /**
     * function to provide the shading descriptor for the given cell
     * Assumption is that table is buit up in rows [0,numRows) and 
     * cell[0,numCells) for each row
     * 
     * @param rowIdx (int)
     * @param colIdx (int)
     * @return
     */
    public ShadingDescriptor getCellShadingDescriptor(int rowIdx, int colIdx) {
        // null is returned when either index is out of range; callers must check for it before
        // use.
        ShadingDescriptor shd = null;
        // check if the row index is in the boundary
        if (rowIdx >= 0 && rowIdx < getNumRows()) {
            TableRow row = poiTable.getRow(rowIdx);
            // check if the cell index is in the boundary
            if (colIdx >= 0 && colIdx < row.numCells()) {
                TableCell cell = row.getCell(colIdx);
                shd = HwpfUsermodelCompat.getShadingDescriptor(cell);
            }
        }
        return shd;
    }
    
    /**
     * function to provide the shading2000 descriptor for the given cell
     * Assumption is that table is buit up in rows [0,numRows) and 
     * cell[0,numCells) for each row
     * 
     * @param rowIdx (int)
     * @param colIdx (int)
     * @return
     */
    public ShadingDescriptor2000 getCellShadingDescriptor2000(int rowIdx, int colIdx) {
        ShadingDescriptor2000 shd = null;
        // check if the row index is in the boundary
        if (rowIdx >= 0 && rowIdx < getNumRows()) {
            TableRow row = poiTable.getRow(rowIdx);
            // check if the cell index is in the boundary
            if (colIdx >= 0 && colIdx < row.numCells()) {
                TableCell cell = row.getCell(colIdx);
                shd = HwpfUsermodelCompat.getShadingDescriptor2000(cell);
            }
        }
        return shd;
    }

    /**
     * function to provide the shading background color for the given cell
     * Assumption is that table is buit up in rows [0,numRows) and 
     * cell[0,numCells) for each row
     * 
     * @param rowIdx (int)
     * @param colIdx (int)
     * @return
     */
    public int getCellShadingBackgroundColor(int rowIdx, int colIdx) {
        // -1 is returned for out-of-range indices, so it cannot be told apart from a stored value
        // of -1.
        int bgColor = -1;
        // check if the row index is in the boundary
        if (rowIdx >= 0 && rowIdx < getNumRows()) {
            TableRow row = poiTable.getRow(rowIdx);
            // check if the cell index is in the boundary
            if (colIdx >= 0 && colIdx < row.numCells()) {
                TableCell cell = row.getCell(colIdx);
                bgColor = HwpfUsermodelCompat.getShadingBackgroundColor(cell);
            }
        }
        return bgColor;
    }
    
    /**
     * The function returns the back color of the cell, or -1 if none
     * 
     * @return int
     */
    @Override
    public int getCellBackColor(int rowIdx, int colIdx) {

        // Out-of-range indices yield null descriptors; a null 2000 descriptor is treated as unset.
        ShadingDescriptor shd = getCellShadingDescriptor(rowIdx, colIdx);
        ShadingDescriptor2000 shd2000 = getCellShadingDescriptor2000(rowIdx,
                colIdx);
        int backColor = -1;
        if (HwpfUsermodelCompat.isSet(shd)) {
            backColor = FontHelper.convertWord97ColorToRGBValue(HwpfUsermodelCompat
                    .getIcoBack(shd), -1);
        }
        // Precedence: the Word 97 color applies first, then a set 2000 descriptor overrides it
        // with its 24-bit color.
        if (shd2000 != null && shd2000.isSet()) {
            backColor = shd2000.getIco24Back();
        }
        int bgColor = getCellShadingBackgroundColor(rowIdx, colIdx);
        // A shading background of 0 overrides both descriptors and yields -1. The out-of-range
        // value -1 does not trigger this.
        if (bgColor == 0) {
            backColor = -1;
        }
        return backColor;
    }

    @Override
    public int getRowHeight(int rowIdx) {
        return 0;
    }

    public QOSerializableStringBuilder getCellStringBuilder(int rowIdx, int colIdx) {
        throw new RuntimeException("We don't use QWTable class now");
    }

    @Override
    public int getCellWidth(int rowIdx, int colIdx) {
        // The width is returned as the HWPF cell reports it, with no unit conversion; -1 means out
        // of range.
        int cellWidth = -1;
        // check if the row index is in the boundary
        if (rowIdx >= 0 && rowIdx < getNumRows()) {
            TableRow row = poiTable.getRow(rowIdx);
            // check if the cell index is in the boundary
            if (colIdx >= 0 && colIdx < row.numCells()) {
                TableCell cell = row.getCell(colIdx);
                cellWidth = cell.getWidth();
            }
        }

        return cellWidth;
    }

    @Override
    public String getCellVAlign(int rowIdx, int colIdx) {
        return null;
    }
    /**
     * return value for a vertically merged cell.
     * 
     * returns true if the cell is vertically merged
     *  
     * @param rowIdx (int)
     * @param colIdx (int)
     * @return
     */
    @Override
    public boolean isCellVerticallyMerged(int rowIdx, int colIdx) {
        // Out-of-range indices report not merged rather than failing.
        boolean flag = false;
        // check if the row index is in the boundary
        if (rowIdx >= 0 && rowIdx < getNumRows()) {
            TableRow row = poiTable.getRow(rowIdx);
            // check if the cell index is in the boundary
            if (colIdx >= 0 && colIdx < row.numCells()) {
                TableCell cell = row.getCell(colIdx);
                flag = cell.isVerticallyMerged();
            }
        }
        return flag;
    }

    /**
     * return value for the first cell of a vertically merged range.
     * 
     * returns true if the cell is the first of a vertically merged range
     *  
     * @param rowIdx (int)
     * @param colIdx (int)
     * @return
     */
    @Override
    public boolean isCellFirstVerticallyMerged(int rowIdx, int colIdx) {
        boolean flag = false;
        // check if the row index is in the boundary
        if (rowIdx >= 0 && rowIdx < getNumRows()) {
            TableRow row = poiTable.getRow(rowIdx);
            // check if the cell index is in the boundary
            if (colIdx >= 0 && colIdx < row.numCells()) {
                TableCell cell = row.getCell(colIdx);
                flag = cell.isFirstVerticallyMerged();
            }
        }
        return flag;
    }

    @Override
    public ITableProperties getProps() {
        return null;
    }

    @Override
    public IParagraph getAsParagraph() {
        return null;
    }

    @Override
    public ITable getAsTable() {
        return null;
    }

    @Override
    public IBlock getPreviousBlock() {
        return previousBlock;
    }

    @Override
    public void setPreviousBlock(IBlock previousBlock) {
        this.previousBlock = previousBlock;
    }

    @Override
    @Deprecated
    public SectionDescription getSectionDescription() {
        return null;
    }
}
