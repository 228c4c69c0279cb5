/*
 * Collects a shape's fill, outline and outline end decorations from its parsed XML child objects.
 * The constructor passes the parser to the base class, and init then walks the children. A Fill
 * child becomes the shape fill. A Line child supplies the outline: its w attribute sets the border
 * width, a prstDash child's val sets the border style, and head or tail end children set the arrow
 * type, width and length. The getters only report what init stored, so they return the initial
 * values until init has run.
 */
package org.apache.poi.xslf.model;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.xslf.PPTXTags;
import org.apache.poi.xslf.utils.Arrows;
import org.apache.poi.xslf.utils.BorderStyle;
import org.xmlpull.v1.XmlPullParser;

public class ShapeProperties extends XPOIStubObject
{
	private Fill fill;
	private Line line;
	private int borderStyle;
	private int borderWidth = 9525; // 0.75pt in EMU
	private int headEndType, tailEndType;// 线样式（箭头样式）
	private int headW = 16,headLen = 16,tailW = 16,tailLen = 16;
	
    /**
     * Create a new ShapeProperties from xml
     */
    public ShapeProperties(XmlPullParser xpp)
    {
        super(xpp);
    }
	
    /**
     * A later child of the same kind overwrites an earlier one, so the last Fill and the last Line
     * seen are kept. With no children, every field keeps its initial value.
     */
    @Override
	public void init() throws StorageException
	{
    	if(m_children != null)
    	{
    		for(XPOIStubObject o : m_children)
    		{
    			if(o instanceof Fill)
    			{
    				fill = (Fill) o;
    			}
    			
    			if(o instanceof Line)
    			{
    				line = (Line) o;
    				if(o.hasAttribute("w"))
    				{
    					String strWidth = o.getAttribute("w");
    					if(strWidth != null)
    					{
    						// A non-numeric w makes parseInt throw NumberFormatException, which
    						// ends init.
    						int lineWidth = Integer.parseInt(strWidth);
    						setBorderWidth(lineWidth);
    					}
    				}
    				
    				if(o.getChildren() != null)
    				{
    					for(XPOIStubObject obj : o.getChildren())
    					{
    						XPOIFullName fullName = obj.getFullName();
    						if(obj.getFullName().equals(
                                    new XPOIFullName(
                                    		"http://schemas.openxmlformats.org/drawingml/2006/main", "prstDash")))
    						{
    							if (obj.hasAttribute("val"))
    							{
    								setBorderStyle(obj.getAttribute("val"));
    							}
                                // The dash child is fully handled here, so the head and tail end
                                // checks are skipped for it.
                                continue;
    						}
    						else 
    						{
    							if(fullName.equals(PPTXTags.PPT_LN_HEAD_END_TAG_NAME))
    							{//箭头样式开头
    								headEndType = Arrows.getArrowType(obj.getAttribute("type"));
    								if(obj.hasAttribute("w"))
    								{
    									headW = Arrows.getArrowWidth(obj.getAttribute("w"));
    								}
    								else
    								{
    									// Resetting to 16 here means a head end without w or len
    									// never keeps a value from an earlier head end under a
    									// previous Line.
    									headW = 16;
    								}
    								if(obj.hasAttribute("len"))
    								{
    									headLen = Arrows.getArrowLen(obj.getAttribute("len"));
    								}
    								else
    								{
    									headLen = 16;
    								}
    							}
    							else if(fullName.equals(PPTXTags.PPT_LN_TAIL_END_TAG_NAME))
    							{
    								tailEndType = Arrows.getArrowType(obj.getAttribute("type"));
    								if(obj.hasAttribute("w"))
    								{
    									tailW = Arrows.getArrowWidth(obj.getAttribute("w"));
    								}
    								else
    								{
    									tailW = 16;
    								}
    								if(obj.hasAttribute("len"))
    								{
    									tailLen = Arrows.getArrowLen(obj.getAttribute("len"));
    								}
    								else
    								{
    									tailLen = 16;
    								}
    							}
    						}
    					}
    				}
    			}
    		}
    	}
	}

    //形状的填充属性
    public Fill getFill()
    {
    	return fill;
    }
    
    //线段的填充属性
    public Fill getLineFill()
    {
    	// line stays null unless init met a Line child, so call this only after such a child was
    	// seen.
    	return line.getFill();
    }
    
    public Line getLine()
    {
    	return line;
    }
    
    public int getBorderStyle()
    {
    	return borderStyle;
    }
    
    public void setBorderStyle(String style)
    {
    	// The dash name is mapped to the int that getBorderStyle returns.
    	borderStyle = BorderStyle.getStyle(style);
    }
    
    private void setBorderWidth(int width)
    {
    	borderWidth = width;
    }

    public int getBorderWidth()
	{
		return borderWidth;
	}

	public int getHeadEndType()
	{
		return headEndType;
	}

	public int getTailEndType()
	{
		return tailEndType;
	}

	public int getHeadW()
	{
		return headW;
	}

	public int getHeadLen()
	{
		return headLen;
	}

	public int getTailW()
	{
		return tailW;
	}

	public int getTailLen()
	{
		return tailLen;
	}
}
