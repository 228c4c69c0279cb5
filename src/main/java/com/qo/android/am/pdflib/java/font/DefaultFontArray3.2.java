package com.qo.android.am.pdflib.java.font;

public class DefaultFontArray3 extends RgxFontArray
{

	public DefaultFontArray3()
	{
		super("");
	}
}
