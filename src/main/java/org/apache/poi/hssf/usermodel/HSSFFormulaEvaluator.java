package org.apache.poi.hssf.usermodel;

import java.io.IOException;

import org.apache.poi.hssf.record.formula.eval.BoolEval;
import org.apache.poi.hssf.record.formula.eval.ErrorEval;
import org.apache.poi.hssf.record.formula.eval.NumberEval;
import org.apache.poi.hssf.record.formula.eval.StringEval;
import org.apache.poi.hssf.record.formula.eval.ValueEval;
import org.apache.poi.ssf.ICell;
import org.apache.poi.ssf.SSFEvaluationWorkbook;

/**
 * Evaluates the formula cells of an {@link HSSFWorkbook} with POI's formula evaluator, from the
 * formula text of the cells. The result is kept as the cell's cached formula result.
 */
public class HSSFFormulaEvaluator {

    private final SSFEvaluationWorkbook evaluationWorkbook;

    public HSSFFormulaEvaluator(HSSFWorkbook workbook) {
        this.evaluationWorkbook = new SSFEvaluationWorkbook(workbook, false);
    }

    /**
     * Evaluates the cell's formula from the current values of the cells it refers to. A formula
     * that does not parse throws a RuntimeException.
     */
    public void evaluateFormulaCell(ICell cell) {
        ValueEval result = evaluationWorkbook.evaluate(cell, evaluationWorkbook.findSheetIndex(cell.getSheet()));
        if (result instanceof NumberEval) {
            cell.setCellValue(((NumberEval) result).getNumberValue());
        } else if (result instanceof BoolEval) {
            ((HSSFCell) cell).setCellValue(((BoolEval) result).getBooleanValue());
        } else if (result instanceof StringEval) {
            ((HSSFCell) cell).setCellValue(new HSSFRichTextString(((StringEval) result).getStringValue()));
        } else if (result instanceof ErrorEval) {
            int code = ((ErrorEval) result).getErrorCode();
            cell.setCellErrorValue((byte) (HSSFErrorConstants.isValidCode(code) ? code : HSSFErrorConstants.ERROR_VALUE));
        } else {
            // a reference to a blank cell
            cell.setCellValue(0.0);
        }
    }

    /**
     * Evaluates every formula cell of every sheet; a formula that fails gives an error value.
     */
    public static void evaluateAllFormulaCells(HSSFWorkbook workbook) throws IOException {
        final HSSFFormulaEvaluator evaluator = new HSSFFormulaEvaluator(workbook);
        SSFEvaluationWorkbook.CellVisitor visitor = new SSFEvaluationWorkbook.CellVisitor() {
            @Override
            public void visit(ICell cell) {
                if (cell.getCellType() == ICell.CELL_TYPE_FORMULA) {
                    try {
                        evaluator.evaluateFormulaCell(cell);
                    } catch (RuntimeException e) {
                        cell.setCellErrorValue((byte) HSSFErrorConstants.ERROR_VALUE);
                    }
                }
            }
        };
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            SSFEvaluationWorkbook.forEachCell(workbook.getSheetAt(i), visitor);
        }
    }
}
