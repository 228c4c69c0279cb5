package org.apache.poi.hslf.model;

import org.apache.poi.ddf.EscherProperties;

/**
 * The fill of a shape: its foreground colour (BGR, as stored) and opacity.
 */
public class Fill {
    private static final int FILLED_USED = 0x100000;
    private static final int FILLED = 0x10;

    private Shape shape;

    public Fill(Shape shape) {
        this.shape = shape;
    }

    private boolean isFilled() {
        int flags = shape.getEscherProperty(EscherProperties.FILL__NOFILLHITTEST, 0);
        return (flags & FILLED_USED) == 0 || (flags & FILLED) != 0;
    }

    /** Whether the shape has a fill colour of its own. */
    public boolean isGetColor() {
        return isFilled() && shape.getEscherProperty(EscherProperties.FILL__FILLCOLOR, -1) != -1;
    }

    /** The fill colour as BGR (red in the low byte), 0 when the shape is not filled. */
    public int getForegroundColor() {
        if (!isGetColor()) {
            return 0;
        }
        return shape.resolveBgr(shape.getEscherProperty(EscherProperties.FILL__FILLCOLOR));
    }

    /** Opacity 0..255 from the 16.16 fixed fill opacity (default opaque). */
    public int getAlphaForegroundColor() {
        int opacity = shape.getEscherProperty(EscherProperties.FILL__FILLOPACITY, 0x10000);
        return Math.max(0, Math.min(255, (int) (opacity * 255L / 0x10000)));
    }
}
