/*
 * Gives plain shapes their line and outline properties and leaves the painting to ShapePainter.
 * Line width, dashing and rotation come from escher properties with defaults, and flips come from
 * the sp record's flags. The outline is made on first use as a rectangle over the anchor and
 * cached; getOutlines wraps it in a one-element vector.
 */
package org.apache.poi.hslf.model;

import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import java.util.Vector;

import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherProperties;
import org.apache.poi.ddf.EscherSpRecord;

/**
 * A shape with a line and a fill, painted by {@link ShapePainter}.
 */
public abstract class SimpleShape extends Shape {
    /** Default line width, 0.75 pt in EMU. */
    public static final int DEFAULT_LINE_WIDTH = 9525;
    public static final double EMU_PER_POINT = 12700;

    protected ShapeDrawable shapeDrawable;
    protected Vector<ShapeDrawable> shapeMultipleDrawable;

    protected SimpleShape(EscherContainerRecord escherRecord, Shape parent) {
        super(escherRecord, parent);
    }

    public double getLineWidth() {
        // Converts EMU to points: the default 9525 gives 0.75.
        return getEscherProperty(EscherProperties.LINESTYLE__LINEWIDTH, DEFAULT_LINE_WIDTH) / EMU_PER_POINT;
    }

    public int getLineColor() {
        return getColor((short) 448, 0);
    }

    public int getLineDashing() {
        return getEscherProperty(EscherProperties.LINESTYLE__LINEDASHING, 0);
    }

    private boolean hasFlag(int flag) {
        EscherSpRecord spRecord = _escherContainer.getChildById(EscherSpRecord.RECORD_ID);
        // With no sp record, the shape counts as not flipped.
        return spRecord != null && (spRecord.getFlags() & flag) != 0;
    }

    public boolean getFlipHorizontal() {
        return hasFlag(EscherSpRecord.FLAG_FLIPHORIZ);
    }

    public boolean getFlipVertical() {
        return hasFlag(EscherSpRecord.FLAG_FLIPVERT);
    }

    /** Rotation in degrees (the property is 16.16 fixed point). */
    public int getRotation() {
        // The arithmetic shift drops the fraction and keeps the sign: 0x005A0000 gives 90, and
        // 0xFFA60000 gives -90.
        return getEscherProperty(EscherProperties.TRANSFORM__ROTATION, 0) >> 16;
    }

    public ShapeDrawable getOutline() {
        // The bounds are set from getAnchor only when the drawable is first built, so later anchor
        // changes are not picked up.
        if (shapeDrawable == null) {
            shapeDrawable = new ShapeDrawable(new RectShape());
            shapeDrawable.setBounds(getAnchor());
        }
        return shapeDrawable;
    }

    public Vector<ShapeDrawable> getOutlines() {
        // Only the single outline is added here when a subclass has not set the vector already.
        if (shapeMultipleDrawable == null) {
            shapeMultipleDrawable = new Vector<ShapeDrawable>();
            shapeMultipleDrawable.add(getOutline());
        }
        return shapeMultipleDrawable;
    }

    @Override
    public void draw(Canvas canvas) {
        ShapePainter.paint(this, canvas);
    }
}
