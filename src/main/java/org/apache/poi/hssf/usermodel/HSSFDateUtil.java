package org.apache.poi.hssf.usermodel;

import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ssf.ICell;
import org.apache.poi.ssf.ICellStyle;

/**
 * Date helpers for cells of either workbook format; the conversions between Excel and Java
 * dates are inherited.
 */
public class HSSFDateUtil extends DateUtil {

    /**
     * @return true for a numeric cell holding a valid Excel date in a date format
     */
    public static boolean isCellDateFormatted(ICell cell) {
        if (cell == null || cell.getCellType() != ICell.CELL_TYPE_NUMERIC) {
            return false;
        }
        ICellStyle style = cell.getCellStyle();
        return style != null && isValidExcelDate(cell.getNumericCellValue())
                && isADateFormat(style.getDataFormat(), style.getDataFormatString());
    }
}
