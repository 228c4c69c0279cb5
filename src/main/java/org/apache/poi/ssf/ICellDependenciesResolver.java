package org.apache.poi.ssf;

import java.util.HashSet;

import org.apache.poi.hssf.util.CellReference;

/**
 * Tracks which formula cells refer to which cells, so that setting one formula cell can
 * recalculate the cells depending on it. The set of recalculated references stays until
 * clearRecalculatedCells is called.
 */
public interface ICellDependenciesResolver {
    
    /**
     * Creates dependency between <code>cell</code> and <code>formula</code> cells.
     * */
    void addCellDependency(final ICell cell, final String formula);

    /**
     * Removes dependency between <code>cell</code> and <code>formula</code> cells.
     * */
    void removeCellDependency(final ICell cell, final String formula);

    /**
     * Recalculates cells, which are in dependency for explicitly set <code>cell</code> formula cell.
     * */
    void evaluateDependentFormulaCells(final IWorkbook workBook, final ICell cell, final String sheetName);

    /**
     * Gets last recalculated cells, which are in dependency chain with explicitly set formula cell.
     * */
    HashSet<CellReference> getLastRecalculatedCellsReferences();

    /**
     * Clears last recalculated cells. 
     * */
    void clearRecalculatedCells();

}
