/*
 * Copies the val attribute of a spreadsheetml scheme element unchanged into the parent font
 * through IFontProperties.setFontScheme, then returns null.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.IFontProperties;
import org.xmlpull.v1.XmlPullParser;

/**
 * XSSF Scheme Processor.
 */
public class XPOIFontSchemeProcessor extends XPOIProcessor {

	private final static XPOIFullName FULL_NAME = new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "scheme");

	@Override
	public XPOIFullName getFullName() { return FULL_NAME; }

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		XPOIStubObject stub = super.parse(xpp, parent);

		String nameVal = stub.getAttribute("val");
		// No parent null check is made. A null parent passes the cast and then fails with
		// NullPointerException on setFontScheme, so callers must supply an IFontProperties parent.
		IFontProperties font = (IFontProperties) parent;
		font.setFontScheme(nameVal);

		return null;
	}

}
