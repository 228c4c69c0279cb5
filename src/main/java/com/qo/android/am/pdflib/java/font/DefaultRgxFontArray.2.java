package com.qo.android.am.pdflib.java.font;

public class DefaultRgxFontArray extends RgxFontArray {
    public DefaultRgxFontArray() {
        super("");
    }
}
