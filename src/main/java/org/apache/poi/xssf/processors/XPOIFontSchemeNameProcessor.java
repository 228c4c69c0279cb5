/*
 * Reads the name attribute of a drawingml fontScheme element and passes it to the shared
 * XPOIFontSchemeContainer singleton. When the attribute is absent the container is left as it was.
 * The parsed stub is returned.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOIFontSchemeContainer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Font scheme name processor.
 */
public class XPOIFontSchemeNameProcessor extends XPOIProcessor {

	private final static XPOIFullName FULL_NAME = new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "fontScheme");

	@Override
	public XPOIFullName getFullName() { return FULL_NAME; }

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		XPOIStubObject xpoiStubObject = super.parse(xpp, parent);

		String fontSchemeName = xpoiStubObject.getAttribute("name");
		// The null check means a fontScheme element without a name does not touch the name already
		// held by the container.
		if( fontSchemeName != null ) {
			XPOIFontSchemeContainer.getInstance().setFontSchemeName(fontSchemeName);
		}

		return xpoiStubObject;
	}

}
