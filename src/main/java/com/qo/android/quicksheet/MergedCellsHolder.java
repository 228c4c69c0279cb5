/*
 * Indexes a sheet's merged regions, which arrive as range reference strings, for fast lookup. The
 * constructor parses each region once into three structures: a map from every cell of the region
 * to its top-left main cell, a set of main cells, and a list of CellRange objects. Queries then
 * answer whether a cell is merged or main, how large a region is from its main cell, and the main
 * or end row and column for any merged cell. When the sheet has no merged regions, these
 * structures stay null and the merged and main checks return false.
 */
package com.qo.android.quicksheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.poi.ssf.ISheet;
import org.apache.poi.ssf.utils.ConvertionHelper;

public class MergedCellsHolder {

	private HashMap<CellCoordinate, CellCoordinate> mergedCellsMap;
	private HashSet<CellCoordinate> mainMergedCellsSet;
	private List<String> originalMergedCellRegions;
	private List<CellRange> mergedCellRegions;

	public MergedCellsHolder(ISheet activeSheet) {
		// The list is held as returned; hasMergedCells tests it for null and for size.
		originalMergedCellRegions = activeSheet.getMergeCells();
		if (hasMergedCells()) {
			mergedCellsMap = new HashMap<CellCoordinate, CellCoordinate>();
			mainMergedCellsSet = new HashSet<CellCoordinate>();
			mergedCellRegions = new ArrayList<CellRange>();
			
			for (String mergedCells : originalMergedCellRegions) {
				List<String> mergedCellsList = ConvertionHelper.parseCellsRange(mergedCells);
				String mainMergedCell = ConvertionHelper.parseTopLeftValueFromRange(mergedCells);
				CellCoordinate mainMergedCellCoordinate = new CellCoordinate(ConvertionHelper.parseRowIndexFromCellReference(mainMergedCell),
						ConvertionHelper.parseColumnIndexFromCellReference(mainMergedCell));
				
				for (String mergeCell : mergedCellsList) {
					CellCoordinate mergeCellCoordinate = new CellCoordinate(ConvertionHelper.parseRowIndexFromCellReference(mergeCell),
							ConvertionHelper.parseColumnIndexFromCellReference(mergeCell));
					// A cell that appears in two regions keeps the main cell of the region listed
					// later, because put replaces the earlier value.
					mergedCellsMap.put(mergeCellCoordinate, mainMergedCellCoordinate);
				}
				
				mainMergedCellsSet.add(mainMergedCellCoordinate);
				mergedCellRegions.add(createCellsRange(mergedCells));
			}
		}
	}

	/**
	 * Throws IllegalArgumentException through CellRange when the parsed corners are negative,
	 * reversed or past the column limit.
	 */
	public static CellRange createCellsRange(String fullReferenceValue) {
		String leftTopValue = ConvertionHelper.parseTopLeftValueFromRange(fullReferenceValue);
		String rightBottomValue = ConvertionHelper.parseBottomRightValueFromRange(fullReferenceValue);
		int startColumnIndex = ConvertionHelper.parseColumnIndexFromCellReference(leftTopValue);
		int endColumnIndex = ConvertionHelper.parseColumnIndexFromCellReference(rightBottomValue);
		int startRowIndex = ConvertionHelper.parseRowIndexFromCellReference(leftTopValue);
		int endRowIndex = ConvertionHelper.parseRowIndexFromCellReference(rightBottomValue);
		return new CellRange(startRowIndex, startColumnIndex, endRowIndex, endColumnIndex);
	}

	public boolean hasMergedCells() {
		return originalMergedCellRegions != null && originalMergedCellRegions.size() > 0;
	}

	public boolean isMergedCell(int row, int col) {
		boolean result = false;

		if (hasMergedCells()) {
			CellCoordinate cellCoordinate = new CellCoordinate(row, col);
			// A cell counts as merged when it has a map entry; a negative row or a column of 10000
			// or more throws from CellCoordinate before the lookup.
			result = mergedCellsMap.get(cellCoordinate) != null ? true : false;
		}

		return result;
	}

	public boolean isMainMergedCell(int row, int col) {
		boolean result = false;

		if (hasMergedCells()) {
			result = mainMergedCellsSet.contains(new CellCoordinate(row, col));
		}

		return result;
	}

	/**
	 * The count is inclusive, so a region with first column 1 and last column 3 gives 3; a cell
	 * that is not a main cell throws RuntimeException.
	 */
	public int getMergedCellsHorizontalCount(int mainMergedCellRow, int mainMergedCellCol) {
		if (!isMainMergedCell(mainMergedCellRow, mainMergedCellCol)) {
			throw new RuntimeException("Cell is not top left main merged cell");
		}
		CellRange mergeCellRegion = getMergedCellsRegion(mainMergedCellRow, mainMergedCellCol);
		return mergeCellRegion.getLastCol() - mergeCellRegion.getFirstCol() + 1;
	}
	
	public int getMergedCellsVerticalCount(int mainMergedCellRow, int mainMergedCellCol) {
		if (!isMainMergedCell(mainMergedCellRow, mainMergedCellCol)) {
			throw new RuntimeException("Cell is not top left main merged cell");
		}
		
		CellRange mergeCellRegion = getMergedCellsRegion(mainMergedCellRow, mainMergedCellCol);
		
		return mergeCellRegion.getLastRow() - mergeCellRegion.getFirstRow() + 1;
	}

	/**
	 * Linear search by top-left corner; it returns null when no region starts at the given cell.
	 */
	public CellRange getMergedCellsRegion(int mainMergedCellRow, int mainMergedCellCol) {
		CellRange result = null;

		for (CellRange mergedCellsRegion : mergedCellRegions) {
			if (mergedCellsRegion.getFirstRow() == mainMergedCellRow &&
				mergedCellsRegion.getFirstCol() == mainMergedCellCol) {
				result = mergedCellsRegion;
				break;
			}
		}

		return result;
	}

	public int getMainMergedCellRowIndexInCellsRegion(int mergedCellRow, int mergedCellCol) {
		if (!isMergedCell(mergedCellRow, mergedCellCol)) {
			throw new RuntimeException("Cell is not merged cell");
		}
		return mergedCellsMap.get(new CellCoordinate(mergedCellRow, mergedCellCol)).getRow();
	}

	public int getMainMergedCellColumnIndexInCellsRegion(int mergedCellRow, int mergedCellCol) {
		if (!isMergedCell(mergedCellRow, mergedCellCol)) {
			throw new RuntimeException("Cell is not merged cell");
		}
		return mergedCellsMap.get(new CellCoordinate(mergedCellRow, mergedCellCol)).getCol();
	}
	
	/**
	 * Any cell of a region whose main cell is at row 1 and which spans 4 rows gives 1 + 4 - 1 = 4;
	 * a cell in no region throws RuntimeException.
	 */
	public int getEndMergedCellRowIndexInCellsRegion(int mergedCellRow, int mergedCellCol) {
	    int mainCellRow = getMainMergedCellRowIndexInCellsRegion(mergedCellRow, mergedCellCol);
	    int mainCellCol = getMainMergedCellColumnIndexInCellsRegion(mergedCellRow, mergedCellCol);
	    
	    int vMergedCells = getMergedCellsVerticalCount(mainCellRow, mainCellCol);
	    
	    return mainCellRow + vMergedCells - 1;
	}
	
	public int getEndMergedCellColumnIndexInCellsRegion(int mergedCellRow, int mergedCellCol) {
	    int mainCellRow = getMainMergedCellRowIndexInCellsRegion(mergedCellRow, mergedCellCol);
        int mainCellCol = getMainMergedCellColumnIndexInCellsRegion(mergedCellRow, mergedCellCol);
        
        int hMergedCells = getMergedCellsHorizontalCount(mainCellRow, mainCellCol);
        
        return mainCellCol + hMergedCells - 1;
	}

}
