/*
 * Builds an XPOIHSLColor from a drawingml hslClr element and registers it in the shared
 * XPOIColorScheme singleton, keyed by the local name of the parent element. The color is returned
 * even when it is not registered.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOIColorScheme;
import org.apache.poi.xssf.usermodel.XPOIHSLColor;
import org.xmlpull.v1.XmlPullParser;

/**
 * XSSF HSL Color Processor.
 */
public class XPOIHSLColorProcessor extends XPOIProcessor {

	private final static XPOIFullName FULL_NAME = new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "hslClr");

	@Override
	public XPOIFullName getFullName() { return FULL_NAME; }

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		// We do NOT call super.parse() here.

		XPOIHSLColor color = new XPOIHSLColor(xpp);

		// Without a parent or a parent full name there is no key, so registration is skipped. A
		// parent named X stores the color under X, and a second color under the same parent name
		// reaches addSystemColor with that same key.
		if( parent != null && parent.getFullName() != null ) {
			XPOIColorScheme.getInstance().addSystemColor( parent.getFullName().getName(), color );
		}

		return color;
	}

}
