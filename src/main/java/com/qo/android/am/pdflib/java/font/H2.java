package com.qo.android.am.pdflib.java.font;

/**
 * The built-in table of Helvetica-Bold.
 */
public class H2 extends RgxFontArray {
    private static final String string = "";

    public H2() {
        super(string);
    }
}
