package com.qo.android.am.pdflib.java.font;

public class DefaultFontArray
	extends RgxFontArray
{
	public DefaultFontArray()
	{
		super("");
	}
}
