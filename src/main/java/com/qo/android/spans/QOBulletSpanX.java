package com.qo.android.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.BulletSpan;

import com.qo.android.quickword.QWUtils;

import java.util.ArrayList;

import org.apache.poi.xwpf.model.Tab;

/**
 * The span used to draw a bullet or a text against the text of a paragraph
 */

public class QOBulletSpanX extends BulletSpan implements QOCommonSpanInterface
{
	/** SerialID */
	private static final long serialVersionUID = 766322121L;

	/**
	 * Constants for the most used bullets
	 */
	public static final int BULLET_FILLED_ROUND = 1;
	public static final int BULLET_FILLED_SQUARE = 2;
	public static final int BULLET_TAP = 3;
	public static final int BULLET_ARROW = 4;
	public static final int BULLET_CHECK = 5;
	public static final int BULLET_IMAGE = 6;
 	/**
 	 * Only TEXT draws spanText. Every other type, image included, draws a filled circle.
 	 */
 	public static final int TEXT=0;

 	/**
 	 * Minimum gap between text and bullet
 	 */
    public static final int MIN_BULLET_TEXT_DELTA = 2;
 	
 	/** Default span size. Used when Document Bullet Size is not set */
	private static final int DEFAULT_SPAN_SIZE = 12;
	/** Default hanging indentation */
	private static final int DEFAULT_HANGING = 20;
	
	/**
	 * The text of the bullet
	 */
	 private String spanText;
	 /**
	  * Bullet drawn color
	  */
  	 private int color;
  	 /**
  	  * Bullet type: text, image or graphic
  	  */
	 private int type;
	 /**
	 * The size of the text bullet or the diameter for a graphic bullet
	 */
	 private int bulletSize;
  	 /**
  	  * Default and custom tabs
  	  */
	 private ArrayList<Tab> tabs;
  	 /**
  	  * Bullet justification position
  	  */
	 private boolean justification;
		
	 //right position of the bullet
	 int bulletRPos;
	
     //left position of the text
	 int textLPos;
	
	 private float zoomScale;
     private float orientationScale;
     /**
      * -1 means no width cap in getLeadingMargin.
      */
     int width2Fit = -1; 
		
	/**
	 * Build the Bullet Span.
	 * 
	 * @param spanText			The text of the bullet
	 * @param color				Bullet drawn color
	 * @param type				Bullet type: text, image or graphic
	 * @param bulletSize		The size of the text bullet or the diameter for a graphic bullet
	 * @param tabs				Default and custom tabs
	 * @param justification		Bullet justification position
	 * @param bulletRPos		The right position of the text bullet
	 * @param textLPos			The left position of the text bullet. Remember, this is relative to the text to bullet right side, so it's a +
	 * @param zoomScale			The current scale of the zoom
	 * @param orientationScale	The orientation of the drawn shape.
	 */
	public QOBulletSpanX(String spanText, int color, int type, int bulletSize, ArrayList<Tab> tabs,
			boolean justification, int bulletRPos, int textLPos, float zoomScale, float orientationScale)
	{
	    this.spanText = spanText;
		this.color = color;
		this.type = type;
		// The stored size is half the given size; zero or negative gives 12. Passing 24 stores 12.
		this.bulletSize = (bulletSize <=0 ? DEFAULT_SPAN_SIZE : bulletSize/2);
		this.tabs = tabs;
		this.justification = justification;
		this.bulletRPos = Math.abs(bulletRPos);
		// textLPos is stored as an absolute position right of the bullet. With bulletRPos 30 and
		// textLPos 15, the stored value is 45.
		this.textLPos = this.bulletRPos + Math.abs(textLPos);
		// True only when the given text offset is 0, which leaves the text flush against the
		// bullet. With bulletRPos 30, the stored value becomes 50.
		if(this.textLPos <= this.bulletRPos)
		{
			this.textLPos = this.bulletRPos + DEFAULT_HANGING; 
		}
		this.zoomScale = zoomScale;
        this.orientationScale = orientationScale;
        width2Fit = -1;
	}
	
    @Override
	public void setWidth2Fit(int width2Fit) {
		this.width2Fit = width2Fit;		
	}
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void drawLeadingMargin(Canvas canvas, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout l){
		if(start==end) return;
		// The text start includes orientation and the width cap, while the bullet position is
		// scaled by zoom only.
		int scaledTextLPos = getLeadingMargin(true);
		int scaledBulletRPos = (int)(bulletRPos*zoomScale);

		if(first)
		{
		    Paint.Style style = p.getStyle();
		    float textSize = bulletSize * zoomScale;
		    int oldcolor = p.getColor();
		    p.setColor(color);
		    switch(type)
		    {
		        case TEXT:
		            float oldTextSize    = p.getTextSize();
		            p.setTextSize(textSize);
		            float textWidth = p.measureText(spanText);
                    float textLeftPos;
                    // When justified, the bullet text starts at the bullet position; otherwise it
                    // ends there.
                    if (justification){
                        textLeftPos = scaledBulletRPos;
                    } else {
                        textLeftPos = scaledBulletRPos - textWidth;
                    }
                    
                    // check against right side
                    if (textLeftPos + textWidth > scaledTextLPos){
                        textLeftPos = scaledTextLPos - textWidth;
                    }
                    
                    // check against left side
                    if (textLeftPos < 0){
                        textLeftPos = 0;
                        textLPos = (int)(textWidth);
                    }
		            canvas.drawText(spanText, textLeftPos, baseline, p);
		            p.setTextSize(oldTextSize);
		            break;
		        default:
		            // The radius is a quarter of the stored size times zoom. A stored size of 12
		            // at zoom 1 gives radius 3.
		            float scaledBulletRadius = ((bulletSize / 2.0F) * zoomScale)/2.0F;
		            p.setStyle(Paint.Style.FILL);
		            int centerX = (int)(scaledBulletRPos + scaledBulletRadius);
		            int centerY = (int)(baseline - scaledBulletRadius);
		            // Pulls the circle left so it ends at the text start.
		            if (centerX + scaledBulletRadius > scaledTextLPos){
		                centerX = (int) (scaledTextLPos - scaledBulletRadius);
		            }
		            canvas.drawCircle(centerX, centerY, scaledBulletRadius, p);
		            p.setStyle(style);
        	        
		    }
		    // Color is restored for every type. Style is restored only in the circle branch, which
		    // is the only branch that changes it.
		    p.setColor(oldcolor);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getLeadingMargin(boolean first) {
	    // Lines after the first get no margin.
	    int i=0;    
	    if(first)
	    {
	        // With textLPos 50, zoom 2 and orientation 1, the first line margin is 100 before any
	        // width2Fit cap.
	        float rslt = textLPos * zoomScale * orientationScale;
	        if (width2Fit != -1) {
                int availBorder = QWUtils.getIntPercentage(width2Fit, 75);                    
                if(rslt > availBorder) rslt=availBorder;
            }
	        i= (int) rslt;
	    }
	    return i;
	}
		
	@Override
	public void setOrientationScale(float _orientationScale) {
	    this.orientationScale = _orientationScale;            
	}

	@Override
	public void setScale(float _scale) {
	    this.zoomScale = _scale;
	}

    public Class getSpanClass() {
        return QOBulletSpan.class;
    }

    public boolean isEqual(QOCommonSpanInterface _other) {
        if (!(_other instanceof QOBulletSpanX)) {
            return false;
        } else {
            QOBulletSpanX sp = (QOBulletSpanX)_other;
            // Tabs are compared by reference. bulletSize and width2Fit are not compared.
            return this.spanText.equals(sp.spanText)
                   && this.color == sp.color
                   && this.type  == sp.type
                   && this.tabs == sp.tabs
                   && this.justification == sp.justification
                   && this.textLPos == sp.textLPos
                   && this.bulletRPos == sp.bulletRPos
                   && this.zoomScale == sp.zoomScale
                   && this.orientationScale == sp.orientationScale;
                   
        }
    }

  public Object Clone()
  {
    QOBulletSpanX clone = new QOBulletSpanX(spanText, this.color, this.type, this.bulletSize, tabs, this.justification, this.bulletRPos,
        this.textLPos, this.zoomScale, this.orientationScale);
    clone.bulletSize = this.bulletSize;
    clone.textLPos = this.textLPos;
    return clone;
  }
	
}
