package com.qo.android.am.pdflib.java.font;

/**
 * The built-in table of Courier-Bold.
 */
public class C2 extends RgxFontArray {
    private static final String string = "";

    public C2() {
        super(string);
    }
}
