/*
 * Subclasses RgxFontArray, adding only one private static string constant and no methods.
 */
package com.qo.android.am.pdflib.java.font;

public class DefaultFontArray2 extends RgxFontArray{
	private static final String string = "";
}
