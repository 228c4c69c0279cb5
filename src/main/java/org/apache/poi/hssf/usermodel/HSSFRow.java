package org.apache.poi.hssf.usermodel;

import java.util.Iterator;
import java.util.TreeMap;

import org.apache.poi.hssf.record.BlankRecord;
import org.apache.poi.hssf.record.RowRecord;
import org.apache.poi.ssf.IRow;

/**
 * A row of an .xls sheet: its ROW record and its cells by column.
 */
public final class HSSFRow implements IRow {

    /** The XF index of the workbook's default cell style. */
    private static final short DEFAULT_CELL_STYLE = 0x0F;

    private final HSSFSheet sheet;
    private final RowRecord row;
    private final TreeMap<Integer, HSSFCell> cells = new TreeMap<Integer, HSSFCell>();

    HSSFRow(HSSFSheet sheet, RowRecord row) {
        this.sheet = sheet;
        this.row = row;
    }

    void addCell(HSSFCell cell) {
        cells.put(cell.getColumnIndex(), cell);
    }

    public int getRowNum() {
        return row.getRowNumber();
    }

    /** @return the first column holding a cell, or -1 for a row without cells */
    public short getFirstCellNum() {
        return cells.isEmpty() ? -1 : cells.firstKey().shortValue();
    }

    /** @return the last column holding a cell plus one, or -1 for a row without cells */
    public short getLastCellNum() {
        return cells.isEmpty() ? -1 : (short) (cells.lastKey() + 1);
    }

    public HSSFCell getCell(int columnIndex) {
        return cells.get(columnIndex);
    }

    public Iterator<HSSFCell> cellIterator() {
        return cells.values().iterator();
    }

    /** @return the row's style when the row is formatted, else null */
    public HSSFCellStyle getRowStyle() {
        return isFormatted() ? sheet.getWorkbook().getCellStyleAt(row.getXFIndex()) : null;
    }

    public boolean isFormatted() {
        return row.getFormatted();
    }

    public void setHeight(short heightInTwips) {
        row.setBadFontHeight(true);
        row.setHeight(heightInTwips);
    }

    /** @return the height in twips; the sheet's default when the row has none of its own */
    public short getHeight() {
        short height = row.getHeight();
        if ((height & 0x8000) != 0) {
            return sheet.getDefaultRowHeight();
        }
        return (short) (height & 0x7FFF);
    }

    /** Creates a blank cell in the default style. */
    public HSSFCell createCell(int columnIndex) {
        BlankRecord blank = new BlankRecord();
        blank.setRow(getRowNum());
        blank.setColumn((short) columnIndex);
        blank.setXFIndex(DEFAULT_CELL_STYLE);
        sheet.getSheet().addValueRecord(getRowNum(), blank);
        HSSFCell cell = new HSSFCell(sheet, blank);
        addCell(cell);
        return cell;
    }
}
