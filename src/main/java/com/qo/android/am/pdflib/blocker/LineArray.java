package com.qo.android.am.pdflib.blocker;

import java.util.Vector;

/**
 * Horizontal rules by their y and vertical rules by their x (page units); each slot a Vector of PathColl.
 */
class LineArray {
    Vector[] horLines;
    Vector[] vertLines;

    LineArray(int pageWidth, int pageHeight) {
        horLines = new Vector[Math.max(pageHeight, 0)];
        vertLines = new Vector[Math.max(pageWidth, 0)];
    }
}
