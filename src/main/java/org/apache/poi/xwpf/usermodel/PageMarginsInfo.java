/*
 * Holds a section's seven page measurements read from an element's attributes: top, bottom, left
 * and right margins, plus header, footer and gutter. The attributes are read in parse(), right
 * after the parent's parse, while init() only calls clear(). toString() prints all seven values,
 * one per line.
 */
package org.apache.poi.xwpf.usermodel;

import java.io.Serializable;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Holds info about the margins surrounding a page in a docx document.
 */
public class PageMarginsInfo extends XPOIStubObject implements Serializable
{
	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = 144267677;
	
	/**
	 * All seven values start at 0 and stay 0 when their attribute is absent.
	 */
	private int bottomMargin;
	private int leftMargin;
	private int rightMargin;
	private int topMargin;
	private int footer;
	private int gutter;
	private int header;
	
	/**
	 * Empty constructor
	 */
	public PageMarginsInfo()
	{
		
	}
	
	public PageMarginsInfo(XmlPullParser xpp)
	{
		super(xpp);
	}
	
	@Override
	public void parse(XmlPullParser parser)
	{
		// The parent's parse runs first, and the attribute checks below follow it.
		super.parse(parser);
		
		// Each attribute is optional. A non-integer value makes parseInt throw
		// NumberFormatException, so the margins checked after it stay unset.
		if(hasAttribute("bottom"))
		{
			setBottomMargin(Integer.parseInt(getAttribute("bottom")));
		}
		if(hasAttribute("footer"))
		{
			setFooter(Integer.parseInt(getAttribute("footer")));
		}
		if(hasAttribute("gutter"))
		{
			setGutter(Integer.parseInt(getAttribute("gutter")));
		}
		if(hasAttribute("header"))
		{
			setHeader(Integer.parseInt(getAttribute("header")));
		}
		// The attributes left and right fill leftMargin and rightMargin.
		if(hasAttribute("left"))
		{
			setLeftMargin(Integer.parseInt(getAttribute("left")));
		}
		if(hasAttribute("right"))
		{
			setRightMargin(Integer.parseInt(getAttribute("right")));
		}
		if(hasAttribute("top"))
		{
			setTopMargin(Integer.parseInt(getAttribute("top")));
		}
	}
	
	/**
	 * Does no parsing; values come only from parse() or the setters.
	 */
	@Override
	public void init() throws StorageException
	{
		clear();
	}
	
	public void setBottomMargin(int bottom)
	{
		bottomMargin = bottom;
	}
	
	public void setLeftMargin(int left)
	{
		leftMargin = left;
	}
	
	public void setRightMargin(int right)
	{
		rightMargin = right;
	}
	
	public void setTopMargin(int top)
	{
		topMargin = top;
	}
	
	public void setFooter(int footerVal)
	{
		footer = footerVal;
	}
	
	public void setGutter(int gutterVal)
	{
		gutter = gutterVal;
	}
	
	public void setHeader(int headerVal)
	{
		header = headerVal;
	}
	
	public int getBottomMargin()
	{
		return bottomMargin;
	}
	
	public int getLeftMargin()
	{
		return leftMargin;
	}
	
	public int getRightMargin()
	{
		return rightMargin;
	}
	
	public int getTopMargin()
	{
		return topMargin;
	}
	
	public int getFooter()
	{
		return footer;
	}
	
	public int getGutter()
	{
		return gutter;
	}
	
	public int getHeader()
	{
		return header;
	}
	
	/**
	 * Example output begins "PageMarginsInfo{", then "bottomMargin=1440" on the next line, then
	 * each further field on its own line prefixed by ", ".
	 */
	@Override
    public String toString()
	{
		return "PageMarginsInfo{\n" +
				"bottomMargin=" + bottomMargin +
				"\n, leftMargin=" + leftMargin +
				"\n, rightMargin=" + rightMargin +
				"\n, topMargin=" + topMargin +
				"\n, footer=" + footer +
				"\n, gutter=" + gutter +
				"\n, header=" + header +
				"\n}";				
	}
}
