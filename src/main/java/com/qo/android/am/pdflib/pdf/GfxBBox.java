/*
 * A box given by its minimum and maximum corners; clone returns an independent copy of the four
 * ints.
 */
package com.qo.android.am.pdflib.pdf;

class GfxBBox implements Cloneable {
    int xMin;
    int yMin;
    int xMax;
    int yMax;

    GfxBBox(int xMin, int yMin, int xMax, int yMax) {
        this.xMin = xMin;
        this.yMin = yMin;
        this.xMax = xMax;
        this.yMax = yMax;
    }

    public Object clone() {
        return new GfxBBox(xMin, yMin, xMax, yMax);
    }
}
