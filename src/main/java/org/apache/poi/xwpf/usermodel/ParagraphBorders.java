/*
 * Collects a paragraph-borders element's children into six named BorderProperties fields: bar,
 * between, bottom, left, right and top. init() walks m_children, compares each child's namespace
 * and local name, stores a match in the field of that name and then calls clear(). The getters and
 * setters then work on those fields directly.
 */
package org.apache.poi.xwpf.usermodel;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;

public class ParagraphBorders
    extends XPOIStubObject
{
    /**
     * Each field stays null when no child with that name exists.
     */
    private BorderProperties bar,between,bottom,left,right,top;
    
    public void init()
    {
        // With no children list, all six fields are left as they were.
        if(m_children != null)
        {
            for(XPOIStubObject o : m_children)
            {
                // The else-if chain sends each child to at most one field. A later child with the
                // same name replaces an earlier one, and children with other names are skipped.
                if(o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "bar")))
                {
                    // The cast throws ClassCastException if a child with a matching name is not a
                    // BorderProperties.
                    bar = (BorderProperties)o;
                }
                else if(o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "between")))
                {
                    between = (BorderProperties)o;
                }
                else if(o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "bottom")))
                {
                    bottom = (BorderProperties)o;
                }
                else if(o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "left")))
                {
                    left = (BorderProperties)o;
                }
                else if(o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "right")))
                {
                    right = (BorderProperties)o;
                }
                else if(o.getFullName().equals(new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "top")))
                {
                    top = (BorderProperties)o;
                }
            }
        }
        
        // Called after the loop has finished with m_children.
        clear();
    }

	public BorderProperties getBar()
	{
		return bar;
	}

	public void setBar(BorderProperties bar)
	{
		this.bar = bar;
	}

	public BorderProperties getBetween()
	{
		return between;
	}

	public void setBetween(BorderProperties between)
	{
		this.between = between;
	}

	public BorderProperties getBottom()
	{
		return bottom;
	}

	public void setBottom(BorderProperties bottom)
	{
		this.bottom = bottom;
	}

	public BorderProperties getLeft()
	{
		return left;
	}

	public void setLeft(BorderProperties left)
	{
		this.left = left;
	}

	public BorderProperties getRight()
	{
		return right;
	}

	public void setRight(BorderProperties right)
	{
		this.right = right;
	}

	public BorderProperties getTop()
	{
		return top;
	}

	public void setTop(BorderProperties top)
	{
		this.top = top;
	}
}
