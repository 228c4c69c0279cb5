package org.apache.poi.xssf.usermodel;

import java.io.IOException;

import org.apache.poi.hssf.record.formula.eval.BoolEval;
import org.apache.poi.hssf.record.formula.eval.ErrorEval;
import org.apache.poi.hssf.record.formula.eval.NumberEval;
import org.apache.poi.hssf.record.formula.eval.StringEval;
import org.apache.poi.hssf.record.formula.eval.ValueEval;
import org.apache.poi.ssf.ICell;
import org.apache.poi.ssf.ISheet;
import org.apache.poi.ssf.SSFEvaluationWorkbook;

/**
 * Evaluates the formula cells of an {@link XSSFDocument} with POI's formula evaluator. The result
 * is kept as the cell's value; the cell stays a formula cell.
 */
public class XSSFFormulaEvaluator {

    private final XSSFDocument document;
    private final SSFEvaluationWorkbook evaluationWorkbook;

    public XSSFFormulaEvaluator(XSSFDocument document) {
        this.document = document;
        this.evaluationWorkbook = new SSFEvaluationWorkbook(document, true);
    }

    /**
     * Evaluates the cell's formula from the current values of the cells it refers to. A formula
     * that does not parse throws a RuntimeException; an error result gives "#ERROR".
     */
    public void evaluateFormulaCell(ICell cell) {
        XPOICell xpoiCell = (XPOICell) cell;
        int sheetIndex = evaluationWorkbook.findSheetIndex(cell.getSheet());
        if (sheetIndex < 0) {
            sheetIndex = document.getSheetIndex((XPOISheet) cell.getSheet());
        }
        ValueEval result = evaluationWorkbook.evaluate(cell, sheetIndex);
        if (result instanceof NumberEval) {
            xpoiCell.setCellValue(((NumberEval) result).getNumberValue());
        } else if (result instanceof BoolEval) {
            xpoiCell.setCachedFormulaValue(((BoolEval) result).getBooleanValue() ? "TRUE" : "FALSE");
        } else if (result instanceof StringEval) {
            xpoiCell.setCachedFormulaValue(((StringEval) result).getStringValue());
        } else if (result instanceof ErrorEval) {
            xpoiCell.setCellErrorValue((byte) ((ErrorEval) result).getErrorCode());
        } else {
            // a reference to a blank cell
            xpoiCell.setCellValue(0.0);
        }
    }

    /**
     * Evaluates every formula cell of every sheet; a formula that fails gives "#ERROR".
     */
    public static void evaluateAllFormulaCells(XSSFDocument document) {
        final XSSFFormulaEvaluator evaluator = new XSSFFormulaEvaluator(document);
        SSFEvaluationWorkbook.CellVisitor visitor = new SSFEvaluationWorkbook.CellVisitor() {
            @Override
            public void visit(ICell cell) {
                if (cell.getCellType() == ICell.CELL_TYPE_FORMULA) {
                    try {
                        evaluator.evaluateFormulaCell(cell);
                    } catch (RuntimeException e) {
                        cell.setCellValue("#ERROR");
                        ((XPOICell) cell).setCellType(ICell.CELL_TYPE_FORMULA);
                    }
                }
            }
        };
        for (int i = 0; i < document.getNumberOfSheets(); i++) {
            ISheet sheet;
            try {
                sheet = document.getSheetAt(i);
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
            if (sheet != null) {
                SSFEvaluationWorkbook.forEachCell(sheet, visitor);
            }
        }
    }
}
