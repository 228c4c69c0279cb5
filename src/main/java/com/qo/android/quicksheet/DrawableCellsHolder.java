/*
 * Lazily builds and caches one Drawable per sheet cell, keyed by CellCoordinate's unique key and
 * sized from the column and row start positions reported by the DocAdapter. A merged region gets a
 * single drawable, built for its main cell and spanning all of the region's columns and rows; the
 * region's other cells get null. setDocAdapter must be called before the first getCellDrawable.
 * removeCellDrawable and removeAllCellDrawables drop cached entries so that the next request
 * rebuilds them.
 */
package com.qo.android.quicksheet;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.qo.logger.Log;

public class DrawableCellsHolder {

	private SparseArray<Drawable> drawableCells;
	private DocAdapter docAdapter;

	public DrawableCellsHolder() {
		drawableCells = new SparseArray<Drawable>();
	}
	
	public void setDocAdapter(DocAdapter docAdapter) {
		this.docAdapter = docAdapter;
	}

	/**
	 * Null results are not stored, so a cell with no drawable is recomputed on every call.
	 */
	public Drawable getCellDrawable(CellCoordinate cellCoordinate) {
		int key = cellCoordinate.getUniqueKey();
		Drawable cell = drawableCells.get(key);
		
		if (cell == null) {
			
			try {
				cell = createCellDrawable(cellCoordinate);
			} catch (Throwable t) {
			    // On OutOfMemoryError the whole cache is dropped, a collection is requested, and
			    // after a one-second pause the creation is tried once more; other failures are
			    // logged and return null.
			    if (t instanceof java.lang.OutOfMemoryError) {
			        drawableCells.clear();
			        System.gc();
			        
			        try {
			            Thread.sleep(1000);
			        } catch (InterruptedException e) {}
			        
			        try {
			            cell = createCellDrawable(cellCoordinate);
			        } catch (Throwable retryError) {
			            Log.error("getCellDrawable error");
			            Log.error(retryError);
			            return null;
			        }
			    } else {
	                Log.error("getCellDrawable error");
	                Log.error(t);
	                
	                return null;
			    }
			}
			
			if (cell != null) {
				drawableCells.put(key, cell);
			}
		} 
		
		return cell;
	}

	private Drawable createCellDrawable(CellCoordinate cellCoordinate) throws Exception {
		Drawable cell = null;
		int row = cellCoordinate.getRow();
		int col = cellCoordinate.getCol();

        // The width is the gap to the next column's start minus one, so starts at 100 and 164 give
        // 63. A gap of 1 or less yields a value below 1, and the cell gets no drawable.
        final int cellDrawableWidth = docAdapter.getCellStartX(cellCoordinate.getCol() + 1) - docAdapter.getCellStartX(cellCoordinate.getCol()) - 1;
        final int cellDrawableHeight = docAdapter.getCellStartY(cellCoordinate.getRow() + 1) - docAdapter.getCellStartY(cellCoordinate.getRow()) - 1;
		
		if (cellDrawableWidth < 1 || cellDrawableHeight < 1) {
		    return null;
		}
		
		// a merged region is drawn only from its main cell, spanning the whole region
		if (docAdapter.isMergeCell(cellCoordinate)) {
		    if (docAdapter.isMainMergedCell(cellCoordinate)) {
		        int hCount = docAdapter.getHorizontalCellsCountForMainMergedCell(cellCoordinate.getRow(), cellCoordinate.getCol());
		        int vCount = docAdapter.getVerticalCellsCountForMainMergedCell(cellCoordinate.getRow(), cellCoordinate.getCol());
		        
		        // For a main cell at column 2 spanning 3 columns, the width runs from the start of
		        // column 2 to the start of column 5, minus one.
		        int width = docAdapter.getCellStartX(col+hCount) - docAdapter.getCellStartX(col) - 1;
		        int height = docAdapter.getCellStartY(row+vCount) - docAdapter.getCellStartY(row) - 1;
		        
		        QSCell2003 iCell = docAdapter.getCell(cellCoordinate);
			    cell = iCell.getDrawable(width, height);
		    }
		} else {
		    QSCell2003 iCell = docAdapter.getCell(cellCoordinate);
		    cell = iCell.getDrawable(cellDrawableWidth, cellDrawableHeight);
		}
		
		return cell;
	}
	
	public void removeCellDrawable(int row, int col) {
		// The key goes through CellCoordinate, so a negative index or a column of 10000 or more
		// throws instead of removing anything.
		int key = new CellCoordinate(row, col).getUniqueKey();
		drawableCells.remove(key);
	}

	public void removeAllCellDrawables() {
		this.drawableCells.clear();
	}
}
