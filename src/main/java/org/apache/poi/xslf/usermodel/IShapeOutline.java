package org.apache.poi.xslf.usermodel;

import android.graphics.drawable.shapes.Shape;

import java.util.Vector;

/**
 * Supplies the outline shapes used to draw a shape.
 *
 */
public interface IShapeOutline
{
	/**
	 * if need to Fill and Stroke the outline
	 */
	final static int SHAPE_CONTOUR_FILLSTROKE = 0;
	
	/**
	 * if need to Stroke the outline
	 */
	final static int SHAPE_CONTOUR_NOFILL = 1;
	
	/**
	 * if need to Fill the outline
	 */
	final static int SHAPE_CONTOUR_NOSTROKE = 2;

	/**
	 * Returns the given shape's outline as one or more Android Shape objects.
	 */
	Vector<Shape> getMultipleOutline(AbstractShape shape);
}
