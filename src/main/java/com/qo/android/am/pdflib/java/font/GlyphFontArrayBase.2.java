package com.qo.android.am.pdflib.java.font;

public class GlyphFontArrayBase extends RgxFontArray {

	public GlyphFontArrayBase() {
		super("");
	}
}
