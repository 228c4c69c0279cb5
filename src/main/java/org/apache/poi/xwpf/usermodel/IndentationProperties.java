/*
 * Holds a paragraph's indentation as eight integers: left, right, first-line and hanging amounts
 * in twips, each paired with a character-based value. init() reads each optional attribute of the
 * same name through its setter and then calls clear(), so any attribute missing from the element
 * keeps its initial 0. Instances come from either the no-argument constructor or one that hands an
 * XmlPullParser to the parent. The remaining methods read and write the fields directly.
 */
package org.apache.poi.xwpf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.wpf.IIndentationProperties;
import org.xmlpull.v1.XmlPullParser;

public class IndentationProperties
    extends XPOIStubObject
    implements IIndentationProperties
{
    /**
     * Example: firstLine="720" gives 720 twips, which is half an inch at 1440 twips per inch.
     */
    private int firstLine = 0; //value in twips
    
    private int firstLineChars = 0; //negative indicates opposite
    
    private int hanging = 0; //value in twips
    
    private int hangingChars = 0; //negative indicates opposite
    
    private int left = 0; //value in twips
    
    private int leftChars = 0; //negative indicates opposite
    
    private int right = 0; //value in twips
    
    private int rightChars = 0; //negative indicates opposite
    
    /**
     * Leaves all eight values at 0 until setters or init() change them.
     */
    public IndentationProperties() {  }
    
    /**
     * Passes the parser to the parent constructor; no attribute is read in this constructor
     * itself.
     */
    public IndentationProperties(XmlPullParser xpp)
    {
        super(xpp);
    }

    /* (non-Javadoc)
     * @see org.apache.poi.commonxml.model.XPOIStubObject#init()
     */
    @Override
    public void init()
    {
        // Each block is independent, so their order does not affect the result. A value that is
        // not a decimal integer makes parseInt throw NumberFormatException, which skips the
        // remaining blocks and clear().
        if(hasAttribute("firstLine"))
        {
            setFirstLine(Integer.parseInt(getAttribute("firstLine")));
        }
        
        if(hasAttribute("firstLineChars"))
        {
            setFirstLineChars(Integer.parseInt(getAttribute("firstLineChars")));
        }
        
        // hanging and firstLine are stored separately. If both attributes appear, both are kept
        // and init does not choose between them.
        if(hasAttribute("hanging"))
        {
            setHanging(Integer.parseInt(getAttribute("hanging")));
        }
        
        if(hasAttribute("hangingChars"))
        {
            setHangingChars(Integer.parseInt(getAttribute("hangingChars")));
        }
        
        if(hasAttribute("left"))
        {
            setLeft(Integer.parseInt(getAttribute("left")));
        }
        
        if(hasAttribute("leftChars"))
        {
            setLeftChars(Integer.parseInt(getAttribute("leftChars")));
        }
        
        if(hasAttribute("right"))
        {
            setRight(Integer.parseInt(getAttribute("right")));
        }
        
        if(hasAttribute("rightChars"))
        {
            setRightChars(Integer.parseInt(getAttribute("rightChars")));
        }
        
        // Reached only after all eight attributes have been processed.
        clear();
    }

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IIndentationProperties#getFirstLine()
	 */
	@Override
    public int getFirstLine()
	{
		return firstLine;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IIndentationProperties#setFirstLine(int)
	 */
	@Override
    public void setFirstLine(int firstLine)
	{
		// There is no range check: negative or zero values are stored as given.
		this.firstLine = firstLine;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IIndentationProperties#getFirstLineChars()
	 */
	@Override
    public int getFirstLineChars()
	{
		return firstLineChars;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IIndentationProperties#setFirstLineChars(int)
	 */
	@Override
    public void setFirstLineChars(int firstLineChars)
	{
		this.firstLineChars = firstLineChars;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IIndentationProperties#getHanging()
	 */
	@Override
    public int getHanging()
	{
		return hanging;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IIndentationProperties#setHanging(int)
	 */
	@Override
    public void setHanging(int hanging)
	{
		this.hanging = hanging;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IIndentationProperties#getHangingChars()
	 */
	@Override
    public int getHangingChars()
	{
		return hangingChars;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IIndentationProperties#setHangingChars(int)
	 */
	@Override
    public void setHangingChars(int hangingChars)
	{
		// Character-based values are kept apart from the twips values; setting one never updates
		// its counterpart.
		this.hangingChars = hangingChars;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IIndentationProperties#getLeft()
	 */
	@Override
    public int getLeft()
	{
		return left;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IIndentationProperties#setLeft(int)
	 */
	@Override
    public void setLeft(int left)
	{
		this.left = left;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IIndentationProperties#getLeftChars()
	 */
	@Override
    public int getLeftChars()
	{
		return leftChars;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IIndentationProperties#setLeftChars(int)
	 */
	@Override
    public void setLeftChars(int leftChars)
	{
		this.leftChars = leftChars;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IIndentationProperties#getRight()
	 */
	@Override
    public int getRight()
	{
		return right;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IIndentationProperties#setRight(int)
	 */
	@Override
    public void setRight(int right)
	{
		this.right = right;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IIndentationProperties#getRightChars()
	 */
	@Override
    public int getRightChars()
	{
		return rightChars;
	}

	/* (non-Javadoc)
	 * @see org.apache.poi.wpf.IIndentationProperties#setRightChars(int)
	 */
	@Override
    public void setRightChars(int rightChars)
	{
		// Like the other setters, this can overwrite a parsed value at any time after init().
		this.rightChars = rightChars;
	}
}
