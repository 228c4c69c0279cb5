/*
 * Holds up to maxComps fixed-point colour components and converts them to and from doubles and
 * bytes.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * Colour components in fixed point: 1.0 is 0x10000.
 */
class GfxColor implements Cloneable {
    static final int maxComps = 32;
    static final int ONE = 0x10000;

    int[] c = new int[maxComps];

    GfxColor() {
    }

    static int dblToCol(double x) {
        return (int) (x * ONE);
    }

    static double colToDbl(int x) {
        return (double) x / ONE;
    }

    static int colToByte(int x) {
        // Computes (x*255 + 0x8000) >> 16 and so rounds to the nearest byte: ONE gives 255, and
        // ONE/2 gives 128.
        return (x << 8) - x + 0x8000 >> 16;
    }

    void set(GfxColor color) {
        System.arraycopy(color.c, 0, c, 0, maxComps);
    }

    public Object clone() {
        GfxColor color = new GfxColor();
        color.set(this);
        return color;
    }
}
