package com.qo.android.am.pdflib.java.font;

/**
 * The built-in table of Times-Roman.
 */
public class T1 extends RgxFontArray {
    private static final String string = "";

    public T1() {
        super(string);
    }
}
