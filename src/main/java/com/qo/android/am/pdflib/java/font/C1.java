package com.qo.android.am.pdflib.java.font;

/**
 * The built-in table of Courier.
 */
public class C1 extends RgxFontArray {
    private static final String string = "";

    public C1() {
        super(string);
    }
}
