package com.qo.android.am.pdflib.java.font;

public class DefaultFontArray4 extends RgxFontArray {

    /** The constant empty string. */
    private static final String string = "";

}
