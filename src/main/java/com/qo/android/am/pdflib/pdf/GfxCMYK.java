package com.qo.android.am.pdflib.pdf;

/**
 * A CMYK colour, components in GfxColor's fixed point.
 */
class GfxCMYK {
    int c;
    int m;
    int y;
    int k;
}
