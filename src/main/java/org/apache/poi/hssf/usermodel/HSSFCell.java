package org.apache.poi.hssf.usermodel;

import java.util.Date;
import java.util.regex.Pattern;

import org.apache.poi.hssf.model.HSSFFormulaParser;
import org.apache.poi.hssf.record.BlankRecord;
import org.apache.poi.hssf.record.BoolErrRecord;
import org.apache.poi.hssf.record.CellValueRecordInterface;
import org.apache.poi.hssf.record.LabelSSTRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.UnicodeString;
import org.apache.poi.hssf.record.aggregates.FormulaRecordAggregate;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ssf.ICell;

/**
 * A cell of an .xls sheet: one value record of the sheet (number, shared string, formula,
 * boolean or error, blank). Setting a value of another kind replaces the record in the sheet.
 */
public final class HSSFCell implements ICell {

    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    private final HSSFSheet sheet;
    private CellValueRecordInterface record;

    HSSFCell(HSSFSheet sheet, CellValueRecordInterface record) {
        this.sheet = sheet;
        this.record = record;
    }

    /**
     * @return true when the text, without surrounding spaces, is a decimal number ("12", "-1.5",
     *         ".5", "2E3")
     */
    public static boolean isStringDigit(String text) {
        return text != null && NUMBER.matcher(text.trim()).matches();
    }

    /**
     * @return the text without its leading "=", if it has one
     */
    public static String trimFormulaFirtsChar(String text) {
        if (text != null && text.startsWith("=")) {
            return text.substring(1);
        }
        return text;
    }

    public HSSFSheet getSheet() {
        return sheet;
    }

    public int getRowIndex() {
        return record.getRow();
    }

    public short getCellNum() {
        return record.getColumn();
    }

    public int getColumnIndex() {
        return record.getColumn();
    }

    public HSSFCellStyle getCellStyle() {
        return sheet.getWorkbook().getCellStyleAt(record.getXFIndex());
    }

    public int getCellType() {
        if (record instanceof NumberRecord) {
            return CELL_TYPE_NUMERIC;
        }
        if (record instanceof LabelSSTRecord) {
            return CELL_TYPE_STRING;
        }
        if (record instanceof FormulaRecordAggregate) {
            return CELL_TYPE_FORMULA;
        }
        if (record instanceof BoolErrRecord) {
            return ((BoolErrRecord) record).isBoolean() ? CELL_TYPE_BOOLEAN : CELL_TYPE_ERROR;
        }
        return CELL_TYPE_BLANK;
    }

    /**
     * For a formula cell, the kind of its cached result.
     */
    public int getCachedFormulaResultType() {
        if (!(record instanceof FormulaRecordAggregate)) {
            throw new IllegalStateException("Not a formula cell");
        }
        return ((FormulaRecordAggregate) record).getFormulaRecord().getCachedResultType();
    }

    public HSSFRichTextString getRichStringCellValue() {
        if (record instanceof LabelSSTRecord) {
            return new HSSFRichTextString(sheet.getWorkbook().getWorkbook(), (LabelSSTRecord) record);
        }
        return new HSSFRichTextString(getStringCellValue());
    }

    /**
     * @return the text of a string cell or of a formula's string result; "" for a blank cell
     */
    public String getStringCellValue() {
        if (record instanceof LabelSSTRecord) {
            UnicodeString text = sheet.getWorkbook().getWorkbook().getSSTString(((LabelSSTRecord) record).getSSTIndex());
            return text.getString();
        }
        if (record instanceof FormulaRecordAggregate) {
            String text = ((FormulaRecordAggregate) record).getStringValue();
            return text == null ? "" : text;
        }
        if (getCellType() == CELL_TYPE_BLANK) {
            return "";
        }
        throw new IllegalStateException("Cannot get a text value from a cell of type " + getCellType());
    }

    public double getNumericCellValue() {
        if (record instanceof NumberRecord) {
            return ((NumberRecord) record).getValue();
        }
        if (record instanceof FormulaRecordAggregate) {
            return ((FormulaRecordAggregate) record).getFormulaRecord().getValue();
        }
        if (getCellType() == CELL_TYPE_BLANK) {
            return 0.0;
        }
        throw new IllegalStateException("Cannot get a numeric value from a cell of type " + getCellType());
    }

    public Date getDateCellValue() {
        if (getCellType() == CELL_TYPE_BLANK) {
            return null;
        }
        return HSSFDateUtil.getJavaDate(getNumericCellValue(), sheet.getWorkbook().getWorkbook().isUsing1904DateWindowing());
    }

    public boolean getBooleanCellValue() {
        if (record instanceof BoolErrRecord) {
            return ((BoolErrRecord) record).getBooleanValue();
        }
        if (record instanceof FormulaRecordAggregate) {
            return ((FormulaRecordAggregate) record).getFormulaRecord().getCachedBooleanValue();
        }
        return false;
    }

    public byte getErrorCellValue() {
        if (record instanceof BoolErrRecord) {
            return ((BoolErrRecord) record).getErrorValue();
        }
        if (record instanceof FormulaRecordAggregate) {
            return (byte) ((FormulaRecordAggregate) record).getFormulaRecord().getCachedErrorValue();
        }
        return 0;
    }

    /**
     * @return the formula text, without the leading "="
     */
    public String getCellFormula() {
        if (!(record instanceof FormulaRecordAggregate)) {
            throw new IllegalStateException("Not a formula cell");
        }
        return HSSFFormulaParser.toFormulaString(sheet.getWorkbook(), ((FormulaRecordAggregate) record).getFormulaTokens());
    }

    public boolean isCellWithoutData() {
        return getCellType() == CELL_TYPE_BLANK;
    }

    /**
     * Sets a number; a formula cell keeps its formula and takes the number as its result.
     */
    public void setCellValue(double value) {
        if (record instanceof FormulaRecordAggregate) {
            ((FormulaRecordAggregate) record).setCachedDoubleResult(value);
            return;
        }
        NumberRecord number = new NumberRecord();
        number.setValue(value);
        replaceRecord(number);
    }

    /**
     * Sets the text the user typed: "=..." gives a formula (#NAME? when it does not parse), a number
     * string a number, "" a blank cell, other text a string.
     */
    public void setCellValue(String value) {
        String text = trimFormulaFirtsChar(value);
        if (value == null || value.length() == 0) {
            replaceRecord(new BlankRecord());
        } else if (value.startsWith("=")) {
            try {
                setCellFormula(text);
            } catch (RuntimeException e) {
                BoolErrRecord error = new BoolErrRecord();
                error.setValue((byte) HSSFErrorConstants.ERROR_NAME);
                replaceRecord(error);
            }
        } else if (isStringDigit(text)) {
            NumberRecord number = new NumberRecord();
            number.setValue(Double.parseDouble(text.trim()));
            replaceRecord(number);
        } else {
            LabelSSTRecord label = new LabelSSTRecord();
            label.setSSTIndex(sheet.getWorkbook().getWorkbook().addSSTString(new UnicodeString(text)));
            replaceRecord(label);
        }
    }

    /**
     * Sets a formula; a formula that does not parse throws a RuntimeException and leaves the
     * cell as it was.
     */
    public void setCellFormula(String formula) {
        int sheetIndex = sheet.getWorkbook().getSheetIndex(sheet);
        org.apache.poi.hssf.record.formula.Ptg[] ptgs = HSSFFormulaParser.parse(formula, sheet.getWorkbook(), 0, sheetIndex);
        if (record instanceof FormulaRecordAggregate) {
            ((FormulaRecordAggregate) record).setParsedExpression(ptgs);
            return;
        }
        FormulaRecordAggregate aggregate = sheet.getSheet().getRowsAggregate().createFormula(getRowIndex(), getColumnIndex());
        aggregate.setParsedExpression(ptgs);
        aggregate.getFormulaRecord().setValue(0);
        replaceRecord(aggregate);
    }

    /**
     * Sets an error code; a formula cell keeps its formula and takes the error as its result.
     */
    public void setCellErrorValue(byte value) {
        if (record instanceof FormulaRecordAggregate) {
            ((FormulaRecordAggregate) record).setCachedErrorResult(value);
            return;
        }
        BoolErrRecord error = new BoolErrRecord();
        error.setValue(value);
        replaceRecord(error);
    }

    /**
     * Sets a boolean; a formula cell keeps its formula and takes it as its result.
     */
    public void setCellValue(boolean value) {
        if (record instanceof FormulaRecordAggregate) {
            ((FormulaRecordAggregate) record).setCachedBooleanResult(value);
            return;
        }
        BoolErrRecord bool = new BoolErrRecord();
        bool.setValue(value);
        replaceRecord(bool);
    }

    /**
     * Sets a string; a formula cell keeps its formula and takes it as its result.
     */
    public void setCellValue(RichTextString value) {
        if (record instanceof FormulaRecordAggregate) {
            ((FormulaRecordAggregate) record).setCachedStringResult(value.getString());
            return;
        }
        LabelSSTRecord label = new LabelSSTRecord();
        label.setSSTIndex(sheet.getWorkbook().getWorkbook().addSSTString(new UnicodeString(value.getString())));
        replaceRecord(label);
    }

    private void replaceRecord(CellValueRecordInterface newRecord) {
        newRecord.setRow(record.getRow());
        newRecord.setColumn(record.getColumn());
        newRecord.setXFIndex(record.getXFIndex());
        sheet.getSheet().removeValueRecord(record.getRow(), record);
        sheet.getSheet().addValueRecord(record.getRow(), newRecord);
        record = newRecord;
    }

    @Override
    public String toString() {
        return new org.apache.poi.hssf.util.CellReference(getRowIndex(), getColumnIndex()).formatAsString();
    }
}
