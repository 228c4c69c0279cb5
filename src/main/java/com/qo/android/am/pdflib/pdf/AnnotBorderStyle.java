/*
 * Reads an annotation dictionary once, in the constructor, into fixed border values that the
 * getters only return. Style, width and dash come from the /BS dictionary when it is present,
 * otherwise from the /Border array, and the colour comes from /C. The defaults are solid, width 1,
 * no dash and black.
 */
package com.qo.android.am.pdflib.pdf;

/**
 * How an annotation's border is drawn: type 1 solid, 2 dashed, 3 beveled, 4 inset, 5 underlined; its
 * width and dash in points and its colour (0..1 each).
 */
class AnnotBorderStyle {
    private int type;
    private double width;
    private double[] dash;
    private double r;
    private double g;
    private double b;

    /**
     * Reads /BS (or the older /Border array) and /C of an annotation dictionary.
     */
    AnnotBorderStyle(PDFDict annot) {
        type = 1;
        width = 1;
        dash = new double[0];
        Object bs = annot.lookup("/BS");
        if (bs instanceof PDFDict) {
            Object s = ((PDFDict) bs).lookup("/S");
            type = s == "/D" ? 2 : s == "/B" ? 3 : s == "/I" ? 4 : s == "/U" ? 5 : 1;
            Object w = ((PDFDict) bs).lookup("/W");
            if (w instanceof Number) {
                width = ((Number) w).doubleValue();
            }
            dash = readNumbers(((PDFDict) bs).lookup("/D"), 0);
        } else {
            Object border = annot.lookup("/Border");
            // /Border entries are read by position: index 2 is the width and index 3, if present,
            // is the dash array; an array shorter than 3 keeps the defaults.
            if (border instanceof PDFArray && ((PDFArray) border).getLength() >= 3) {
                Object w = ((PDFArray) border).get(2);
                if (w instanceof Number) {
                    width = ((Number) w).doubleValue();
                }
                if (((PDFArray) border).getLength() >= 4) {
                    dash = readNumbers(((PDFArray) border).get(3), 0);
                    type = dash.length > 0 ? 2 : 1;
                }
            }
        }
        // /C with 3 numbers is RGB and with 1 number is gray; any other length, such as 4, leaves
        // black, the fields' zero defaults.
        double[] c = readNumbers(annot.lookup("/C"), 0);
        if (c.length == 3) {
            r = c[0];
            g = c[1];
            b = c[2];
        } else if (c.length == 1) {
            r = g = b = c[0];
        } else if (c.length == 0 && annot.lookup("/C") instanceof PDFArray) {
            // an empty colour array means no border
            width = 0;
        }
    }

    /**
     * min is the length of the zero-filled array returned when obj is not an array; elements that
     * are not numbers read as 0.
     */
    private static double[] readNumbers(Object obj, int min) {
        if (!(obj instanceof PDFArray)) {
            return new double[min];
        }
        PDFArray a = (PDFArray) obj;
        double[] v = new double[a.getLength()];
        for (int i = 0; i < v.length; i++) {
            Object o = a.get(i);
            v[i] = o instanceof Number ? ((Number) o).doubleValue() : 0;
        }
        return v;
    }

    int getType() {
        return type;
    }

    double getWidth() {
        return width;
    }

    double[] getDash() {
        return dash;
    }

    double getColorR() {
        return r;
    }

    double getColorG() {
        return g;
    }

    double getColorB() {
        return b;
    }
}
