/*
 * Builds and caches one ShapeDrawable per outline that the shared auto-shape definitions in
 * Presentation.autoShapesXML provide for the main shape's type, each bounded by its anchor;
 * drawing hints and text box rectangles are looked up in the same definitions.
 */
package org.apache.poi.xslf.usermodel;

import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import com.qo.logger.Log;

import java.io.Serializable;
import java.util.Vector;

/**
 * Auto shape drawn from multiple outlines.
 */
public class AutoMultipleShape implements Serializable {

    /**
     * Transient and built lazily, so it is rebuilt on first use after deserialization.
     */
    private transient Vector<ShapeDrawable> shapeMultipleDrawable = null;
    private AbstractShape mainShape;

    public AutoMultipleShape(AbstractShape shape) {
        mainShape = shape;
    }

    public Vector<ShapeDrawable> getMultipleOutlines() {

        if(shapeMultipleDrawable == null){
            IShapeOutline outline = Presentation.autoShapesXML.getShapeOutline(mainShape.getShapeType());
            shapeMultipleDrawable = new Vector<ShapeDrawable>();

            if (outline == null) {
                // With no outline for the type, the vector holds a single default ShapeDrawable.
                shapeMultipleDrawable.add(new ShapeDrawable());
            } else {
                try {
                    Vector<Shape> shape = outline.getMultipleOutline(mainShape);

                    for (int i = 0; i < shape.size(); i++) {
                        Rect anchor = mainShape.getAnchor();

                        ShapeDrawable drawable = new ShapeDrawable(shape.get(i));
                        drawable.setBounds(anchor);

                        shapeMultipleDrawable.add(drawable);
                    }
                } catch (Exception e) {
                    // On failure the vector keeps the drawables added so far and stays cached, so
                    // the build is not retried.
                    Log.debug(e.toString() + "  " + mainShape.getShapeType());
                }
            }
        }

        return shapeMultipleDrawable;
    }

    public int[] getOutlineDrawingHints() {
        return Presentation.autoShapesXML.getOutlineDrawingHints(mainShape.getShapeType());
    }

    /**
     * Returns list of text box coordinates.
     *
     * @return List of rect.
     */
    public Vector<Rect> getTextBoxRect() {
        return Presentation.autoShapesXML.getTextBoxRect(mainShape.getShapeType());
    }

}
