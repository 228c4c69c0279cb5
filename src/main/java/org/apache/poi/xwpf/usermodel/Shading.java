/*
 * Holds the attributes of a shading element as raw strings. init reads eight attributes (val,
 * color, fill, themeColor, themeFill, themeFillShade, themeFillTint and themeShade) into fields,
 * then calls clear(). Nothing is parsed here, and the values stay as getAttribute returned them.
 */
package org.apache.poi.xwpf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.IShading;
import org.xmlpull.v1.XmlPullParser;

public class Shading extends XPOIStubObject implements IShading
{


	public Shading()
	{
	}
	
	public Shading(XmlPullParser xpp)
	{
		super(xpp);
	}
	
	public void init() throws StorageException
	{
		super.init();

		// Each attribute is copied into a field before clear() is called, so the getters keep
		// working after it.
		setVal(getAttribute("val"));
		setColor(getAttribute("color"));
		setFill(getAttribute("fill"));
		setThemeColor(getAttribute("themeColor"));
		setThemeFill(getAttribute("themeFill"));
		setThemeFillShade(getAttribute("themeFillShade"));
		setThemeFillTint(getAttribute("themeFillTint"));
		setThemeShade(getAttribute("themeShade"));
		clear();
	}
 
    /**
     * This is raw attribute text. The fill value is later decoded as a hexadecimal number by
     * TableCellProperties.getCellFillColor, so a fill that is not plain hex yields that method's
     * -1.
     */
    String val;
    
    String color;
    
    String fill;
    
    String themeColor;
    
    String themeFill;
    
    String themeFillTint;
    
    String themeShade;
    
    String themeFillShade;
    
    public String getColor() {
        return color;
    }
    
    public void setColor(String color) {
        this.color = color;
    }

    public String getFill() {
        return fill;
    }

    public void setFill(String fill) {
        this.fill = fill;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public String getThemeFill() {
        return themeFill;
    }

    public void setThemeFill(String themeFill) {
        this.themeFill = themeFill;
    }

    public String getThemeFillShade() {
        return themeFillShade;
    }

    public void setThemeFillShade(String themeFillShade) {
        this.themeFillShade = themeFillShade;
    }

    public String getThemeFillTint() {
        return themeFillTint;
    }

    public void setThemeFillTint(String themeFillTint) {
        this.themeFillTint = themeFillTint;
    }

    public String getThemeShade() {
        return themeShade;
    }

    public void setThemeShade(String themeShade) {
        this.themeShade = themeShade;
    }

    public String getVal() {
        return val;
    }
    
    public void setVal(String val) {
        this.val = val;
    }
    
    
}
