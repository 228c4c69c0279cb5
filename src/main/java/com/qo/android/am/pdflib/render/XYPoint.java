/*
 * A mutable integer point; the copy constructor takes x and y from another point.
 */
package com.qo.android.am.pdflib.render;

public class XYPoint {
    public int x;
    public int y;

    public XYPoint() {
    }

    public XYPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public XYPoint(XYPoint p) {
        this(p.x, p.y);
    }
}
