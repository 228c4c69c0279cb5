/*
 * Recalculates only formulas depending on the active cell, through the workbook's dependency
 * resolver and the active sheet's name, then evicts drawables only for the recalculated cells on
 * the active sheet. The resolver is kept in a field between the two calls, so clearSparseCells
 * must follow recalculateCellsFormulas on the same instance, or it throws NullPointerException.
 */
package com.qo.android.quicksheet.recalc;

import com.qo.android.quicksheet.DrawableCellsHolder;

import java.util.HashSet;

import org.apache.poi.hssf.util.CellReference;
import org.apache.poi.ssf.ICell;
import org.apache.poi.ssf.ICellDependenciesResolver;
import org.apache.poi.ssf.IWorkbook;

/**
 * Evaluates all cells that depends on changed cells.
 */
public class DependentCellsRecalculationStrategy implements CellsRecalculationStrategy {

    private ICellDependenciesResolver dependenResolverI;

    public DependentCellsRecalculationStrategy(){
        super();
    }
    @Override
    public void recalculateCellsFormulas(IWorkbook workbook, ICell activeCell){
        dependenResolverI = workbook.getDependenciesResolver();
        
        dependenResolverI.clearRecalculatedCells();
        
        dependenResolverI.evaluateDependentFormulaCells(workbook, activeCell, workbook.getSheetName(workbook.getActiveSheetIndex()));
                
    }
    
    @Override
    public void clearSparseCells(String activeSheetName, DrawableCellsHolder drawableCellHolders) {
        // we need to remove only recalculated references related to active sheet 
        HashSet<CellReference> recalculatedCellsReferences = dependenResolverI.getLastRecalculatedCellsReferences();
        for (CellReference cellReference : recalculatedCellsReferences) {
            // Recalculated cells on other sheets are skipped, since the holder is cleared for the
            // active sheet only.
            if (cellReference.getSheetName().equals(activeSheetName)) {
                int columnIdx = cellReference.getCol(); 
                int rowIdx = cellReference.getRow(); 
                // The row index comes first and the column index second.
                drawableCellHolders.removeCellDrawable(rowIdx, columnIdx);
            }
        }
    }
}
