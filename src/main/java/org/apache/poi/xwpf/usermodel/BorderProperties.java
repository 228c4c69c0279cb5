/*
 * Holds one border's settings, read from an element's attributes: style, size, spacing, color,
 * theme values and the frame and shadow flags. init() copies each attribute that is present into
 * its field through the matching setter, then calls clear(). Attributes that are absent leave the
 * Java defaults of null, 0 or false. The getters and setters read and write these fields directly,
 * so a setter called after init() replaces the parsed value.
 */
package org.apache.poi.xwpf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.wpf.IBorderProperties;

public class BorderProperties
    extends XPOIStubObject
    implements IBorderProperties
{
    private String style; //"none" specifies no border, "single" = single-line border, etc
    
    /**
     * Example: sz="12" parses to 12, which is 1.5 pt at eighths of a point.
     */
    private int size; //eighths of a point (e.g.: 4 = 0.5 pt)
    
    private int space; //points
    
    /**
     * Stays 0 when the color attribute is "auto" or absent, so check autoColor before relying on
     * it.
     */
    private int color; //RGB value
    
    private boolean autoColor; //specifies that the border color should be automatically chosen (i.e. ignore color attribute)
    
    private boolean frame;
    
    private boolean shadow;
    
    private String themeColor;
    
    private String themeShade;
    
    private String themeTint;
    
    /**
     * Each attribute is optional and checked on its own. A non-numeric sz, space or color makes
     * Integer.parseInt throw NumberFormatException, which ends init before clear() is reached.
     */
    public void init()
    {
        if(hasAttribute("val"))
        {
            setStyle(getAttribute("val"));
        }
        
        if(hasAttribute("sz"))
        {
            setSize(Integer.parseInt(getAttribute("sz")));
        }
        
        if(hasAttribute("space"))
        {
            setSpace(Integer.parseInt(getAttribute("space")));
        }
        
        if(hasAttribute("color"))
        {
            // The literal "auto" is tested before hex parsing because parseInt would reject it; in
            // this branch color keeps its previous value.
            if(getAttribute("color").equals("auto"))
            {
                autoColor = true;
            }
            else
            {
                // Example: "FF0000" parses to 16711680, which is 0xFF0000.
                setColor(Integer.parseInt(getAttribute("color"), 16)); //radix 16 = hexadecimal
            }
        }
        
        if(hasAttribute("frame"))
        {
            // Only "true", "on" or "1" turn the flag on. Any other value, such as "false" or "0",
            // leaves frame as it was, and init never sets it back to false.
            if(getAttribute("frame").equals("true") || getAttribute("frame").equals("on") || getAttribute("frame").equals("1"))
            {
                frame = true;
            }
        }
        
        if(hasAttribute("shadow"))
        {
            // Same rule as frame: only "true", "on" or "1" set shadow, and other values leave it
            // unchanged.
            if(getAttribute("shadow").equals("true") || getAttribute("shadow").equals("on") || getAttribute("shadow").equals("1"))
            {
                shadow = true;
            }
        }
        
        if(hasAttribute("themeColor"))
        {
            setThemeColor(getAttribute("themeColor"));
        }
        
        if(hasAttribute("themeShade"))
        {
            setThemeShade(getAttribute("themeShade"));
        }
        
        if(hasAttribute("themeTint"))
        {
            setThemeTint(getAttribute("themeTint"));
        }
        
        // Called only after every attribute check above has run.
        clear();
    }

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#setSize(int)
	 */
	@Override
    public void setSize(int size)
	{
		this.size = size;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#setColor(int)
	 */
	@Override
    public void setColor(int color)
	{
		this.color = color;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#setSpace(int)
	 */
	@Override
    public void setSpace(int space)
	{
		this.space = space;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#setAutoColor(boolean)
	 */
	@Override
    public void setAutoColor(boolean autoColor)
	{
		// Changing this flag does not touch color; the two are stored independently.
		this.autoColor = autoColor;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#setFrame(boolean)
	 */
	@Override
    public void setFrame(boolean frame)
	{
		this.frame = frame;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#setShadow(boolean)
	 */
	@Override
    public void setShadow(boolean shadow)
	{
		this.shadow = shadow;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#setThemeColor(java.lang.String)
	 */
	@Override
    public void setThemeColor(String themeColor)
	{
		this.themeColor = themeColor;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#setStyle(java.lang.String)
	 */
	@Override
    public void setStyle(String style)
	{
		this.style = style;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#setThemeShade(java.lang.String)
	 */
	@Override
    public void setThemeShade(String themeShade)
	{
		this.themeShade = themeShade;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#setThemeTint(java.lang.String)
	 */
	@Override
    public void setThemeTint(String themeTint)
	{
		this.themeTint = themeTint;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#isAutoColor()
	 */
	@Override
    public boolean isAutoColor()
	{
		return autoColor;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#getColor()
	 */
	@Override
    public int getColor()
	{
		return color;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#isFrame()
	 */
	@Override
    public boolean isFrame()
	{
		return frame;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#isShadow()
	 */
	@Override
    public boolean isShadow()
	{
		return shadow;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#getSpace()
	 */
	@Override
    public int getSpace()
	{
		return space;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#getSize()
	 */
	@Override
    public int getSize()
	{
		return size;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#getThemeColor()
	 */
	@Override
    public String getThemeColor()
	{
		return themeColor;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#getThemeShade()
	 */
	@Override
    public String getThemeShade()
	{
		return themeShade;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#getThemeTint()
	 */
	@Override
    public String getThemeTint()
	{
		return themeTint;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IBorderProperties#getStyle()
	 */
	@Override
    public String getStyle()
	{
		// Returns null when no val attribute was parsed and setStyle was never called.
		return style;
	}
}
