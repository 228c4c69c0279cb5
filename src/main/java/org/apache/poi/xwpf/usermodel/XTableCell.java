/*
 * Represents a table cell as a paragraph collection plus optional cell properties. init() records
 * the shared IDs of the child paragraphs and takes the properties child. When no properties exist,
 * the getters fall back to defaults: -1 for color, width and span, null for vMerge and shading,
 * and "top" for vertical alignment.
 */
package org.apache.poi.xwpf.usermodel;

import com.qo.android.quickword.QWUtils;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ITableCell;
import org.apache.poi.xwpf.model.XParagraphCollection;
import org.xmlpull.v1.XmlPullParser;

public class XTableCell extends XParagraphCollection implements ITableCell
{
	private TableCellProperties props;
	
	/**
	 * props stays null until init() finds a TableCellProperties child.
	 */
	public XTableCell(XmlPullParser xpp, XPOIBlockHelper _docHelper, XWPFDocument document)
	{
		super(xpp, _docHelper, document);
	}

	/**
	 * Cells built without a parser start with empty properties, so the setters take effect at
	 * once.
	 */
	public XTableCell(XWPFDocument document)
	{
		super(document);
		props = new TableCellProperties();
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.ITableCell#getCellBackColor()
	 */
	@Override
	public int getCellBackColor()
	{
		return props != null ? props.getCellFillColor() : -1;
	}

	@Override
	public int getWidth()
	{
		return props != null ? props.getWidth() : -1;
	}
	
	@Override
	public String getVMerge()
	{
		return props != null ? props.getVMerge() : null;
	}
	
	@Override
	public int getGridSpan()
	{
		return props != null ? props.getGridSpan() : -1;
	}
	
	@Override
	public String getVAlign()
	{
		return props != null ? props.getVAlign() : "top";
	}
	
	@Override
	public Shading getShading()
	{
		// Like the other getters, this one returns null when props is missing.
		return props != null ? props.getShading() : null;
	}
	
	@Override
	public void init() throws StorageException
	{
		super.init();
		
		if (m_children != null)
		{
			for (XPOIStubObject o : m_children)
			{
				if (o instanceof XParagraph)
				{
					paragraphsID.add(((XParagraph)o).getSharedID());
				}
				else if (o instanceof TableCellProperties)
				{
					// If several properties children exist, the last one wins.
					props = (TableCellProperties)o;
				}
			}
		}
		clear();
	}
	
	public void setWidth(int _width)
	{
		// Requires props: on a parsed cell that has no properties child, this throws
		// NullPointerException.
		props.setWidth(_width);
	}
	
	public void setCellBackColor(int bgr)
	{
		// Reuses the current shading or makes a new one and sets its fill to the hex string of the
		// BGR value; the shading is stored only when props exists, otherwise the change is lost.
		Shading shading = getShading();
		
		if (shading == null)
		{
			shading = new Shading();
		}
		
		QWUtils.colorToString(bgr, true);
		shading.setFill(QWUtils.colorToString(bgr, true));
		
		if (props != null)
		{
			props.setShading(shading);
		}
	}

	public void setVMerge(String vmerge)
	{
		if (props != null)
		{
			props.setVMerge(vmerge);
		}		
	}

	public void setVAlign(String sValign)
	{
		if (props != null)
		{
			props.setVAlign(sValign);
		}		
	}

}
