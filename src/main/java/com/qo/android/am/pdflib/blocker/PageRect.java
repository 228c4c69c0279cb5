package com.qo.android.am.pdflib.blocker;

import java.util.Vector;

/**
 * A piece of page text and the rectangles (render.XYRect) it covers: a search hit, a link, a selection.
 */
public class PageRect {
    public Vector rects;
    public String str;

    PageRect(Vector rects, String str) {
        this.rects = rects;
        this.str = str;
    }
}
