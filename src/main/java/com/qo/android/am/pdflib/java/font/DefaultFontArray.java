/*
 * Builds an RgxFontArray from a fixed string constant, needing no constructor arguments.
 */
package com.qo.android.am.pdflib.java.font;

public class DefaultFontArray extends RgxFontArray {

    private static final String string = "";

    public DefaultFontArray() {
        super(string);
    }
}
