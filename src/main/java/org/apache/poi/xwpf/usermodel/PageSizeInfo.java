/*
 * Holds a page's width, height, orientation and numeric paper code. They are filled from the
 * element's attributes in parse() after the parent's parse, while init() only calls clear().
 */
package org.apache.poi.xwpf.usermodel;

import java.io.Serializable;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Holds info about a page's size in a docx document.
 */
public class PageSizeInfo extends XPOIStubObject implements Serializable
{
	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = 156777222;
	
	private int width; //page width
	private int height; //page height
	private String orientation; //page orientation (one of "landscape" or "portrait")
	/**
	 * Stays 0 when no code attribute is present.
	 */
	private int paperCode;
	
	/**
	 * Empty constructor
	 */
	public PageSizeInfo()
	{
		
	}
	
	public PageSizeInfo(XmlPullParser xpp)
	{
		super(xpp);
	}
	
	@Override
	public void parse(XmlPullParser parser)
	{
		super.parse(parser);
		
		// The w and h attributes fill width and height; non-integer text makes parseInt throw
		// NumberFormatException.
		if(hasAttribute("w"))
		{
			setPageWidth(Integer.parseInt(getAttribute("w")));
		}
		if(hasAttribute("h"))
		{
			setPageHeight(Integer.parseInt(getAttribute("h")));
		}
		// Orientation is assigned on every parse: the orient value if present, otherwise
		// "portrait". A later parse without orient therefore resets it to "portrait".
		if(hasAttribute("orient"))
		{
			setOrientation(getAttribute("orient"));
		}
		else
			setOrientation("portrait");
		if(hasAttribute("code"))
		{
			setPaperCode(Integer.parseInt(getAttribute("code")));
		}
	}
	
	@Override
	public void init() throws StorageException
	{
		clear();
	}
	
	public void setPageWidth(int pageWidth)
	{
		width = pageWidth;
	}
	
	public void setPageHeight(int pageHeight)
	{
		height = pageHeight;
	}
	
	public int getPageWidth()
	{
		return width;
	}
	
	public int getPageHeight()
	{
		return height;
	}
	
	public void setOrientation(String pageOrientation)
	{
		orientation = pageOrientation;
	}
	
	public String getOrientation()
	{
		return orientation;
	}
	
	public void setPaperCode(int code)
	{
		paperCode = code;
	}
	
	public int getPaperCode()
	{
		return paperCode;
	}
}
