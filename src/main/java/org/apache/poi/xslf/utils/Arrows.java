/*
 * Maps DrawingML line-end attribute strings to integer codes and draws arrow heads as Android
 * Paths. getArrowType returns a type code from 0 to 5, and msolineArrowTypeNum gives the count.
 * getArrowLen and getArrowWidth return sizes of 12, 16 or 24. Null or unrecognised strings fall
 * back to no end or to the medium size. getArrowPath with coordinates builds the chosen head at
 * (x, y) from the length and width that were looked up.
 */
package org.apache.poi.xslf.utils;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.PathShape;

public class Arrows {
	public static final int msolineNoEnd                    = 0;
	public static final int msolineArrowEnd                 = 1;
	public static final int msolineArrowStealthEnd          = 2;
	public static final int msolineArrowDiamondEnd          = 3;
	public static final int msolineArrowOvalEnd             = 4;
	public static final int msolineArrowTriangleEnd         = 5;
	public static final int msolineArrowTypeNum             = 6;

	public static final int msolineNarrowArrow              = 0;
	public static final int msolineMediumWidthArrow         = 1;
	public static final int msolineWideArrow                = 2;
	public static final int msolineShortArrow               = 0;
	public static final int msolineMediumLenArrow           = 1;
	public static final int msolineLongArrow                = 2;

	/**
	 * These size values are what getArrowLen and getArrowWidth return; the 0–2 categories above
	 * are not used by the methods shown.
	 */
	public static final int NARROW_ARROW                    = 12;
	public static final int MEDIUM_WIDTH_ARROW              = 16;
	public static final int WIDE_ARROW                      = 24;
	public static final int SHORT_ARROW                     = 12;
	public static final int MEDIUM_LEN_ARROW                = 16;
	public static final int LONG_ARROW                      = 24;

	
    protected static PathShape mArrows[];

    /**
     * The type must be a valid index into mArrows, which has to be filled before this is called.
     */
    public static PathShape getArrowPath(int type){
    	return mArrows[type];
    }
    
    /**
     * Matching is exact and case-sensitive, so "Arrow" or any unlisted name gives msolineNoEnd.
     */
    public static int getArrowType(String mArrowType){
    	if(mArrowType != null){
    		if(mArrowType.equals("arrow")){
    			return msolineArrowEnd;
    		} else if(mArrowType.equals("diamond")){
    			return msolineArrowDiamondEnd;
    		} else if(mArrowType.equals("none")){
    			return msolineNoEnd;
    		} else if(mArrowType.equals("oval")){
    			return msolineArrowOvalEnd;
    		} else if(mArrowType.equals("stealth")){
    			return msolineArrowStealthEnd;
    		} else if(mArrowType.equals("triangle")){
    			return msolineArrowTriangleEnd;
    		}
    	}
    	return msolineNoEnd;
    }
    
    /**
     * Any non-null value other than "sm" or "lg", "med" for example, gives 16, just as null does.
     */
    public static int getArrowLen(String mArrowLen){
    	if(mArrowLen != null){
    		if(mArrowLen.equals("sm")){
    			return SHORT_ARROW;
    		} else if(mArrowLen.equals("lg")){
    			return LONG_ARROW;
    		} else {
    			return MEDIUM_LEN_ARROW;
    		} 
    	}
    	return MEDIUM_LEN_ARROW;
    }
    
    public static int getArrowWidth(String mArrowWidth){
    	if(mArrowWidth != null){
    		if(mArrowWidth.equals("sm")){
    			return NARROW_ARROW;
    		} else if(mArrowWidth.equals("lg")){
    			return WIDE_ARROW;
    		} else {
    			return MEDIUM_WIDTH_ARROW;
    		} 
    	} 
    	return MEDIUM_WIDTH_ARROW;
    }

    /**
     * Pointed heads have their tip at (x, y), with the body reaching to x + len and spread width/2
     * above and below. Diamond and oval heads are centred on (x, y).
     */
    public static Path getArrowPath(int type,int x,int y, float len, float width, float lineWidth){
		Path path = new Path();

		switch(type){
	   
	   // This head is left open and shifted right by half the line width. With x = y = 0, len 16,
	   // width 12 and lineWidth 2 it runs (17,-6) → (1,0) → (17,6).
	   case msolineArrowEnd:
			path.moveTo(x+len+lineWidth/2, y-width/2);
			path.lineTo(x+lineWidth/2, y);
			path.lineTo(x+len+lineWidth/2, y+width/2);
			
		break;

		// A closed head whose back edge is notched inward to x + len/2 on the centre line.
		case msolineArrowStealthEnd:
			path.moveTo(x+len, y-width/2);
			path.lineTo(x, y);
			path.lineTo(x+len, y+width/2);
			path.lineTo(x+len/2, y);
			path.close();
		
		break;

		// Spans len/2 either side of x and width/2 either side of y.
		case msolineArrowDiamondEnd:
			path.moveTo(x, y-width/2);
			path.lineTo(x+len/2, y);
			path.lineTo(x, y+width/2);
			path.lineTo(x-len/2, y);
			path.close();
		
		break;
		
		case msolineArrowOvalEnd:
			// The oval fills a len-by-width box centred on (x, y).
			path = new Path();
			RectF rOval = new RectF(x-len/2, y-width/2, x+len/2, y+width/2);
			path.addOval(rOval, Path.Direction.CW);

		break;
	
		case msolineArrowTriangleEnd:
			path.moveTo(x+len, y-width/2);
			path.lineTo(x, y);
			path.lineTo(x+len, y+width/2);
			path.close();
	
		break;


		// With no end, or an unknown code, an empty path is returned.
		case msolineNoEnd:
		default:
		
		}
		return path;
    }

}
