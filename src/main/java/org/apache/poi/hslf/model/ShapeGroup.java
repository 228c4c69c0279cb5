/*
 * Draws a group whose children live in the group's own coordinate space, mapping that space onto
 * the group's anchor. ShapeFactory fills the child list through addShape. The group's anchor and
 * spgr rectangle come from the sp container at index 0 of the spgr container. Drawing applies the
 * child-to-logical matrix, cancelling the parent group's matrix when nested, draws each child in
 * order and restores the canvas.
 */
package org.apache.poi.hslf.model;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherSpgrRecord;

/**
 * A group of shapes: its children are anchored in the group's own coordinate space (the spgr
 * rectangle), which is mapped onto the group's anchor.
 */
public class ShapeGroup extends Shape {
    private List<Shape> children = new ArrayList<Shape>();

    protected ShapeGroup(EscherContainerRecord escherRecord, Shape parent) {
        super(escherRecord, parent);
    }

    /** The group's own sp container: the first child of the spgr container. */
    private EscherContainerRecord getGroupSp() {
        return (EscherContainerRecord) _escherContainer.getChild(0);
    }

    @Override
    public int getShapeType() {
        return 0;
    }

    @Override
    public RectF getAnchor2D() {
        EscherContainerRecord outer = _escherContainer;
        // Swaps in the inner sp container so that the inherited lookup reads the group's own
        // record; the finally puts the outer container back even if the lookup throws.
        _escherContainer = getGroupSp();
        try {
            return super.getAnchor2D();
        } finally {
            _escherContainer = outer;
        }
    }

    /** Maps the children's coordinates onto the slide. */
    Matrix getChildToLogical() {
        Matrix m = new Matrix();
        EscherSpgrRecord spgr = (EscherSpgrRecord) getEscherChild(getGroupSp(), EscherSpgrRecord.RECORD_ID);
        if (spgr != null) {
            RectF coords = new RectF(toPoints(spgr.getRectX1()), toPoints(spgr.getRectY1()),
                    toPoints(spgr.getRectX2()), toPoints(spgr.getRectY2()));
            // A zero or negative width or height leaves the identity matrix. Example: spgr
            // coordinates 0..100 filled onto an anchor 50..250 scale by 2 and shift by 50.
            if (coords.width() > 0 && coords.height() > 0) {
                m.setRectToRect(coords, getLogicalAnchor2D(), Matrix.ScaleToFit.FILL);
            }
        }
        return m;
    }

    public void addShape(Shape shape) {
        children.add(shape);
    }

    public List<Shape> getShapes() {
        return children;
    }

    @Override
    public void draw(Canvas canvas) {
        // The save and restore keep this group's matrix from reaching the shapes drawn after it.
        canvas.save();
        Matrix m = getChildToLogical();
        // The canvas already carries the parent group's mapping, so concatenating its inverse
        // cancels it; without this, the parent's scale would apply twice.
        if (_parent instanceof ShapeGroup) {
            Matrix inverse = new Matrix();
            ((ShapeGroup) _parent).getChildToLogical().invert(inverse);
            m.postConcat(inverse);
        }
        canvas.concat(m);
        for (Shape shape : children) {
            shape.draw(canvas);
        }
        canvas.restore();
    }
}
