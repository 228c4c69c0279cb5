/*
 * Builds an XPOIFont directly from the parser for each spreadsheetml font element and adds it to
 * the process-wide XPOIFontsContainer singleton. The font is returned, unlike the font property
 * processors, which return null.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOIFont;
import org.apache.poi.xssf.usermodel.XPOIFontsContainer;
import org.xmlpull.v1.XmlPullParser;

/**
 * XSSF Font Processor.
 */
public class XPOIFontProcessor extends XPOIProcessor {

	private final static XPOIFullName FULL_NAME = new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "font");

	@Override
	public XPOIFullName getFullName() { return FULL_NAME; }

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		// We do NOT call super.parse() here.

		XPOIFont font = new XPOIFont(xpp);
		// The container is a singleton, so fonts from every parse build up in one shared place and
		// are not tied to the parent.
		XPOIFontsContainer.getInstance().addFont(font);

		return font;
	}

}
