/*
 * Mutable row and column pair with value equality and an int key that packs both, for looking
 * cells up in maps or sparse arrays. Rows must be non-negative and columns between 0 and 9999;
 * this is checked at construction and after each shift.
 */
package com.qo.android.quicksheet;

public class CellCoordinate {

	/**
	 * Exclusive upper bound for columns, and also the multiplier in getUniqueKey.
	 */
	public static final int MAX_COLUMN_INDEX = 10000;

	private int row;
	private int col;

	public CellCoordinate(int row, int col) {
		if (!CellCoordinate.isValid(row, col)) {
			throw new IllegalArgumentException("Invalid cell coordinate (" + row + ", " + col + ")");
		}
		this.row = row;
		this.col = col;
	}

	private static boolean isValid(int row, int col) {
		return row >= 0 && col >= 0 && col < MAX_COLUMN_INDEX;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	/**
	 * The setters change the value without the range check.
	 */
	public void setRow(int row) {
		this.row = row;
	}

	public void setCol(int col) {
		this.col = col;
	}
	
	/**
	 * The key is row * 10000 + col, so row 3, col 25 gives 30025. Because col stays below 10000,
	 * distinct coordinates give distinct keys as long as the product fits in an int.
	 */
	public int getUniqueKey() {
		return row * MAX_COLUMN_INDEX + col;
	}

	/**
	 * shifting from current position
	 * 
	 * @param shiftingValue
	 */
	public void shiftHorizontal(int shiftingValue) {
		col += shiftingValue;
		if (!CellCoordinate.isValid(row, col)) {
			throw new IllegalArgumentException("Invalid cell coordinate (" + row + ", " + col + ")");
		}
	}
	
	/**
	 * shifting from current position
	 * 
	 * @param shiftingValue
	 */
	public void shiftVertical(int shiftingValue) {
		row += shiftingValue;
		if (!CellCoordinate.isValid(row, col)) {
			throw new IllegalArgumentException("Invalid cell coordinate (" + row + ", " + col + ")");
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		CellCoordinate that = (CellCoordinate) o;

		if (col != that.col)
			return false;
		if (row != that.row)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = row;
		result = 31 * result + col;
		return result;
	}

    @Override
    public String toString() {
        return "CellCoordinate{" +
                "row=" + row +
                ", col=" + col +
                '}';
    }
}
