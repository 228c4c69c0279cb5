package com.qo.android.am.pdflib.java.font;

public class FontArrayTable extends RgxFontArray {
    public FontArrayTable() {
        super("");
    }
}
