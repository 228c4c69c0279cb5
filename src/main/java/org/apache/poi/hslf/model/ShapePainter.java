/*
 * Paints a slide shape onto an Android canvas through its ShapeDrawable outlines. paint chooses
 * the outlines and a drawing hint for each according to the kind of shape. paintDrawable draws
 * each outline: it saves the canvas and bounds, applies flips and rotation, then fills through
 * drawFill and strokes through drawStroke, so the stroke lands on top of the fill. Both steps
 * configure the drawable's own Paint, and drawStroke, when it runs, resets the color, style and
 * width that drawFill left. Fill colors are scaled by per-contour factors from getColorScheme,
 * picked by the index paint passes in.
 */
package org.apache.poi.hslf.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;

import java.util.Vector;

import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.hslf.record.Document;
import org.apache.poi.hslf.usermodel.SlideShow;

/**
 * This class works as a painter of any shape
 */

public class ShapePainter {
	
	/**
	 * Stroke multiplier used when the geometry width or the logical anchor width is not positive.
	 */
	public final static int DEF_LINE_WIDTH_KOEF = 400;
	
	/**
	 * Factors that multiply a contour's fill channels; values above 1 lighten and are capped at
	 * 255 in drawFill.
	 */
	private static final float DARK_COLOR = 0.8f;
	private static final float LIGHT_COLOR = 1.1f;
	private static final float LIGHT_MORE_COLOR = 1.2f;
	private static final float DARK_MORE_COLOR = 0.6f;
	
	/**
	 * Paint the outline shape on canvas
	 */
	public static void paint(SimpleShape shape, Canvas graphics) {
		
		// Shape drawn as several contours, each with its own drawing hint
		if (shape instanceof AutoMultipleShape) {
			// drawables and hints are read in parallel, so hints needs at least as many entries as
			// drawables. With hints {0,1,0} the contours get scheme indices 0, 1 and 1, because
			// the unfilled contour does not advance the counter.
			Vector<ShapeDrawable> drawables = ((AutoMultipleShape) shape).getMultipleOutlines();
			int[] hints = ((AutoMultipleShape) shape).getOutlineDrawingHints();

			// Contours without fill don't advance the color scheme index
			int nColorScheme = 0;
			for (int d = 0; d < drawables.size(); d++) {
				paintDrawable(drawables.get(d), shape, graphics, hints[d], nColorScheme);
				if (hints[d] != 1)
					nColorScheme++;
			}
		} else if (shape instanceof FreeformNew) {
			// for FreeformNew
			Vector<ShapeDrawable> drawablesFreeform = shape.getOutlines();
			// One hint covers every outline, and index -1 becomes 0 inside drawFill.
			int hint = ((FreeformNew) shape).getDrawingHint();
			for (int d = 0; d < drawablesFreeform.size(); d++)
				paintDrawable(drawablesFreeform.get(d), shape, graphics, hint, -1);
		} else {
			// Regular shape and has one ShapeDrawable
			ShapeDrawable Drawable = shape.getOutline();
			// Rectangle size correction if needed
			if (shape.getShapeType() == 20) {
				// Type 20 anchors wider than 10000 are not painted at all, and a span of exactly 1
				// collapses to 0; for example top 10 and bottom 11 become a flat line.
				Rect anchor = shape.getAnchor();
				if (anchor.width() > 10000)
					return;
				if (Math.abs(anchor.top - anchor.bottom) == 1)
					anchor.bottom = anchor.top;
				if (Math.abs(anchor.right - anchor.left) == 1)
					anchor.right = anchor.left;
				Drawable.setBounds(anchor);
			}
			
			// Hint 0 means both fill and stroke.
			paintDrawable(Drawable, shape, graphics, 0, -1);
		}
	}

	/**
	 * Paint ShapeDrawable on shape
	 * 
	 * @param drawable ShapeDrawable to be painted
	 * @param shape Shape on which should be painted
	 * @param graphics Canvas for painting
	 * @param property If is 1 - don't fill shape, 2 - no stroke, 0 - both 
	 * @param nColorScheme Color scheme for shape presentation
	 */
	public static void paintDrawable(ShapeDrawable drawable, SimpleShape shape, Canvas graphics, int property, int nColorScheme) {
		//Change to new origin system for drawing and save previous state
		graphics.save();
		// The bounds are copied because correctRotation may replace them for near quarter-turn
		// angles. They are put back at the end together with the canvas state, so later paints
		// start from the original drawable.
		Rect bbb = drawable.copyBounds();
		
		// Rotation of the shape
		correctRotation(drawable, shape, graphics);

		if (property != 1)
			ShapePainter.drawFill(drawable, shape, graphics, nColorScheme);
		if (property != 2)
			ShapePainter.drawStroke(drawable, shape, graphics, nColorScheme);

		drawable.setBounds(bbb);
		graphics.restore();
	}

	/**
	 * Rotation of the shape
	 */
	private static void correctRotation(ShapeDrawable drawable, SimpleShape shape, Canvas graphics) {

		RectF anchor = shape.getAnchor2D();
		float angle = shape.getRotation();

		// Swap rectangle when it rotated horisontal
		if ((angle >= 45 && angle <= 135) || (angle <= -45 && angle >= -135) || (angle >= 225 && angle <= 315)) {
			float x = anchor.centerX();
			float y = anchor.centerY();
			float w = anchor.width();
			float h = anchor.height();
			drawable.setBounds((int)(x - h / 2), (int)(y - w / 2), (int)(h / 2 + x), (int)(w / 2 + y));
		}

		// Reverse the shape when necessary
		if (shape.getFlipVertical()) {
			// Translate, scale, translate mirrors inside the anchor: y = top maps to top + height,
			// and top + height maps back to top.
			graphics.translate(anchor.left, anchor.top + anchor.height());
			graphics.scale(1, -1);
			graphics.translate(-anchor.left, -anchor.top);
		}
		if (shape.getFlipHorizontal()) {
			graphics.translate(anchor.left + anchor.width(), anchor.top);
			graphics.scale(-1, 1);
			graphics.translate(-anchor.left, -anchor.top);
		}
		// The rotation pivot is the anchor centre.
		if (angle != 0) {
			float x = anchor.left + anchor.width() / 2;
			float y = anchor.top + anchor.height() / 2;
			graphics.rotate(angle, x,y);

		}
	}

	/**
	 * Colorize stroke of given shape
	 */
	static private void drawStroke(ShapeDrawable drawable, SimpleShape shape, Canvas graphics, int nColorScheme) {
		// A Picture that has a parent gets no stroke.
		if ((shape instanceof Picture) && (shape.getParent() != null))
			return;

		Paint paint = drawable.getPaint();
		paint.setAntiAlias(true);

		// Skip shapes whose properties say they have no outline
		int lineColor = shape.getLineColor();
		int dashing = shape.getLineDashing();
		int escherColor = shape.getEscherProperty((short) 448);
		int escherCustom = shape.getEscherProperty((short) 383);
		int noStrokeProperty = shape.getEscherProperty((short) 904);
		int noStrokeConnectorProperty = shape.getEscherProperty((short) 470);

		// Two cases draw no outline. One is a solid line (dashing 0) with property 470 set and a
		// shape type other than 100. The other is when properties 448, 383 and 904 are all zero.
		if (((dashing == 0) && (noStrokeConnectorProperty != 0) && !(shape.getShapeType() == 100)) || ((escherColor == 0) && (escherCustom == 0) && (noStrokeProperty == 0)))
			return;

		// flow shapes without their own line color take the default one
		// from the document's drawing group
		if (((noStrokeProperty != 0) && (shape.getShapeName().indexOf("Flow") != -1))) {
			// Applies only when property 511 is zero; the default comes from property 448 of the
			// drawing group's option record, or 0 when that property is absent.
			int noLineColor = shape.getEscherProperty((short) 511);
			if (noLineColor == 0) {
				SlideShow ppt = shape.getSheet().getSlideShow();
				Document doc = ppt.getDocumentRecord();

				// stored as BGR, so red and blue are swapped
				EscherOptRecord opt = (EscherOptRecord) Shape.getEscherChild(doc.getPPDrawingGroup().getDggContainer(), EscherOptRecord.RECORD_ID);
				EscherSimpleProperty defStroke = (EscherSimpleProperty) Shape.getEscherProperty(opt, 448);
				int defStrokeColor = defStroke == null ? 0 : defStroke.getPropertyValue();
				lineColor = Color.argb(255, Color.blue(defStrokeColor), Color.green(defStrokeColor), Color.red(defStrokeColor));
			}
		}
		
		
		
		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.STROKE);
		
		float strokeWidth = 0;
		int mLineWidth = 1; 
		float lineWidth = (float) shape.getLineWidth();
		// Line, TextBox and Picture keep an absolute width of at least 2.5 with a multiplier of 1.
		// Other shapes drop widths below 1 to 0 and multiply by the integer ratio of property 322
		// (default and cap 21600) to the logical anchor width. For example, 21600/720 = 30 turns
		// width 2 into 60, while an anchor wider than 21600 gives ratio 0 and no visible stroke.
		if (shape instanceof Line || shape instanceof TextBox || shape instanceof Picture) {
			// Lines has different strategy
			if (lineWidth < 2.5) {
				lineWidth = 2.5f; //min possible width
			}
			// Simple lines are drawed with absolute width
			strokeWidth = lineWidth;
		} else {
			// Outline shapes scale the width by the geometry-to-anchor width ratio
			strokeWidth = lineWidth < 1 ? 0 : lineWidth;
			int mCoordX = shape.getEscherProperty((short) 322, 21600);
			int mOrgX = shape.getLogicalAnchor().width();
			
			if ((mCoordX > 0) && (mOrgX > 0)) {
				if (mCoordX > 21600)
					mCoordX = 21600;
				mLineWidth = mCoordX/mOrgX;
			} else {
				mLineWidth = DEF_LINE_WIDTH_KOEF;
			}
		}
		strokeWidth = strokeWidth*mLineWidth;
		paint.setStrokeWidth(strokeWidth);
				
		// Dash pattern scaled by the stroke width
		if (dashing != 0) {
			// The dash unit is the stroke width, or the multiplier when the width is 0; at width
			// 60, dashing 1 gives dashes of 120 and gaps of 60. Codes outside 1 to 10 fall back to
			// equal dash and gap.
			float step = strokeWidth == 0 ? mLineWidth : strokeWidth; 
			float[] phases;
			switch (dashing) {
			case 1:
				phases = new float[] { 2 * step, step };
				break;
			case 2:
				phases = new float[] { step, step };
				break;
			case 3:
				phases = new float[] { 2 * step, step, step, step };
				break;
			case 4:
				phases = new float[] { 2 * step, step, step, step, step, step };
				break;
			case 5:
				phases = new float[] { step, step };
				break;
			case 6:
				phases = new float[] { 2 * step, step };
				break;
			case 7:
				phases = new float[] { 4 * step, step };
				break;
			case 8:
				phases = new float[] { 2 * step, step, step, step };
				break;
			case 9:
				phases = new float[] { 4 * step, step, step, step };
				break;
			case 10:
				phases = new float[] { 4 * step, step, step, step, step, step };
				break;
			default:
				phases = new float[] { step, step };
				break;
			}
			DashPathEffect dashEffect = new DashPathEffect(phases, 0);
			paint.setPathEffect(dashEffect);
		}

		// Additional shape parameters
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setStrokeMiter(10);
		
		// Draw prepared shape
		drawable.draw(graphics);
	}

	/**
	 * Returns 50 factors, all 1 except entries 1 to 4 for the listed types. Entry 0 is always 1,
	 * so the first filled contour keeps its color, and the index passed in must stay below 50.
	 */
	private static final float[] getColorScheme(int _nShapeType) {
		float nColorSchemeDef[] = new float[50];
		
		for (int i=0; i<nColorSchemeDef.length; i++) {
			nColorSchemeDef[i] = 1;
		}
		
		switch (_nShapeType) {
		case 96: 
			nColorSchemeDef[3] = DARK_COLOR;
			nColorSchemeDef[2] = DARK_COLOR;
			nColorSchemeDef[1] = DARK_COLOR;
			break;
		case 16:
			nColorSchemeDef[2] = DARK_COLOR;
			nColorSchemeDef[1] = DARK_COLOR;
			nColorSchemeDef[3] = LIGHT_COLOR;
			break;
		case 104:
		case 105:
			nColorSchemeDef[1] = DARK_COLOR;
			nColorSchemeDef[2] = DARK_MORE_COLOR;
			nColorSchemeDef[3] = DARK_MORE_COLOR;
			break;
		case 22:
			nColorSchemeDef[3] = LIGHT_COLOR;
			nColorSchemeDef[2] = LIGHT_COLOR;
			nColorSchemeDef[1] = LIGHT_COLOR;
			break;
		case 192:
			nColorSchemeDef[1] = DARK_MORE_COLOR;
			nColorSchemeDef[2] = LIGHT_COLOR;
			nColorSchemeDef[3] = LIGHT_COLOR;
			break;
		case 65:
		case 199:
		case 193:
		case 194:
		case 195:
		case 196:
		case 197:
		case 200:
		case 191:
			nColorSchemeDef[1] = DARK_MORE_COLOR;
			nColorSchemeDef[2] = DARK_MORE_COLOR;
			break;
		case 102:
		case 103:
		case 190:
		case 198:
			nColorSchemeDef[1] = DARK_COLOR;
			nColorSchemeDef[2] = DARK_MORE_COLOR;
			nColorSchemeDef[3] = DARK_MORE_COLOR;
			break;
		case 84:
			nColorSchemeDef[1] = DARK_COLOR;
			nColorSchemeDef[2] = DARK_MORE_COLOR;
			nColorSchemeDef[3] = LIGHT_COLOR;
			nColorSchemeDef[4] = LIGHT_MORE_COLOR;
			break;
		default:
		}
		
		return nColorSchemeDef;
	}		
	
	/** Colorize fill of given shape **/
	private static void drawFill(ShapeDrawable drawable, SimpleShape shape, Canvas graphics, int nColorScheme) {
		Paint paint = drawable.getPaint();
		paint.setAntiAlias(true);

		Fill fill = shape.getFill();
		int fillColor = fill.getForegroundColor();

		// Nothing is filled unless property 385 is non-zero.
		if (shape.getEscherProperty((short) 385) != 0) {
			int fillType = shape.getFill().getAlphaForegroundColor();
			int nFillOpacityColor = shape.getEscherProperty((short) 385);
			int nFillOpacity = Color.alpha(nFillOpacityColor); // alpha component
			int nFillAlpha = Color.blue(nFillOpacityColor); // blue component

			// Alpha starts from the foreground alpha. It becomes opaque when that alpha is 0 but
			// the property's alpha is not. It becomes transparent when the color is 0 with alpha
			// 255 and a blue component above 1, or when no color was set and the color is 0.
			int alpha = fillType;
			
			if (fillType == 0 && nFillOpacity != 0)
				alpha = 0xFF;
			else if (fillColor == 0 && fillType == 0xFF && nFillAlpha > 1)
					alpha = 0x00;
			if (!fill.isGetColor() && fillColor == 0)
					alpha = 0x00;
			
			nColorScheme = (nColorScheme == -1 ? 0 : nColorScheme);
			
			float[] nColorSchemeDef = getColorScheme(shape.getShapeType());
			
			// Red and blue are swapped, as with the stored stroke color, and each channel is
			// scaled and capped. With factor 0.8, a blue of 200 becomes a red of 160, while 1.2
			// times 250 caps at 255.
			float nRed = Math.min(255, Color.blue(fillColor) * nColorSchemeDef[nColorScheme]);
			float nGreen = Math.min(255, Color.green(fillColor) * nColorSchemeDef[nColorScheme]);
			float nBlue = Math.min(255, Color.red(fillColor) * nColorSchemeDef[nColorScheme]);
			
			fillColor = Color.argb(alpha, (int)nRed, (int)nGreen, (int)nBlue);
			
			paint.setAntiAlias(true);
			// Filling with a stroke of width 10 spreads the fill about 5 pixels past the outline.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(fillColor);
			paint.setStrokeWidth(10);
					
			Rect rect = drawable.getBounds();
			drawable.setBounds(rect.left, rect.top, rect.right, rect.bottom);
			drawable.draw(graphics);
		}
	}

}
