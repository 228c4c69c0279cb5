/*
 * Holds a table row's height, alignment string and conditional style, filled through setters; init
 * only runs super.init() and clear(). The alignment can be set but has no getter here.
 */
package org.apache.poi.xwpf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ITableRowProperties;
import org.xmlpull.v1.XmlPullParser;

public class TableRowProperties extends XPOIStubObject implements ITableRowProperties
{
	
	/**
	 * The height defaults to 0 until setHeight is called.
	 */
	private int height;
	private String stringAlignment;
	private String cnfStyle;

	public TableRowProperties ()
	{
		
	}
	
	public void setAlignment(String align)
	{
		stringAlignment = align;
	}
	
	
	public void init() throws StorageException
	{
		super.init();
		clear();
		
	}
	
	public TableRowProperties(XmlPullParser xpp)
	{
		super(xpp);
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public void setHeight(int height)
	{
		this.height = height;
	}

	public void setCnfStyle(String cnfStyle)
	{
	    this.cnfStyle = cnfStyle;
	}

	public String getCnfStyle()
	{
		return cnfStyle;
	}

}
