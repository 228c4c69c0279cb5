/*
 * Passes the val attribute of a spreadsheetml u element unchanged to the parent font's
 * setUnderline. Unlike strike and italic, the value is not turned into a boolean. A null parent
 * skips the call, and the method returns null.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.IFontProperties;
import org.xmlpull.v1.XmlPullParser;

/**
 * XSSF Font Underline Processor.
 */
public class XPOIFontUnderlineProcessor extends XPOIProcessor {

	private final static XPOIFullName FULL_NAME = new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "u");

	@Override
	public XPOIFullName getFullName() { return FULL_NAME; }

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		XPOIStubObject stub = super.parse(xpp, parent);

		if (parent != null)
		{
			// The raw string, or whatever getAttribute returns when val is missing, is what
			// setUnderline receives.
			String strikeVal = stub.getAttribute("val");
			IFontProperties font = (IFontProperties)parent;
			font.setUnderline(strikeVal);
		}

		return null;
	}

}
