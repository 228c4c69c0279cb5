/*
 * Holds a mutable pair of int coordinates, x and y.
 */
package com.qo.android.am.pdflib.pdf;

class IPoint {
    int x;
    int y;

    IPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
