/*
 * Sets the parent font's italic flag from the val attribute of a spreadsheetml i element, using
 * isTrueValue to turn the text into a boolean. A null parent skips the update, and the method
 * always returns null.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.IFontProperties;
import org.xmlpull.v1.XmlPullParser;

/**
 * XSSF Font Style Processor.
 */
public class XPOIItalicFontStyleProcessor extends XPOIProcessor {

	private final static XPOIFullName FULL_NAME = new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "i");

	@Override
	public XPOIFullName getFullName() { return FULL_NAME; }

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		XPOIStubObject stub = super.parse(xpp, parent);

		if (parent != null)
		{
			String italicVal = stub.getAttribute("val");
			IFontProperties font = (IFontProperties)parent;
			font.setItalic(isTrueValue(italicVal));
		}

		return null;
	}

	/**
	 * A missing val counts as true, so a bare i element turns italic on. The exact strings "true",
	 * "on" and "1" are true, and comparison is case-sensitive: "On", "0" and "false" give false.
	 */
	protected static boolean isTrueValue(String value)
	{
		return (value == null || value.equals("true") || value.equals("on") || value.equals("1"));
	}

}
