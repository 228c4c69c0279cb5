/*
 * Recalculates formulas after an edit, then clears the cell drawables made stale; implementations
 * may need recalculation to happen first.
 */
package com.qo.android.quicksheet.recalc;

import com.qo.android.quicksheet.DrawableCellsHolder;

import org.apache.poi.ssf.ICell;
import org.apache.poi.ssf.IWorkbook;

public interface CellsRecalculationStrategy {
    
    public void recalculateCellsFormulas(IWorkbook workbook, ICell activeCell);
    
    public void clearSparseCells(String activeSheetName, DrawableCellsHolder drawableCellHolders);
    
}
