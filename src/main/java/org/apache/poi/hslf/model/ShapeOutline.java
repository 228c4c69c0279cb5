package org.apache.poi.hslf.model;

/**
 * Builds the android outline of a shape (arrow heads, auto-shape contours).
 */
public interface ShapeOutline {
    android.graphics.drawable.shapes.Shape getOutline(Shape shape);
}
