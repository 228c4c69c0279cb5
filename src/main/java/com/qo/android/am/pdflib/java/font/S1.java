package com.qo.android.am.pdflib.java.font;

/**
 * The built-in table of Symbol.
 */
public class S1 extends RgxFontArray {
    private static final String string = "";

    public S1() {
        super(string);
    }
}
