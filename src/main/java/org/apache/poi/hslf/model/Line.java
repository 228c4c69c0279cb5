/*
 * Draws a straight line across its anchor, with optional arrow heads at either end; getOutline
 * builds a ShapeDrawable from a LineShape holding both arrow drawables and caches it, while
 * getArrow reads each end's head type, length and width properties and scales them by line width.
 */
package org.apache.poi.hslf.model;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;

import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherProperties;

/**
 * A straight line (type 20) with optional arrow heads; {@link Connector} bends it.
 */
public class Line extends SimpleShape {

    protected Line(EscherContainerRecord escherRecord, Shape parent) {
        super(escherRecord, parent);
    }

    public Line(Shape parent) {
        super(null, parent);
        // Takes the container of a throwaway type-20 AutoShape, so the child flag and anchor kind
        // follow the parent.
        _escherContainer = new AutoShape(20, parent).getSpContainer();
    }

    public Line() {
        this(null);
    }

    protected Path getPath() {
        Rect anchor = getLogicalAnchor();
        Path path = new Path();
        path.moveTo(0, 0);
        // Runs from the origin to the far corner of the slide-level anchor, top-left to
        // bottom-right.
        path.lineTo(anchor.width(), anchor.height());
        return path;
    }

    private ShapeDrawable getArrow(short headId, short lengthId, short widthId) {
        int type = getEscherProperty(headId, 0);
        // Head types outside 1 to msolineArrowTypeNum - 1 mean no arrow.
        if (type <= 0 || type >= Arrows.msolineArrowTypeNum) {
            return null;
        }
        ShapeDrawable arrow = new ShapeDrawable(Arrows.getShapeOutline(type).getOutline(this));
        int length = arrowSize(getEscherProperty(lengthId, 1), Arrows.SHORT_ARROW, Arrows.MEDIUM_LEN_ARROW,
                Arrows.LONG_ARROW);
        int width = arrowSize(getEscherProperty(widthId, 1), Arrows.NARROW_ARROW, Arrows.MEDIUM_WIDTH_ARROW,
                Arrows.WIDE_ARROW);
        float lineWidth = (float) getLineWidth();
        if (lineWidth >= 3) {
            length = (int) (length * 0.3f * lineWidth);
            width = (int) (width * 0.3f * lineWidth);
        }
        arrow.setBounds(0, 0, length, width);
        return arrow;
    }

    private static int arrowSize(int index, int small, int medium, int large) {
        // Index 0 picks small, 2 large, anything else medium, which is also what the default 1
        // gives.
        return index == 0 ? small : index == 2 ? large : medium;
    }

    @Override
    public ShapeDrawable getOutline() {
        // Built on the first call and reused afterwards, so later property changes are not picked
        // up.
        if (shapeDrawable == null) {
            ShapeDrawable start = getArrow(EscherProperties.LINESTYLE__LINESTARTARROWHEAD,
                    EscherProperties.LINESTYLE__LINEESTARTARROWLENGTH, EscherProperties.LINESTYLE__LINESTARTARROWWIDTH);
            ShapeDrawable end = getArrow(EscherProperties.LINESTYLE__LINEENDARROWHEAD,
                    EscherProperties.LINESTYLE__LINEENDARROWLENGTH, EscherProperties.LINESTYLE__LINEENDARROWWIDTH);
            shapeDrawable = new ShapeDrawable(new LineShape(this, start, end));
            shapeDrawable.setBounds(getAnchor());
        }
        return shapeDrawable;
    }
}
