/*
 * Copies the val attribute of a spreadsheetml name element unchanged into the parent font through
 * IFontProperties.setFontName, then returns null.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.IFontProperties;
import org.xmlpull.v1.XmlPullParser;

/**
 * XSSF Font Name Processor.
 */
public class XPOIFontNameProcessor extends XPOIProcessor {

	private final static XPOIFullName FULL_NAME = new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "name");

	@Override
	public XPOIFullName getFullName() { return FULL_NAME; }

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		// Should call super.parse() just once.
		XPOIStubObject stub = super.parse(xpp, parent);

		String nameVal = stub.getAttribute("val");

		// There is no null check here, so parent must be a non-null IFontProperties. A null parent
		// passes the cast and then throws NullPointerException on the call below; any other type
		// throws ClassCastException.
		IFontProperties font = (IFontProperties)parent;
		font.setFontName(nameVal);

		return null;
	}

}
