package org.apache.poi.hslf.model;

import java.util.Vector;

public interface ShapeMultipleOutline {

	/**
	 * Properties of contours in multuple-contour shapes 
	 */
	static final int SHAPE_CONTOUR_FILLSTROKE = 0;
	/**
	 * These are the values paintDrawable takes as property: 1 skips the fill and 2 skips the
	 * stroke.
	 */
	static final int SHAPE_CONTOUR_NOFILL = 1;
	static final int SHAPE_CONTOUR_NOSTROKE = 2;
	
	/**
	 * Returns the separate contours of a shape that is drawn as several outlines.
	 *
	 * @param shape {@link Shape} Simple shape to be painted
	 * @return Vector of contour shapes
	 */
	public Vector<android.graphics.drawable.shapes.Shape> getMultipleOutline(Shape shape);

}
