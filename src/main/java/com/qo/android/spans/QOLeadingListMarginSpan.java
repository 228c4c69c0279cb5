package com.qo.android.spans;

import com.qo.android.quickword.QWUtils;

/**
 * The span used to set list bullets.
 * Same as QOLeadingMarginSpan, except that the indentation of the rest of the lines
 * is limited when a width to fit is set.
 */
public class QOLeadingListMarginSpan extends QOLeadingMarginSpan
{	/** Class UID */
	private static final long serialVersionUID = 134454532L;
	/**
	 * Separate from the parent's widthFit, which this class's setWidth2Fit never sets. -1 means no
	 * cap.
	 */
	int width2Fit = -1;

    /**
     * Constructor of the class
     * 
     * @param _first 		the first to calculate the left indent
     * @param _rest			the rest to calculate the left indent
     * @param _scale 		the scale of the drawn glyphs (usually the current zoom scale)
     * @param _orientationScale 	the orientation of the drawn shape
     */
	public QOLeadingListMarginSpan(int _first, int _rest, float _scale, float _orientationScale)
	{
		super(_first, _rest, _scale, _orientationScale);
		width2Fit = -1;
	}
	
    @Override    
    public void setWidth2Fit(int width2Fit) {
    	this.width2Fit = width2Fit;		
    }
	
    @Override    
	public void setOrientationScale(float _orientationScale) {
		this.orientationScale = _orientationScale;		
	}

	@Override
	public void setScale(float _scale) {
		this.zoomScale = _scale;
	}

	/**
	 * Returns either the indentation of the first line / "initial line" or the indentation
	 * of the rest of line. The value depends on the architecture in which the span is used
	 * (List found as a graphical list, a section/table indentation, etc).
	 * 
	 * @return the indent
	 */
	@Override
	public int getLeadingMargin(boolean first)
	{
		int rslt;
		
	    if(first)
	    {
	        // The first line is never capped.
	        rslt = (int) (this.first * zoomScale * orientationScale);
	    } else {
	        // With rest 100, zoom 1.5 and orientation 1, the margin is 150 before the cap.
	        rslt = (int)(this.rest * zoomScale * orientationScale);
	        if(width2Fit!=-1) {
	            // Caps continuation lines at the value returned for 75 of width2Fit.
	            int availBorder = QWUtils.getIntPercentage(width2Fit, 75);                    
	            if(rslt > availBorder) rslt=availBorder;            
	        }           
	    }		
		return rslt;
	}	

}
