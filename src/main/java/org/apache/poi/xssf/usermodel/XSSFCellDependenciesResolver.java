package org.apache.poi.xssf.usermodel;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFCellDependenciesResolver;
import org.apache.poi.hssf.util.CellReference;
import org.apache.poi.ssf.ICell;
import org.apache.poi.ssf.IWorkbook;

/**
 * Implementation of CellDependenciesResolver interface for Xssf Documents
 *
 */
public class XSSFCellDependenciesResolver extends HSSFCellDependenciesResolver {

    public XSSFCellDependenciesResolver(IWorkbook book) {
        super(book);
    }

    /**
     * Re-evaluates this cell, then its dependents recursively. recalculatedCells persists across
     * the recursion and marks visited cells; reaching a cell on the current chain again sets it to
     * "#ERROR".
     */
    @Override
    public void evaluateDependentFormulaCells(IWorkbook document, ICell xpoiCell, String sheetName){
        XSSFDocument xssfDocument = (XSSFDocument) document;
        XSSFFormulaEvaluator evaluator = new XSSFFormulaEvaluator(xssfDocument);

        int thisRowIndex = xpoiCell.getRowIndex();
        int thisColumnIndex = xpoiCell.getColumnIndex();

        // subtract 1 because CellReferences use zero-based index for rows and columns
        thisRowIndex = correctRowIndex(thisRowIndex);
        thisColumnIndex = correctColumnIndex(thisColumnIndex);

        // The CellReference is built relative and carries the sheet name, so it matches the keys
        // of cellDependenciesGraph.
        CellReference thisCellRef = new CellReference(sheetName, thisRowIndex, thisColumnIndex, false, false);

        /** There is a check for circular references in formulas*/
        if (recalculatedCells.contains(thisCellRef)) {
            // The value is set to "#ERROR" and the cell keeps the type 2 that the evaluation
            // checks test for.
            xpoiCell.setCellValue("#ERROR");
            ((XPOICell) xpoiCell).setCellType(2);
        } else {

            // The cell is marked before evaluation, so a cycle leading back to it hits the check
            // above.
            recalculatedCells.add(thisCellRef);

            if (xpoiCell != null && xpoiCell.getCellType() == 2) {
                try {
                    evaluator.evaluateFormulaCell(xpoiCell);
                } catch (RuntimeException e) {
                    xpoiCell.setCellValue("#ERROR");
                    ((XPOICell) xpoiCell).setCellType(2);
                }
            }
        }
        // now let's go recursively through the dependent cells
        ArrayList<CellReference> list = cellDependenciesGraph.get(thisCellRef);
        // The first loop evaluates direct dependents not yet visited. The second loop recurses
        // into them, and the recursion marks each one visited.
        if (null != list && list.size() > 0) {
            evaluationPath.add(thisCellRef);

            // let's avoid possible loops and logic mistakes:
            // set "#ERROR" values to all dependencies on the current chain
            // (these cells are on the way to the current changing cell)

            for (CellReference cellReference : list) {

                if (!recalculatedCells.contains(cellReference)) {
                    // The target sheet is found by the name stored in the reference.
                    int sheetIndex = xssfDocument.getSheetIndex(cellReference.getSheetName());
                    int rowIndex = cellReference.getRow();
                    int columnIndex = cellReference.getCol();

                    try {
                        // An IOException from getSheetAt is printed and that dependent is skipped.
                        XPOISheet sheet = (XPOISheet) xssfDocument.getSheetAt(sheetIndex);
                        XPOIRow row = (XPOIRow) sheet.getRow(rowIndex);
                        XPOICell cell = (XPOICell) row.getCell(columnIndex);
                        if (cell != null && cell.getCellType() == 2) {
                            try {
                                evaluator.evaluateFormulaCell(cell);
                            } catch (RuntimeException e) {
                                cell.setCellValue("#ERROR");
                                cell.setCellType(2);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (evaluationPath.contains(cellReference)) {
                    int sheetIndex = xssfDocument.getSheetIndex(cellReference.getSheetName());
                    int rowIndex = cellReference.getRow();
                    int columnIndex = cellReference.getCol();

                    try {
                        XPOISheet sheet = (XPOISheet) xssfDocument.getSheetAt(sheetIndex);
                        XPOIRow row = (XPOIRow) sheet.getRow(rowIndex);
                        XPOICell cell = (XPOICell) row.getCell(columnIndex);
                        // A dependent on the current chain is overwritten with "#ERROR".
                        cell.setCellValue("#ERROR");
                        cell.setCellType(2);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // in all other conditions we are going deeper
            for (CellReference cellReference : list) {
                // antiloop: the recursive call marks the dependent as visited
                if (!recalculatedCells.contains(cellReference)) {
                    int sheetIndex = xssfDocument.getSheetIndex(cellReference.getSheetName());
                    int rowIndex = cellReference.getRow();
                    int columnIndex = cellReference.getCol();

                    try {
                        XPOISheet sheet = (XPOISheet) xssfDocument.getSheetAt(sheetIndex);
                        XPOIRow row = (XPOIRow) sheet.getRow(rowIndex);
                        XPOICell cell = (XPOICell) row.getCell(columnIndex);
                        if (cell != null && cell.getCellType() == 2) {
                            evaluateDependentFormulaCells(xssfDocument, cell, xssfDocument.getSheetName(sheetIndex));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (evaluationPath.contains(cellReference)) {
                    int sheetIndex = xssfDocument.getSheetIndex(cellReference.getSheetName());
                    int rowIndex = cellReference.getRow();
                    int columnIndex = cellReference.getCol();

                    try {
                        XPOISheet sheet = (XPOISheet) xssfDocument.getSheetAt(sheetIndex);
                        XPOIRow row = (XPOIRow) sheet.getRow(rowIndex);
                        XPOICell cell = (XPOICell) row.getCell(columnIndex);
                        cell.setCellValue("#ERROR");
                        cell.setCellType(2);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            evaluationPath.remove(thisCellRef);
        }
    }

    /**
     * For example, column index 3 becomes CellReference column 2.
     */
    @Override
    protected int correctColumnIndex(int columnIndex) {
        // subtract 1 because CellReferences use zero-based index for rows and columns
        return columnIndex - 1;
    }

    @Override
    protected int correctRowIndex(int rowIndex) {
        // subtract 1 because CellReferences use zero-based index for rows and columns
        return rowIndex - 1;
    }
}
