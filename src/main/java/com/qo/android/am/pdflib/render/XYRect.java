/*
 * Holds an integer rectangle as a corner and a size, and converts it to Android Rect and RectF,
 * whose right and bottom are x + width and y + height.
 */
package com.qo.android.am.pdflib.render;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A rectangle in integer page or screen units, given by its corner and size.
 */
public class XYRect {
    public int x;
    public int y;
    public int width;
    public int height;

    XYRect() {
    }

    public XYRect(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public XYRect(XYRect r) {
        set(r.x, r.y, r.width, r.height);
    }

    void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    void translate(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    public Rect getRect() {
        return new Rect(x, y, x + width, y + height);
    }

    public RectF getRectF() {
        return new RectF(x, y, x + width, y + height);
    }

    /**
     * Cuts this rectangle down to its overlap with r; without overlap the size becomes 0.
     */
    public void intersect(XYRect r) {
        // Example: [0,0 10x10] cut by [5,5 10x10] gives x1=5, y1=5, x2=10, y2=10, so the result is
        // [5,5 5x5]; with rectangles far apart, x2 - x1 is negative and clamps to 0.
        int x1 = Math.max(x, r.x);
        int y1 = Math.max(y, r.y);
        int x2 = Math.min(x + width, r.x + r.width);
        int y2 = Math.min(y + height, r.y + r.height);
        set(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
    }

    /**
     * True when r lies wholly inside, with shared edges counting as inside, so every rectangle
     * contains itself.
     */
    public boolean contains(XYRect r) {
        return r.x >= x && r.y >= y && r.x + r.width <= x + width && r.y + r.height <= y + height;
    }

    public String toString() {
        return "[" + x + "," + y + " " + width + "x" + height + "]";
    }
}
