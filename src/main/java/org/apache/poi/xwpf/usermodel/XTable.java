/*
 * Holds one table of a Word document: the rows collected from its parsed children, the grid column
 * widths, and the per-cell queries that renderers make by row and cell index. Each constructor
 * sets the document's in-table flag, and init() clears it again only after super.init() returns,
 * so the flag stays on for everything in between. init() then gathers the rows, clears the
 * children, caches the table and adds it to the document, in that order. Cell widths come from the
 * grid when any grid widths were added, and otherwise from the cell itself.
 */
package org.apache.poi.xwpf.usermodel;

import android.graphics.Color;

import java.util.ArrayList;

import org.apache.poi.commonxml.model.XPOICachedObject;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ITable;
import org.apache.poi.wpf.ITableCell;
import org.apache.poi.wpf.ITableProperties;
import org.apache.poi.wpf.ITableRow;
import org.apache.poi.xwpf.model.XPOIBlock;
import org.xmlpull.v1.XmlPullParser;

public class XTable extends XPOIBlock implements ITable
{

	private ArrayList<ITableRow> rows = new ArrayList<ITableRow>();
	/**
	 * Widths of the table grid columns in order; a cell that covers several columns sums a run of
	 * these.
	 */
	private ArrayList<Integer> gridColWidths = new ArrayList<Integer>();
	private String stringAlignment;
	
	/**
	 * Static, so every table returns this same properties object from getProps().
	 */
	private static XTableProperties tableProperties = new XTableProperties();

	public XTable(XmlPullParser xpp, XPOIBlockHelper _docHelper, XWPFDocument document, SectionDescription sdi)
	{
		super(xpp, _docHelper, document, sdi);
		document.setInTable(true);
	}
	
	public XTable(XPOIBlockHelper blockHelper, XWPFDocument document)
	{
		super(blockHelper, document);
		document.setInTable(true);
	}

	public XTable(XPOIBlockHelper _docHelper, XWPFDocument document, SectionDescription sdi)
	{
		super(_docHelper, document, sdi);
		document.setInTable(true);
	}

	
	@Override
	public ArrayList<ITableRow> getRows()
	{
		return rows;
	}
	
	@Override
	public ITableCell getCell(int rowIdx, int cellIdx)
	{
		// The cell must be an XPOICachedObject or the cast below throws ClassCastException; it is
		// given this table's block helper before being returned.
		ITableCell iTableCell = getRows().get(rowIdx).getCells().get(cellIdx);
		((XPOICachedObject)iTableCell).setBlockHelper(m_blockHelper);
		return iTableCell;
	}

	@Override
	public void init() throws StorageException
	{
		super.init();
		// The flag is cleared before the rows are gathered, so it covers only the work done in the
		// constructor and super.init().
		m_document.setInTable(false);
		if (m_children != null)
			for (XPOIStubObject o : m_children)
			{
				if (o instanceof ITableRow)
				{
					rows.add((ITableRow)o);
				}
			}
		clear();
		
		toCache();
		
		addToDocument();
	}

	@Override
	public int getNumRows()
	{
		return rows.size();
	}

	@Override
	public int getNumCells(int rowIdx)
	{
		return rows.get(rowIdx).getCells().size();
	}
	
	public void addGridColWidth(int colW)
	{
		gridColWidths.add(colW);
	}

	@Override
	public int getRowHeight(int rowIdx)
	{
		int height = 0;
		ITableRow row = rows.get(rowIdx);
		// Returns the row's own height, which is -1 for an XTableRow without properties.
		height = row.getHeight();
		
		return height;
	}

	public void setAlignment(String align)
	{
		this.stringAlignment = align;
	}

	/**
	 * Maps a cell's position in its row to its first grid column by summing the spans of the cells
	 * before it, counting a span of 0 or less (such as the -1 a cell without properties reports)
	 * as 1. For spans [2, -1, 3] and cellIdx 2 the result is 2 + 1 = 3. Any exception ends the sum
	 * early and returns what was added so far.
	 */
	public int getRealCellIndex(int rowIdx, int cellIdx)
	{
		int rslt = 0;

		try
		{
			for (int i = 0; i < cellIdx; i++)
			{
				ITableCell cell = rows.get(rowIdx).getCells().get(i);
				int cellGridSpan = cell.getGridSpan();
				if(cellGridSpan <= 0)
				{
					cellGridSpan = 1;
				}
				rslt += cellGridSpan;
			}
		}
		catch (Throwable e)
		{
		}
		
		return rslt;
	}

	@Override
	public int getCellWidth(int rowIdx, int cellIdx)
	{
		int cellW = 0;

		try
		{
			// With grid widths [100, 200, 300, 400, 500], a cell starting at grid column 3 with
			// span 2 gets 400 + 500 = 900. Any exception, such as an index past the grid, returns
			// the width summed so far, which is 0 if nothing was added.
			boolean takeWidthsFromGrid = gridColWidths.size() > 0;
			ITableCell cell = rows.get(rowIdx).getCells().get(cellIdx);
			if (takeWidthsFromGrid)
			{
				int realCellIdx = getRealCellIndex(rowIdx, cellIdx);
				int cellGridSpan = cell.getGridSpan();
				if(cellGridSpan <= 0)
				{
					cellGridSpan = 1;
				}
				for (int i = realCellIdx; i < realCellIdx + cellGridSpan; i++)
				{
					cellW += gridColWidths.get(i);
				}
			}
			else
			{
				cellW = cell.getWidth();
			}
		}
		catch (Throwable e)
		{
		}
		
		return cellW;
	}

	@Override
    public String getCellVAlign(int rowIdx, int cellIdx)
    {
        ITableCell cell = rows.get(rowIdx).getCells().get(cellIdx);
        
        return cell.getVAlign();
    }

    @Override
	public int getCellBackColor(int rowIdx, int cellIdx)
	{
    	ITableCell cell = rows.get(rowIdx).getCells().get(cellIdx);
		int color = cell.getCellBackColor();
		// The stored value is BGR-ordered: its lowest byte, which Color.blue reads, becomes red,
		// so 0x0000FF turns into opaque red 0xFFFF0000. A cell without properties reports -1,
		// which becomes opaque white.
		return Color.argb(0xFF, Color.blue(color), Color.green(color), Color.red(color));
	}
    

    @Override
    public boolean isCellVerticallyMerged(int rowIdx, int cellIdx)
    {
        ITableCell cell = rows.get(rowIdx).getCells().get(cellIdx);
                
        // Any non-null vMerge value counts as merged, including "restart".
        return cell.getVMerge() != null;
    }
	
	@Override
	public boolean isCellFirstVerticallyMerged(int rowIdx, int cellIdx)
	{
	    ITableCell cell = rows.get(rowIdx).getCells().get(cellIdx);
		
		// Only "restart" marks the first cell of a vertical merge; continuation cells return
		// false.
		return (cell.getVMerge() != null && cell.getVMerge().equals("restart"));
	}
	
	@Override
	public ITableProperties getProps()
	{
		return tableProperties;
	}
}
