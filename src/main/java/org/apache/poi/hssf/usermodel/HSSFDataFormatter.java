package org.apache.poi.hssf.usermodel;

import java.math.BigDecimal;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ssf.ICell;
import org.apache.poi.ssf.ICellStyle;

/**
 * Formats the values of cells of either workbook format as text, by the number formats of their
 * styles.
 */
public final class HSSFDataFormatter extends DataFormatter {

    /** The format dates are edited in. */
    private static final String DATE_EDIT_FORMAT = "m/d/yyyy";

    /** The format dates with a time of day are edited in. */
    private static final String DATE_TIME_EDIT_FORMAT = "m/d/yyyy h:mm:ss";

    /**
     * @return the text the cell shows: a number or date in its style's format, a string, TRUE or
     *         FALSE, an error text; a formula cell shows its cached result so
     */
    public String formatCellValue(ICell cell) {
        if (cell == null) {
            return "";
        }
        int type = cell.getCellType();
        if (type == ICell.CELL_TYPE_FORMULA) {
            type = cell.getCachedFormulaResultType();
        }
        switch (type) {
        case ICell.CELL_TYPE_NUMERIC:
            ICellStyle style = cell.getCellStyle();
            if (style == null) {
                return formatRawCellContents(cell.getNumericCellValue(), 0, "General");
            }
            return formatRawCellContents(cell.getNumericCellValue(), style.getDataFormat(), style.getDataFormatString());
        case ICell.CELL_TYPE_STRING:
            return cell.getStringCellValue();
        case ICell.CELL_TYPE_BOOLEAN:
            return cell.getBooleanCellValue() ? "TRUE" : "FALSE";
        case ICell.CELL_TYPE_ERROR:
            return HSSFErrorConstants.getText(cell.getErrorCellValue());
        default:
            return "";
        }
    }

    /**
     * @return the text a date or percentage cell is edited as: the date as m/d/yyyy (with the
     *         time when it has one), the percentage as its full value with "%"; other cells as
     *         formatCellValue gives them
     */
    public String formatCellText(ICell cell) {
        if (cell != null && cell.getCellType() == ICell.CELL_TYPE_NUMERIC) {
            double value = cell.getNumericCellValue();
            if (HSSFDateUtil.isCellDateFormatted(cell)) {
                String format = value == Math.floor(value) ? DATE_EDIT_FORMAT : DATE_TIME_EDIT_FORMAT;
                return formatRawCellContents(value, -1, format);
            }
            ICellStyle style = cell.getCellStyle();
            if (style != null && style.getDataFormatString().indexOf('%') != -1) {
                return new BigDecimal(Double.toString(value)).movePointRight(2).stripTrailingZeros().toPlainString() + "%";
            }
        }
        return formatCellValue(cell);
    }
}
