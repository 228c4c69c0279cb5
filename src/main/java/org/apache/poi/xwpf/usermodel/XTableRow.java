/*
 * Represents a table row: init() collects its cell children in document order and takes its
 * properties child, after which getCells() and getHeight() answer XTable's per-row queries.
 */
package org.apache.poi.xwpf.usermodel;

import java.util.ArrayList;

import org.apache.poi.commonxml.model.XPOICachedObject;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ITableCell;
import org.apache.poi.wpf.ITableRow;
import org.apache.poi.wpf.IWPFDocument;
import org.xmlpull.v1.XmlPullParser;

public class XTableRow extends XPOICachedObject implements ITableRow
{
	private ArrayList<ITableCell> cells = new ArrayList<ITableCell>();
	private transient XWPFDocument m_document;
	private TableRowProperties props;

	/**
	 * props stays null until init() finds a TableRowProperties child; until then getHeight()
	 * returns -1 and setHeight() throws NullPointerException.
	 */
	public XTableRow(XmlPullParser xpp, XPOIBlockHelper _docHelper, XWPFDocument document)
	{
		super(xpp, _docHelper);
		m_document = document;
	}

	/**
	 * Rows built without a parser get empty properties, so setHeight() works at once.
	 */
	public XTableRow(XPOIBlockHelper _docHelper, IWPFDocument document)
	{
		super(_docHelper);
		m_document = (XWPFDocument) document;
		if(props == null)
		{
			props = new TableRowProperties();
		}
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.ITableRow#getCells()
	 */
	@Override
	public ArrayList<ITableCell> getCells()
	{
		return cells;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.ITableRow#getHeight()
	 */
	@Override
	public int getHeight()
	{
		return props != null ? props.getHeight() : -1;
	}

	@Override
	public void init() throws StorageException
	{
		super.init();
		
		if (m_children != null)
		{
			for (XPOIStubObject o : m_children)
			{
				if (o instanceof ITableCell)
				{
					// cells keeps child order, so an index here matches the cell index XTable
					// uses.
					cells.add((ITableCell)o);
				}
				else if (o instanceof TableRowProperties)
				{
					// If several properties children exist, the last one wins.
					props = (TableRowProperties)o;
				}
			}
		}

		clear();		
	}
	
	public void setHeight(int _height)
	{
		props.setHeight(_height);
	}

}
