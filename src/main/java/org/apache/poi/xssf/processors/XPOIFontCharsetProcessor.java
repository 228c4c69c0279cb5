/*
 * Reads the val attribute of a spreadsheetml charset element as an integer and stores it on the
 * parent font through IFontProperties.setCharset. Nothing is stored when there is no parent.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.IFontProperties;
import org.xmlpull.v1.XmlPullParser;

/**
 * XSSF Font Charset Processor.
 */
public class XPOIFontCharsetProcessor extends XPOIProcessor {

	private final static XPOIFullName FULL_NAME = new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "charset");

	@Override
	public XPOIFullName getFullName() { return FULL_NAME; }

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		XPOIStubObject stub = super.parse(xpp, parent);

		if (parent != null)
		{
			String charsetVal = stub.getAttribute("val");
			// Integer.parseInt accepts only a whole decimal number: "0" gives 0, while "x1", an
			// empty string or a null val throw NumberFormatException.
			int charset = Integer.parseInt(charsetVal);
			IFontProperties font = (IFontProperties)parent;
			font.setCharset(charset);
		}

		// The value has already gone into the parent, so null is returned for this element.
		return null;
	}

}
