package org.apache.poi.hssf.util;

/**
 * A cell reference, optionally on a named sheet. Two references are equal when their sheet
 * names, rows and columns are equal; whether a part is absolute does not count, so the
 * reference read from "$B$1" finds the cell B1 in a map or set.
 */
public final class CellReference extends org.apache.poi.ss.util.CellReference {

    public CellReference(String cellRef) {
        super(cellRef);
    }

    public CellReference(int row, int col) {
        super(row, col);
    }

    public CellReference(int row, int col, boolean isRowAbs, boolean isColAbs) {
        super(row, col, isRowAbs, isColAbs);
    }

    public CellReference(String sheetName, int row, int col, boolean isRowAbs, boolean isColAbs) {
        super(sheetName, row, col, isRowAbs, isColAbs);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CellReference)) {
            return false;
        }
        CellReference other = (CellReference) o;
        String sheetName = getSheetName();
        return getRow() == other.getRow() && getCol() == other.getCol()
                && (sheetName == null ? other.getSheetName() == null : sheetName.equals(other.getSheetName()));
    }

    @Override
    public int hashCode() {
        String sheetName = getSheetName();
        return ((sheetName == null ? 0 : sheetName.hashCode()) * 31 + getRow()) * 31 + getCol();
    }
}
