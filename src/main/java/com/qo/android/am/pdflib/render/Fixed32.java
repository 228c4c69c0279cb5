package com.qo.android.am.pdflib.render;

/**
 * Fixed-point helpers. Font transforms (FontObj.transform) are kept in 1/10000 units.
 */
class Fixed32 {
    static final int ONE = 10000;

    static int tenThouToFP(int tenThou) {
        return tenThou * ONE / 10000;
    }
}
