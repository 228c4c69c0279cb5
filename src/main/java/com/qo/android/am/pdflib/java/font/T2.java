package com.qo.android.am.pdflib.java.font;

/**
 * The built-in table of Times-Bold.
 */
public class T2 extends RgxFontArray {
    private static final String string = "";

    public T2() {
        super(string);
    }
}
