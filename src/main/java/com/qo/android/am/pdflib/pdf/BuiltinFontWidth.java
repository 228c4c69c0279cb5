/*
 * Wraps one int width, given to the constructor and kept in a field.
 */
package com.qo.android.am.pdflib.pdf;

class BuiltinFontWidth {
    int width;

    BuiltinFontWidth(int width) {
        this.width = width;
    }
}
