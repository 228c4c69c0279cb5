/*
 * Supplies a font array by handing a fixed constant string to RgxFontArray's constructor.
 */
package com.qo.android.am.pdflib.java.font;

public class DefaultFontArray3 extends RgxFontArray {
  private static final String string = "";
  

    public DefaultFontArray3() {
        super(string);
    }
}
