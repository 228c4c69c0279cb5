package com.qo.android.am.pdflib.java.font;

/**
 * The built-in table of Helvetica.
 */
public class H1 extends RgxFontArray {
    private static final String string = "";

    public H1() {
        super(string);
    }
}
