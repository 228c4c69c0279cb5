/*
 * Draws a line or connector onto an Android canvas, with optional start and end arrow drawables,
 * in coordinates where the line's anchor begins at the origin. onResize updates the stored
 * rectangle and works out the arrow rotation angles, and draw later applies them. The angles stay
 * 0 until a resize has happened.
 */
package org.apache.poi.hslf.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;

public class LineShape extends android.graphics.drawable.shapes.Shape {
	private Line mLine;
	/**
	 * Its width and height give the far end of a straight line and the pivot of the end arrow;
	 * onResize rewrites right and bottom.
	 */
	private RectF mRect;
	/**
	 * Angles in degrees, set only by onResize.
	 */
	private float startAngle;
	private float endAngle;
	private ShapeDrawable mStartArrow;
	private ShapeDrawable mEndArrow;
	
	public LineShape(Line line, ShapeDrawable startArrow, ShapeDrawable endArrow) {
		super();
		mLine = line;
		mRect = mLine.getLogicalAnchor2D();
		mStartArrow = startArrow;
		mEndArrow = endArrow;
		endAngle = 0;
		startAngle = 0;
	}

	@Override
	/**
	 * Draws the line-like shape and its arrows
	 */
	public void draw(Canvas canvas, Paint paint) {
		int shapeType = mLine.getShapeType();
		float lineWidth = (float) mLine.getLineWidth();
		// The clamped width is applied only in the path branch; a straight line uses whatever
		// stroke width the paint already carries.
		if (lineWidth < 2.5) {
			lineWidth = 2.5f; //min possible width
		}
		
		// A single segment along the anchor diagonal, so a 100x50 anchor gives a line from (0,0)
		// to (100,50).
		if (shapeType == 20 || shapeType == 32) { // 20 is straight line
			canvas.drawLine(0, 0, mRect.width(), mRect.height(), paint);
		} else {
			Path p = mLine.getPath();
			paint.setStrokeWidth(lineWidth);
			canvas.save();
			canvas.drawPath(p, paint);
			canvas.restore();
		}
		
		//Draw end arrow
		if (mEndArrow != null) {
			canvas.save();
			Rect bbb = mEndArrow.getBounds();
			// Puts the arrow's right edge at the line end and centres it vertically there: a 10x8
			// arrow on a 100x50 rect gets left 90, top 46, and is then rotated about (100,50).
			bbb.offsetTo((int) mRect.width() - bbb.width(),(int) mRect.height() - bbb.height() / 2);
			mEndArrow.setBounds(bbb);
			canvas.rotate(endAngle, mRect.width(), mRect.height());
			mEndArrow.getPaint().setColor(paint.getColor());
			mEndArrow.draw(canvas);
			canvas.restore();
		}
		
		//Draw start arrow
		if (mStartArrow != null) {
			canvas.save();
			Rect bbb = mStartArrow.getBounds();
			// A 10x8 arrow gets left -10, top -4, so it sits just before the origin before
			// rotating about it.
			bbb.offsetTo(-bbb.width() ,-bbb.height() / 2);
			mStartArrow.setBounds(bbb);
			canvas.rotate(startAngle, 0, 0);
			mStartArrow.getPaint().setColor(paint.getColor());
			mStartArrow.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	/** 
	 * Calculate arrow directions after size changes
	 */
	protected void onResize(float width, float height) {
		mRect.right = mRect.left + width;
		mRect.bottom = mRect.top + height;
		
		int shapeType = mLine.getShapeType();
		switch (shapeType) {
		case 20:
		case 32:			
			// A 100x100 anchor gives 45 degrees for the end arrow and 225 for the start arrow.
			endAngle = (float)Math.toDegrees(Math.atan2(mRect.height(), mRect.width()));
			startAngle = endAngle + 180;
			break;
		case 33:
			endAngle = 90;
			startAngle = endAngle + 90;
			break;
		case 34:
			endAngle = 0;
			startAngle = endAngle + 180;
			break;
		case 35:
			// mLine must be a Connector here; a positive adjust value gives end -90 and start 180,
			// otherwise end 90 and start 0.
			int adj1 = ((Connector) mLine).getAdjustValue();
			endAngle = adj1 > 0 ? -90: 90;
			startAngle = 90 - endAngle;
			break;
		case 36:
			endAngle = 180;
			startAngle = 180 - endAngle; 
			break;
		case 37:
		case 38:
		case 39:
		case 40:
			// A 100x100 anchor gives |45 - 45| = 0, so the end arrow points at 0 degrees and the
			// start arrow at 180.
			endAngle = Math.abs(45 - (float)Math.toDegrees(Math.atan2(mRect.height(), mRect.width())));
			startAngle = endAngle + 180;
			break;
		default:
			endAngle = 0;
			startAngle = 0;
			break;
		}
	}

}
