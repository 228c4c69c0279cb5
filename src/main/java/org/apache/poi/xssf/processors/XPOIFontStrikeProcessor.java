/*
 * Sets the parent font's strike flag from the val attribute of a spreadsheetml strike element,
 * using isTrueValue to turn the text into a boolean. A null parent skips the update, and null is
 * always returned.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.IFontProperties;
import org.xmlpull.v1.XmlPullParser;

/**
 * Font strike processor
 */
public class XPOIFontStrikeProcessor extends XPOIProcessor {

	private final static XPOIFullName FULL_NAME = new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "strike");

	@Override
	public XPOIFullName getFullName() { return FULL_NAME; }

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		// Should call super.parse() just once.
		XPOIStubObject stub = super.parse(xpp, parent);

		if (parent != null)
		{
			String strikeVal = stub.getAttribute("val");

			IFontProperties font = (IFontProperties)parent;
			font.setStrike(isTrueValue(strikeVal));
		}

		return null;
	}

	/**
	 * Treats a missing val as true, so a bare strike element with no val turns strike on. Only the
	 * exact, case-sensitive strings "true", "on" and "1" also count as true, so "0", "false" and
	 * "TRUE" all give false.
	 */
	protected static boolean isTrueValue(String value)
	{
		return (value == null || value.equals("true") || value.equals("on") || value.equals("1"));
	}

}
