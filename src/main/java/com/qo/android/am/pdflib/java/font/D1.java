package com.qo.android.am.pdflib.java.font;

/**
 * The built-in table of ZapfDingbats.
 */
public class D1 extends RgxFontArray {
    private static final String string = "";

    public D1() {
        super(string);
    }
}
