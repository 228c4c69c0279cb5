/*
 * Gives RgxFontArray a no-argument constructor that supplies a fixed string.
 */
package com.qo.android.am.pdflib.java.font;

public class DefaultRgxFontArray extends RgxFontArray {

    private static final String string = "";

    public DefaultRgxFontArray() {
        super(string);
    }
}
