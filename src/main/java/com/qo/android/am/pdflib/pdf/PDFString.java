package com.qo.android.am.pdflib.pdf;

/**
 * A PDF string: its bytes, each held as a char 0..255.
 */
class PDFString {
    private String s;

    PDFString(String s) {
        this.s = s;
    }

    String getString() {
        return s;
    }

    public String toString() {
        return "(" + s + ")";
    }
}
