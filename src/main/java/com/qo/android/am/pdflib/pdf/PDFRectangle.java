package com.qo.android.am.pdflib.pdf;

/**
 * A page box in 1/100 pt: (x1, y1) lower left, (x2, y2) upper right.
 */
class PDFRectangle {
    int x1;
    int y1;
    int x2;
    int y2;

    PDFRectangle(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * Reads a rectangle array [llx lly urx ury] in points; null when it is not one. Corners are put in order.
     */
    static PDFRectangle parse(Object obj) {
        if (!(obj instanceof PDFArray) || ((PDFArray) obj).getLength() < 4) {
            return null;
        }
        PDFArray a = (PDFArray) obj;
        int[] v = new int[4];
        for (int i = 0; i < 4; i++) {
            Object o = a.get(i);
            if (!(o instanceof Number)) {
                return null;
            }
            v[i] = (int) Math.round(((Number) o).doubleValue() * 100);
        }
        return new PDFRectangle(Math.min(v[0], v[2]), Math.min(v[1], v[3]), Math.max(v[0], v[2]), Math.max(v[1], v[3]));
    }
}
