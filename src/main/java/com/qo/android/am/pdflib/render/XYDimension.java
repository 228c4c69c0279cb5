/*
 * A mutable width and height pair; both start at zero.
 */
package com.qo.android.am.pdflib.render;

public class XYDimension {
    int width;
    int height;

    XYDimension() {
    }
}
