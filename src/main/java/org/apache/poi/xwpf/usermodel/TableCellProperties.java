/*
 * Carries a table cell's vertical merge value, grid span, vertical alignment, width, auto-width
 * flag, conditional style and shading, all set from outside through setters; init only runs
 * super.init() and clear(). The defaults are a null merge, a span of -1 and top alignment.
 */
package org.apache.poi.xwpf.usermodel;

import com.qo.logger.Log;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ITableCellProperties;
import org.xmlpull.v1.XmlPullParser;

public class TableCellProperties extends XPOIStubObject implements ITableCellProperties
{

	private String vmerge = null;
	private int gridspan = -1;
	/**
	 * ALIGN_TOP is the default valign until setVAlign replaces it.
	 */
	private String valign = ALIGN_TOP;
	private int width;
	private boolean autowidth = false;
	private String cnfStyle;

	private Shading shading;

	public final static String RESTART = "restart";
	public final static String CONTINUE = "continue";
	public final static String ALIGN_CENTER = "center";
	public final static String ALIGN_TOP = "top";
	public final static String ALIGN_BOTTOM = "bottom";

	public TableCellProperties()
	{
	}

	public TableCellProperties(XmlPullParser xpp)
	{
		super(xpp);
	}

	public void init() throws StorageException
	{
		super.init();
		clear();
	}

	/**
	 * Prefixes shading.getFill() with 0x and decodes the result as hex, so a fill of "FF0000"
	 * gives 16711680. With no shading the result is -1. A fill that does not decode, such as null,
	 * "auto" or a value above 7FFFFFFF like "FFFFFFFF", is logged and also gives -1.
	 */
	public int getCellFillColor()
	{
		int i = -1;
		int color = -1;

		if (shading != null)
		{
			try
			{
				i = Integer.decode("0x" + shading.getFill()).intValue();
				color = i;
			}
			catch (Exception e)
			{
				Log.info("TableCellPropertyes.getCellFillColor()  " + e);
			}
		}

		return color;
	}

	public Shading getShading()
	{
		return shading;
	}

	public void setShading(Shading shading)
	{
		this.shading = shading;
	}

	public void setWidth(int w)
	{
		width = w;
	}

	public int getWidth()
	{
		return width;
	}

	public void setAutoWidth(boolean autowidth)
	{
		this.autowidth = autowidth;
	}

	public boolean autoWidth()
	{
		return autowidth;
	}

	public void setVMerge(String param)
	{
		vmerge = param;
	}

	public String getVMerge()
	{
		return vmerge;
	}

	public int getGridSpan()
	{
		return gridspan;
	}

	public void setGridSpan(int param)
	{
		gridspan = param;
	}

	/**
	 * @return Returns the valign.
	 */
	public String getVAlign()
	{
		return valign;
	}

	/**
	 * @param align The valign to set.
	 */
	public void setVAlign(String align)
	{
		valign = align;
	}

	public void setCnfStyle(String cnfStyle2)
	{
	    cnfStyle = cnfStyle2;
	}

	public String getCnfStyle()
	{
		return cnfStyle;
	}
	
}
