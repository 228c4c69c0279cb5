/*
 * Creates an RgxFontArray by passing one fixed string constant to its constructor.
 */
package com.qo.android.am.pdflib.java.font;

public class GlyphFontArrayBase extends RgxFontArray {

	private static final String string = "";

	public GlyphFontArrayBase() {
		super(string);
	}
}
