/*
 * Full recalculation: evaluates every formula cell through the POI evaluator for the workbook's
 * concrete type, then drops every cached cell drawable. Workbooks of any other type are left
 * unevaluated, and activeCell is not used.
 */
package com.qo.android.quicksheet.recalc;

import com.qo.android.quicksheet.DrawableCellsHolder;

import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ssf.ICell;
import org.apache.poi.ssf.IWorkbook;
import org.apache.poi.xssf.usermodel.XSSFDocument;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;

/**
 * Evaluates all formula cells of an <code>IWorkbook</code>.
 */
public class AllCellsRecalculationStrategy implements CellsRecalculationStrategy {

    public AllCellsRecalculationStrategy() {
    }

    @Override
    public void recalculateCellsFormulas(IWorkbook workbook, ICell activeCell) {
        // An IOException from the HSSF evaluation is caught and dropped, so the caller gets no
        // sign that evaluation stopped.
        if (workbook instanceof XSSFDocument) {
            XSSFFormulaEvaluator.evaluateAllFormulaCells((XSSFDocument) workbook);
        } else if (workbook instanceof HSSFWorkbook) {
            try {
                HSSFFormulaEvaluator.evaluateAllFormulaCells((HSSFWorkbook) workbook);
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void clearSparseCells(String activeSheetName, DrawableCellsHolder drawableCellHolders) {
        // all cells may have changed, so every cell drawable is reset
        drawableCellHolders.removeAllCellDrawables();
    }
}
