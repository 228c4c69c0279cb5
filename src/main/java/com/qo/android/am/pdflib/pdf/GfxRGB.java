package com.qo.android.am.pdflib.pdf;

/**
 * An RGB colour, components in GfxColor's fixed point.
 */
class GfxRGB {
    int r;
    int g;
    int b;

    GfxRGB(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }
}
