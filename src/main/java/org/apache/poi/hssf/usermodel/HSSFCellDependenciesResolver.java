package org.apache.poi.hssf.usermodel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.poi.hssf.util.CellReference;
import org.apache.poi.ssf.ICell;
import org.apache.poi.ssf.ICellDependenciesResolver;
import org.apache.poi.ssf.IRow;
import org.apache.poi.ssf.ISheet;
import org.apache.poi.ssf.IWorkbook;
import org.apache.poi.ssf.SSFEvaluationWorkbook;

/**
 * Keeps, for each cell that formulas refer to, the formula cells that use it, across all sheets
 * of the workbook, and re-evaluates those cells when it changes. A cell reached again while its own
 * dependents are being evaluated is part of a cycle and gets "#ERROR".
 */
public class HSSFCellDependenciesResolver implements ICellDependenciesResolver {

    /** The cells evaluated in the current pass. */
    protected HashSet<CellReference> recalculatedCells = new HashSet<CellReference>();

    /** The cells whose dependents are being evaluated. */
    protected final HashSet<CellReference> evaluationPath = new HashSet<CellReference>();

    /** Referenced cell to the formula cells that use it. */
    protected HashMap<CellReference, ArrayList<CellReference>> cellDependenciesGraph = new HashMap<CellReference, ArrayList<CellReference>>();

    private final IWorkbook workbook;
    private final SSFEvaluationWorkbook evaluationWorkbook;

    /**
     * Builds the graph from every formula cell of the workbook.
     */
    public HSSFCellDependenciesResolver(IWorkbook book) {
        this.workbook = book;
        this.evaluationWorkbook = new SSFEvaluationWorkbook(book, correctRowIndex(1) == 0);
        for (int i = 0; i < book.getNumberOfSheets(); i++) {
            ISheet sheet;
            try {
                sheet = book.getSheetAt(i);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            if (sheet == null) {
                continue;
            }
            final String sheetName = book.getSheetName(i);
            SSFEvaluationWorkbook.forEachCell(sheet, new SSFEvaluationWorkbook.CellVisitor() {
                @Override
                public void visit(ICell cell) {
                    addCellDependency(cell, sheetName);
                }
            });
        }
    }

    private CellReference getReference(ICell cell, String sheetName) {
        return new CellReference(sheetName, correctRowIndex(cell.getRowIndex()),
                correctColumnIndex(cell.getColumnIndex()), false, false);
    }

    /**
     * Records the cells that the formula of the cell refers to. The second argument is the name of
     * the cell's sheet. A formula that does not parse adds nothing.
     */
    public void addCellDependency(ICell cell, String sheetName) {
        if (cell == null || cell.getCellType() != ICell.CELL_TYPE_FORMULA) {
            return;
        }
        CellReference formulaCell = getReference(cell, sheetName);
        List<CellReference> referenced;
        try {
            referenced = evaluationWorkbook.getReferencedCells(cell.getCellFormula(),
                    evaluationWorkbook.getSheetIndex(sheetName));
        } catch (RuntimeException e) {
            return;
        }
        for (CellReference reference : referenced) {
            ArrayList<CellReference> dependents = cellDependenciesGraph.get(reference);
            if (dependents == null) {
                dependents = new ArrayList<CellReference>();
                cellDependenciesGraph.put(reference, dependents);
            }
            if (!dependents.contains(formulaCell)) {
                dependents.add(formulaCell);
            }
        }
    }

    /**
     * Forgets every reference made by the formula of the cell. The second argument is the name of
     * the cell's sheet.
     */
    public void removeCellDependency(ICell cell, String sheetName) {
        if (cell == null) {
            return;
        }
        CellReference formulaCell = getReference(cell, sheetName);
        for (ArrayList<CellReference> dependents : cellDependenciesGraph.values()) {
            dependents.remove(formulaCell);
        }
    }

    /**
     * Re-evaluates this cell, then its dependents recursively; a dependent reached again along the
     * same chain gets "#ERROR".
     */
    public void evaluateDependentFormulaCells(IWorkbook book, ICell cell, String sheetName) {
        HSSFFormulaEvaluator evaluator = new HSSFFormulaEvaluator((HSSFWorkbook) book);
        CellReference thisCellRef = getReference(cell, sheetName);
        if (recalculatedCells.contains(thisCellRef)) {
            setError(cell);
        } else {
            recalculatedCells.add(thisCellRef);
            evaluate(evaluator, cell);
        }
        ArrayList<CellReference> list = cellDependenciesGraph.get(thisCellRef);
        if (list == null || list.isEmpty()) {
            return;
        }
        evaluationPath.add(thisCellRef);
        // evaluate the direct dependents first; those on the current chain are on a cycle
        for (CellReference reference : list) {
            ICell dependent = getCell(book, reference);
            if (dependent == null) {
                continue;
            }
            if (!recalculatedCells.contains(reference)) {
                evaluate(evaluator, dependent);
            } else if (evaluationPath.contains(reference)) {
                setError(dependent);
            }
        }
        // then go deeper
        for (CellReference reference : list) {
            ICell dependent = getCell(book, reference);
            if (dependent == null) {
                continue;
            }
            if (!recalculatedCells.contains(reference)) {
                // the recursive call marks the dependent as visited
                if (dependent.getCellType() == ICell.CELL_TYPE_FORMULA) {
                    evaluateDependentFormulaCells(book, dependent, reference.getSheetName());
                }
            } else if (evaluationPath.contains(reference)) {
                setError(dependent);
            }
        }
        evaluationPath.remove(thisCellRef);
    }

    private void evaluate(HSSFFormulaEvaluator evaluator, ICell cell) {
        if (cell.getCellType() == ICell.CELL_TYPE_FORMULA) {
            try {
                evaluator.evaluateFormulaCell(cell);
            } catch (RuntimeException e) {
                setError(cell);
            }
        }
    }

    private static void setError(ICell cell) {
        cell.setCellErrorValue((byte) HSSFErrorConstants.ERROR_REF);
    }

    private ICell getCell(IWorkbook book, CellReference reference) {
        try {
            ISheet sheet = book.getSheetAt(evaluationWorkbook.getSheetIndex(reference.getSheetName()));
            IRow row = sheet != null ? sheet.getRow(reference.getRow()) : null;
            return row != null ? row.getCell(reference.getCol()) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public HashSet<CellReference> getLastRecalculatedCellsReferences() {
        return recalculatedCells;
    }

    public void clearRecalculatedCells() {
        recalculatedCells.clear();
    }

    /**
     * The row of a cell as CellReference counts it (0-based).
     */
    protected int correctRowIndex(int rowIndex) {
        return rowIndex;
    }

    /**
     * The column of a cell as CellReference counts it (0-based).
     */
    protected int correctColumnIndex(int columnIndex) {
        return columnIndex;
    }
}
