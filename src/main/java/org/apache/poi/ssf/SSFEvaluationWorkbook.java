/*
 * Adapts an IWorkbook so POI's formula parser and WorkbookEvaluator can read it. The evaluator
 * calls back through getSheet, the inner Sheet and Cell wrappers, and getFormulaTokens, which
 * parses the cell's formula text again on each call. Sheet wrappers are cached per index in an
 * array sized at construction. Cells are wrapped afresh on each lookup, and their row and column
 * are shifted by indexBase so POI always sees 0-based positions. getReferencedCells runs the same
 * parser to list what a formula touches without evaluating it, and forEachCell walks a sheet's
 * cells independently of any instance.
 */
package org.apache.poi.ssf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.record.formula.Area3DPtg;
import org.apache.poi.hssf.record.formula.AreaPtgBase;
import org.apache.poi.hssf.record.formula.NamePtg;
import org.apache.poi.hssf.record.formula.NameXPtg;
import org.apache.poi.hssf.record.formula.Ptg;
import org.apache.poi.hssf.record.formula.Ref3DPtg;
import org.apache.poi.hssf.record.formula.RefPtgBase;
import org.apache.poi.hssf.record.formula.eval.ValueEval;
import org.apache.poi.hssf.util.CellReference;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.formula.EvaluationCell;
import org.apache.poi.ss.formula.EvaluationName;
import org.apache.poi.ss.formula.EvaluationSheet;
import org.apache.poi.ss.formula.EvaluationWorkbook;
import org.apache.poi.ss.formula.FormulaParser;
import org.apache.poi.ss.formula.FormulaParsingWorkbook;
import org.apache.poi.ss.formula.FormulaType;
import org.apache.poi.ss.formula.WorkbookEvaluator;

/**
 * Shows an {@link IWorkbook} to POI's formula parser and evaluator. Formulas are parsed from the
 * cells' text. Row and column numbers given to POI are 0-based; a workbook whose cells count
 * from 1 (.xlsx) is corrected here. Sheet references use the sheet index itself as the extern
 * sheet index; named ranges and other workbooks are not known.
 */
public class SSFEvaluationWorkbook implements EvaluationWorkbook, FormulaParsingWorkbook {

    private final IWorkbook workbook;
    /**
     * Subtracted from every row and column a wrapped cell reports, so a one-based cell at row 3,
     * column 1 reaches POI as row 2, column 0.
     */
    private final int indexBase;
    private final SpreadsheetVersion version;
    /**
     * Filled lazily by getSheet. The sheet count is read once here, so only indexes below the
     * count at construction time can be looked up.
     */
    private final Sheet[] sheets;
    private final WorkbookEvaluator evaluator;

    /**
     * @param oneBased whether the cells' getRowIndex and getColumnIndex count from 1
     */
    public SSFEvaluationWorkbook(IWorkbook workbook, boolean oneBased) {
        this.workbook = workbook;
        this.indexBase = oneBased ? 1 : 0;
        this.version = oneBased ? SpreadsheetVersion.EXCEL2007 : SpreadsheetVersion.EXCEL97;
        this.sheets = new Sheet[workbook.getNumberOfSheets()];
        // The evaluator keeps this object and later calls back into it for sheets, cells and
        // formula tokens.
        this.evaluator = new WorkbookEvaluator(this, null, null);
    }

    /**
     * Evaluates a formula cell from the current values of the cells it refers to. A formula that
     * does not parse throws a RuntimeException.
     */
    public ValueEval evaluate(ICell cell, int sheetIndex) {
        // The evaluator is not told when cells change, so its cache is dropped first; otherwise a
        // formula could return a result computed from earlier cell values.
        evaluator.clearAllCachedResultValues();
        return evaluator.evaluate(new Cell(cell, sheetIndex));
    }

    /**
     * The cells a formula refers to, with 0-based rows and columns; an area gives each of its cells.
     */
    public List<CellReference> getReferencedCells(String formula, int sheetIndex) {
        List<CellReference> result = new ArrayList<CellReference>();
        // The sheet index is the formula's own sheet, so a reference without a sheet name resolves
        // to it.
        Ptg[] ptgs = FormulaParser.parse(formula, this, FormulaType.CELL, sheetIndex);
        for (Ptg ptg : ptgs) {
            if (ptg instanceof RefPtgBase) {
                RefPtgBase ref = (RefPtgBase) ptg;
                // A 3D reference carries an extern sheet index, which here is the sheet index
                // itself (see getExternalSheetIndex), so getSheetName gives its name directly.
                String sheetName = getSheetName(ptg instanceof Ref3DPtg ? ((Ref3DPtg) ptg).getExternSheetIndex() : sheetIndex);
                // References are made non-absolute; CellReference equality ignores absoluteness
                // anyway, so they match references parsed with "$".
                result.add(new CellReference(sheetName, ref.getRow(), ref.getColumn(), false, false));
            } else if (ptg instanceof AreaPtgBase) {
                AreaPtgBase area = (AreaPtgBase) ptg;
                String sheetName = getSheetName(ptg instanceof Area3DPtg ? ((Area3DPtg) ptg).getExternSheetIndex() : sheetIndex);
                // Both bounds are inclusive, so A1:B2 yields four references: (0,0), (0,1), (1,0),
                // (1,1). A large area yields one entry per cell.
                for (int r = area.getFirstRow(); r <= area.getLastRow(); r++) {
                    for (int c = area.getFirstColumn(); c <= area.getLastColumn(); c++) {
                        result.add(new CellReference(sheetName, r, c, false, false));
                    }
                }
            }
        }
        return result;
    }

    /**
     * The position of the sheet in the workbook, or -1.
     */
    public int findSheetIndex(ISheet sheet) {
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            // Compares by identity, so the sheet is found only when getSheetAt returns that very
            // object.
            if (getISheet(i) == sheet) {
                return i;
            }
        }
        return -1;
    }

    /** What {@link #forEachCell} hands each cell of a sheet to. */
    public interface CellVisitor {
        void visit(ICell cell);
    }

    /**
     * Hands every cell of the sheet to the visitor, row by row.
     */
    public static void forEachCell(ISheet sheet, CellVisitor visitor) {
        for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
            IRow row = sheet.getRow(r);
            // Rows absent between the first and last row number are skipped.
            if (row == null) {
                continue;
            }
            // A negative first cell number is clamped to 0. The loop stops before getLastCellNum,
            // which is therefore taken as one past the last cell.
            for (int c = Math.max(0, row.getFirstCellNum()); c < row.getLastCellNum(); c++) {
                ICell cell = row.getCell(c);
                if (cell != null) {
                    visitor.visit(cell);
                }
            }
        }
    }

    private ISheet getISheet(int index) {
        try {
            return workbook.getSheetAt(index);
        } catch (IOException e) {
            // The EvaluationWorkbook methods that reach sheets cannot throw checked exceptions, so
            // the IOException is wrapped.
            throw new RuntimeException(e);
        }
    }

    // EvaluationWorkbook

    public String getSheetName(int sheetIndex) {
        return workbook.getSheetName(sheetIndex);
    }

    public int getSheetIndex(EvaluationSheet sheet) {
        return ((Sheet) sheet).index;
    }

    public int getSheetIndex(String sheetName) {
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            // The match ignores case, the first matching sheet wins, and -1 means no sheet has
            // that name.
            if (workbook.getSheetName(i).equalsIgnoreCase(sheetName)) {
                return i;
            }
        }
        return -1;
    }

    public EvaluationSheet getSheet(int sheetIndex) {
        // Created on first request; later calls for the same index return the same Sheet object.
        if (sheets[sheetIndex] == null) {
            sheets[sheetIndex] = new Sheet(sheetIndex);
        }
        return sheets[sheetIndex];
    }

    public ExternalSheet getExternalSheet(int externSheetIndex) {
        return null;
    }

    public int convertFromExternSheetIndex(int externSheetIndex) {
        // Extern sheet indexes are plain sheet indexes, so no conversion is needed.
        return externSheetIndex;
    }

    public EvaluationName getName(NamePtg namePtg) {
        throw new RuntimeException("Named ranges are not supported");
    }

    public String resolveNameXText(NameXPtg ptg) {
        throw new RuntimeException("External names are not supported");
    }

    public Ptg[] getFormulaTokens(EvaluationCell cell) {
        Cell c = (Cell) cell;
        // Parsed again on every call; no tokens are kept between evaluations.
        return FormulaParser.parse(c.cell.getCellFormula(), this, FormulaType.CELL, c.sheetIndex);
    }

    // FormulaParsingWorkbook

    public EvaluationName getName(String name, int sheetIndex) {
        return null;
    }

    public NameXPtg getNameXPtg(String name) {
        return null;
    }

    public int getExternalSheetIndex(String sheetName) {
        // Resolves a sheet named inside a formula, such as "Sheet2!A1". An unknown name throws, so
        // the formula fails to parse.
        int index = getSheetIndex(sheetName);
        if (index < 0) {
            throw new RuntimeException("No sheet named '" + sheetName + "'");
        }
        return index;
    }

    public int getExternalSheetIndex(String workbookName, String sheetName) {
        throw new RuntimeException("References to other workbooks are not supported");
    }

    public SpreadsheetVersion getSpreadsheetVersion() {
        // EXCEL2007 for one-based (.xlsx) sources, EXCEL97 otherwise; this sets the row and column
        // limits the parser accepts.
        return version;
    }

    private class Sheet implements EvaluationSheet {
        private final int index;

        Sheet(int index) {
            this.index = index;
        }

        public EvaluationCell getCell(int rowIndex, int columnIndex) {
            IRow row = getISheet(index).getRow(rowIndex);
            // A missing row or cell gives null instead of a wrapper. Each found cell is wrapped in
            // a new Cell.
            ICell cell = row != null ? row.getCell(columnIndex) : null;
            return cell != null ? new Cell(cell, index) : null;
        }
    }

    private class Cell implements EvaluationCell {
        private final ICell cell;
        private final int sheetIndex;

        Cell(ICell cell, int sheetIndex) {
            this.cell = cell;
            this.sheetIndex = sheetIndex;
        }

        public Object getIdentityKey() {
            // Cell wrappers are recreated on every lookup, so identity comes from the sheet and
            // the 0-based position. Row 2, column 1 of sheet 0 gives "0!2:1".
            return sheetIndex + "!" + getRowIndex() + ":" + getColumnIndex();
        }

        public EvaluationSheet getSheet() {
            return SSFEvaluationWorkbook.this.getSheet(sheetIndex);
        }

        public int getRowIndex() {
            return cell.getRowIndex() - indexBase;
        }

        public int getColumnIndex() {
            return cell.getColumnIndex() - indexBase;
        }

        /**
         * Text kept in a blank-typed .xlsx cell counts as a string.
         */
        public int getCellType() {
            int type = cell.getCellType();
            // Only non-empty text turns a blank cell into a string; null or "" leaves it blank.
            if (type == ICell.CELL_TYPE_BLANK && cell.getStringCellValue() != null
                    && cell.getStringCellValue().length() > 0) {
                return ICell.CELL_TYPE_STRING;
            }
            return type;
        }

        public double getNumericCellValue() {
            return cell.getNumericCellValue();
        }

        public String getStringCellValue() {
            return cell.getStringCellValue();
        }

        public boolean getBooleanCellValue() {
            return cell.getBooleanCellValue();
        }

        public int getErrorCellValue() {
            return cell.getErrorCellValue();
        }
    }
}
