/*
 * Draws a bullet string in front of a paragraph's first line and reserves the indent around it.
 * The three offsets are stored as absolute values. The zoom and orientation scales can be changed
 * later through setScale and setOrientationScale. getLeadingMargin multiplies by both scales, so
 * the reserved margin follows the current view.
 */
package com.qo.android.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.BulletSpan;

import java.io.Serializable;

public class QOBulletSpan extends BulletSpan implements Serializable, QOCommonSpanInterface
{
		private static final long serialVersionUID = 56788221L;
		int first;
		int rest;
		int last;
		private String spanText;
		private float zoomScale;
		private float orientationScale;
		
		public QOBulletSpan(String spanText, int first, int rest, int last, float zoomScale, float orientationScale)
		{
		    init(spanText, first, rest, last, zoomScale, orientationScale);
		  
		}
		
	    private void init(String spanText, int first, int rest, int last, float zoomScale, float orientationScale)
	    {
	        this.spanText = spanText;
	        // Negative indents are flipped, so -12 becomes 12 and the margins are never negative.
	        this.first = Math.abs(first);
	        this.rest  = Math.abs(rest);
	        this.last  = Math.abs(last);
	        this.zoomScale = zoomScale;
            this.orientationScale = orientationScale;
	    }

		@Override
		public void drawLeadingMargin(
				Canvas canvas, Paint paint,
				int x, int dir,
				int top, int baseline, int bottom,
				CharSequence text,
				int start, int end,
				boolean isFirst,
				Layout layout
		){
			// An empty range has no line to mark, so nothing is drawn.
			if(start==end)return;
			if(isFirst)
			{
				int oldColor = paint.getColor();
				paint.setColor(0xff000000);
				// The Paint is shared with the layout, so its color and text size are restored after
				// drawing the bullet.
				float oldTextSize    = paint.getTextSize();
				paint.setTextSize(oldTextSize*zoomScale);
				// The layout's x is scaled but first is added unscaled; for example, x 10, zoom 2,
				// orientation 1 and first 5 give newX 25.
				int newX = (int) (x * zoomScale * orientationScale) + first;
	            canvas.drawText(spanText, newX, baseline, paint); 
				paint.setTextSize(oldTextSize);
				paint.setColor(oldColor);
			}
		}
		
		@Override
		public int getLeadingMargin(boolean first) {
			// The parameter first shadows the field, hence this.first. For example, first 10, rest
			// 20 and last 25 at zoom 1.5 and orientation 1 give 45 for the first line and 37 for
			// the others.
			return first ? (int)((this.first + this.rest) * zoomScale * orientationScale) : (int)(this.last * zoomScale * orientationScale);
        }

		
        @Override
        public void setOrientationScale(float _orientationScale) {
            this.orientationScale = _orientationScale;            
        }

        @Override
        public void setScale(float _scale) {
            this.zoomScale = _scale;
        }

        @Override
		public void setWidth2Fit(int width2Fit) {
			
		}

        public Class getSpanClass() {
            return QOBulletSpan.class;
        }

        public boolean isEqual(QOCommonSpanInterface _other) {
            if (!(_other instanceof QOBulletSpan)) {
                return false;
            } else {
                QOBulletSpan sp = (QOBulletSpan)_other;
                // Throws NullPointerException if this span was built with a null spanText; the
                // float scales are compared exactly.
                return this.spanText.equals(sp.spanText)
                       && this.first == sp.first
                       && this.rest  == sp.rest
                       && this.last  == sp.last
                       && this.zoomScale == sp.zoomScale
                       && this.orientationScale == sp.orientationScale;
            }
        }

      public Object Clone()
      {
        // The values are already non-negative, so the constructor's Math.abs leaves them unchanged
        // in the copy.
        return new QOBulletSpan(spanText, this.first, this.rest, this.last, this.zoomScale, this.orientationScale);
      }
		
}
