/*
 * Reads the val attribute of a spreadsheetml family element as an integer and stores it on the
 * parent font through IFontProperties.setFamily. A null parent skips the update, and the method
 * always returns null.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.IFontProperties;
import org.xmlpull.v1.XmlPullParser;

/**
 * XSSF Font Family Processor.
 */
public class XPOIFontFamilyProcessor extends XPOIProcessor {

	private final static XPOIFullName FULL_NAME = new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "family");

	@Override
	public XPOIFullName getFullName() { return FULL_NAME; }

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		XPOIStubObject stub = super.parse(xpp, parent);

		if (parent != null)
		{
			// A missing or non-numeric val makes Integer.parseInt throw NumberFormatException
			// before the font is touched; "2" gives 2.
			int fontFamily = Integer.parseInt(stub.getAttribute( "val"));
			IFontProperties font = (IFontProperties)parent;
			font.setFamily(fontFamily);
		}

		return null;
	}

}
