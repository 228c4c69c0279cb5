/*
 * Parses the val attribute of a spreadsheetml sz element as a double and sets it as the parent
 * font's size. It skips the update when there is no parent and always returns null.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.IFontProperties;
import org.xmlpull.v1.XmlPullParser;

/**
 * XSSF Font Size Processor.
 */
public class XPOIFontSizeProcessor extends XPOIProcessor {

	private final static XPOIFullName FULL_NAME = new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "sz");

	@Override
	public XPOIFullName getFullName() { return FULL_NAME; }

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		XPOIStubObject stub = super.parse(xpp, parent);

		if (parent != null)
		{
			// Double.parseDouble keeps fractions: "11" gives 11.0 and "10.5" gives 10.5. A null
			// val throws NullPointerException, and text that is not a number throws
			// NumberFormatException.
			double fontSize = Double.parseDouble(stub.getAttribute("val"));
			IFontProperties font = (IFontProperties)parent;
			font.setSize(fontSize);
		}

		return null;
	}

}
