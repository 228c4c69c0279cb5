/*
 * Subclass of RgxFontArray whose only constructor hands its superclass one fixed string.
 */
package com.qo.android.am.pdflib.java.font;

public class FontArrayTable extends RgxFontArray
{
    private static final String  string              = "";

    public FontArrayTable() {
        super(string);
    }
}
