package com.qo.android.am.pdflib.render;

/**
 * Page background and text colours. The normal mode (white, black) draws the document's own colours.
 */
public class ColorMode {
    int backColor;
    int foreColor;

    public ColorMode() {
        this(0xFFFFFFFF, 0xFF000000);
    }

    public ColorMode(int backColor, int foreColor) {
        this.backColor = backColor;
        this.foreColor = foreColor;
    }

    public boolean equals(ColorMode mode) {
        return mode != null && mode.backColor == backColor && mode.foreColor == foreColor;
    }
}
