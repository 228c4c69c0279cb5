package com.qo.android.am.pdflib.pdf;

/**
 * One character decoded from a string by GfxFont.getNextChar: its code, the bytes it took (n), its
 * Unicode values, displacement (dx, dy) and origin.
 */
class GfxFontChar {
    int code;
    int n;
    int[] u = new int[8];
    int uLen;
    int dx;
    int dy;
    int originX;
    int originY;

    GfxFontChar() {
    }
}
