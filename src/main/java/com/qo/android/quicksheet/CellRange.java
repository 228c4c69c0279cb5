/*
 * Inclusive rectangular block of cells, given by first and last row and column, with containment
 * tests and value equality. The constructor rejects negative starts, a last column of 10000 or
 * more, and an end before its start, so the smallest valid range is a single cell.
 */
package com.qo.android.quicksheet;

public class CellRange {
	
	/**
	 * Same column limit as CellCoordinate, kept as a separate constant here.
	 */
	public static final int MAX_COLUMN_INDEX = 10000;

	private int firstRow;
	private int firstCol;
	private int lastRow;
	private int lastCol;

	public CellRange(int firstRow, int firstCol, int lastRow, int lastCol) {
		if (!isValid(firstRow, firstCol, lastRow, lastCol)) {
			throw new IllegalArgumentException("Invalid cell range (" + firstRow + ", " + firstCol + ", " + lastRow + ", " + lastCol + ")");
		}
		
		this.firstRow = firstRow;
		this.firstCol = firstCol;
		this.lastRow = lastRow;
		this.lastCol = lastCol;
	}
	
	private static boolean isValid(int firstRow, int firstCol, int lastRow, int lastCol) {
        // lastRow has no upper limit, and firstCol stays below 10000 because it may not exceed
        // lastCol.
        return firstRow >= 0 && firstCol >= 0 && lastCol < MAX_COLUMN_INDEX && lastRow >= firstRow && lastCol >= firstCol;
    }

	public int getFirstRow() {
		return firstRow;
	}

	public int getFirstCol() {
		return firstCol;
	}

	public int getLastRow() {
		return lastRow;
	}

	public int getLastCol() {
		return lastCol;
	}
	
	/**
	 * Both bounds are inclusive.
	 */
	public boolean isRangeContainRow(int rowIndex) {
		return rowIndex >= firstRow && rowIndex <= lastRow;
	}
	
	public boolean isRangeContainColumn(int colIndex) {
		return colIndex >= firstCol && colIndex <= lastCol;
	}
	
	/**
	 * For a range of rows 2 to 4 and columns 1 to 3, cell (4, 3) is inside and (5, 3) is not.
	 */
	public boolean isRangeContainCell(int rowIndex, int colIndex) {
		return isRangeContainRow(rowIndex) && isRangeContainColumn(colIndex);
	}
	
	public boolean isRangeContainCell(CellCoordinate cellCoordinate) {
		return isRangeContainRow(cellCoordinate.getRow()) && isRangeContainColumn(cellCoordinate.getCol());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		CellRange cellRange = (CellRange) o;

		if (firstCol != cellRange.firstCol)
			return false;
		if (firstRow != cellRange.firstRow)
			return false;
		if (lastCol != cellRange.lastCol)
			return false;
		if (lastRow != cellRange.lastRow)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = firstRow;
		result = 31 * result + firstCol;
		result = 31 * result + lastRow;
		result = 31 * result + lastCol;
		return result;
	}

    @Override
    public String toString() {
        return "CellRange{" +
                "firstRow=" + firstRow +
                ", firstCol=" + firstCol +
                ", lastRow=" + lastRow +
                ", lastCol=" + lastCol +
                '}';
    }
}
