package org.apache.poi.xwpf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;

/**
 * Frame attributes of one element. Numbers go through Integer.parseInt, which throws on
 * non-integer text. Strings are stored as read.
 */
public class FrameProperties
    extends XPOIStubObject
{
    private boolean anchorLock; //prevent the frame's size from being changed
    
    private String dropCap; //values from datatype ST_DropCap:: none: The current paragraph does not have a drop
    //cap; drop: The current paragraph has a normal drop cap; margin: The current paragraph has a drop cap in the margin
    
    private int height;
    
    private String hAnchor; //values from datatype ST_HAnchor:: margin: The frame is horizontally positioned
    //relative to the text margin; page: The frame is horizontally positioned relative to the page; text: The frame is
    //horizontally positioned relative to other text
    
    private String hRule; //values from datatype ST_HeightRule:: auto: The height shall be determined
    //automatically by the application; atLeast: The height shall be at least the height (specified in a twips
    //Measurement); exact: The height shall be exactly the height (specified in a twips Measurement)
    
    private int hSpace;
    
    private int lines;
    
    private String vAnchor; //values from datatype ST_VAnchor::  margin: The frame is vertically positioned
    //relative to the text margin; page: The frame is vertically positioned relative to the page; text: The frame is
    //vertically positioned relative to other text
    
    private int vSpace;
    
    private int width;
    
    private String wrap; //values from datatype ST_Wrap:: around: Text wraps around the frame; auto: Text
    //wraps around the frame automatically; none: Text does not wrap around the frame
    
    private int x;
    
    private int y;
    
    private String xAlign; //values from datatype ST_XAlign:: center: The frame
    //shall be horizontally centered with respect to the specified alignment base; inside: The frame shall be
    //horizontally aligned to the inside of the specified alignment base; left: The frame shall be horizontally left
    //aligned to the specified alignment base; outside: The frame shall be horizontally aligned to the outside of the
    //specified alignment base; right: The frame shall be horizontally right aligned to the specified alignment base
    
    private String yAlign; //values from datatype ST_YAlign:: bottom: The frame shall be vertically aligned
    //to the bottom of the specified alignment base; center: The frame shall be vertically centered with respect to the
    //specified alignment base; inline: The frame shall be vertically aligned in-line with respect to the specified
    //alignment base; inside: The frame shall be vertically aligned to the inside of the specified alignment base;
    //outside: The frame shall be vertically aligned to the outside of the specified alignment base; top: The frame
    //shall be vertically top aligned to the specified alignment base
    
    public void init()
    {
        if(hasAttribute("anchorLock"))
        {
            // Unlike the flags in BorderProperties, any value other than a true value stores false
            // here, so an explicit "0" overrides an earlier true.
            setAnchorLock(isTrueValue(getAttribute("anchorLock")));
        }
        
        if(hasAttribute("dropCap"))
        {
            setDropCap(getAttribute("dropCap"));
        }
        
        // Attribute names differ from field names: "h" fills height and "w" fills width.
        if(hasAttribute("h"))
        {
            setHeight(Integer.parseInt(getAttribute("h")));
        }
        
        if(hasAttribute("hAnchor"))
        {
            setHAnchor(getAttribute("hAnchor"));
        }
        
        if(hasAttribute("hRule"))
        {
            setHRule(getAttribute("hRule"));
        }
        
        if(hasAttribute("hSpace"))
        {
            setHSpace(Integer.parseInt(getAttribute("hSpace")));
        }
        
        if(hasAttribute("lines"))
        {
            setLines(Integer.parseInt(getAttribute("lines")));
        }
        
        if(hasAttribute("vAnchor"))
        {
            setVAnchor(getAttribute("vAnchor"));
        }
        
        if(hasAttribute("vSpace"))
        {
            setVSpace(Integer.parseInt(getAttribute("vSpace")));
        }
        
        // A missing attribute keeps the default 0, which cannot be told apart from an explicit 0.
        if(hasAttribute("w"))
        {
            setWidth(Integer.parseInt(getAttribute("w")));
        }
        
        if(hasAttribute("wrap"))
        {
            setWrap(getAttribute("wrap"));
        }
        
        if(hasAttribute("x"))
        {
            setX(Integer.parseInt(getAttribute("x")));
        }
        
        if(hasAttribute("y"))
        {
            setY(Integer.parseInt(getAttribute("y")));
        }
        
        if(hasAttribute("xAlign"))
        {
            setXAlign(getAttribute("xAlign"));
        }
        
        if(hasAttribute("yAlign"))
        {
            setYAlign(getAttribute("yAlign"));
        }
        
        // Runs only after every attribute has been read.
        clear();
    }
    
    /**
     * A null value counts as true. "true", "on" and "1" are true. Everything else is false,
     * including "off", "0" and "TRUE", since the comparison is case-sensitive.
     */
    private boolean isTrueValue(String value)
    {
        return value == null || value.equals("true") || value.equals("on") || value.equals("1");
    }

	public boolean isAnchorLock()
	{
		return anchorLock;
	}

	public void setAnchorLock(boolean anchorLock)
	{
		this.anchorLock = anchorLock;
	}

	public String getDropCap()
	{
		return dropCap;
	}

	public void setDropCap(String dropCap)
	{
		this.dropCap = dropCap;
	}

	public String getHAnchor()
	{
		return hAnchor;
	}

	public void setHAnchor(String anchor)
	{
		hAnchor = anchor;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public String getHRule()
	{
		return hRule;
	}

	public void setHRule(String rule)
	{
		hRule = rule;
	}

	public int getHSpace()
	{
		return hSpace;
	}

	public void setHSpace(int space)
	{
		hSpace = space;
	}

	public int getLines()
	{
		return lines;
	}

	public void setLines(int lines)
	{
		this.lines = lines;
	}

	public String getVAnchor()
	{
		return vAnchor;
	}

	public void setVAnchor(String anchor)
	{
		vAnchor = anchor;
	}

	public int getVSpace()
	{
		return vSpace;
	}

	public void setVSpace(int space)
	{
		vSpace = space;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public String getWrap()
	{
		return wrap;
	}

	public void setWrap(String wrap)
	{
		this.wrap = wrap;
	}

	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public String getXAlign()
	{
		return xAlign;
	}

	public void setXAlign(String align)
	{
		xAlign = align;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public String getYAlign()
	{
		return yAlign;
	}

	public void setYAlign(String align)
	{
		yAlign = align;
	}
}
