/*
 * Creates a new colors container from each colors element and returns it as the element's parsed
 * object; the parent is ignored.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOIColorsContainer;
import org.xmlpull.v1.XmlPullParser;

public class XPOIColorsProcessor extends XPOIProcessor {
	private static final XPOIFullName FULL_NAME = new XPOIFullName(
			"http://schemas.openxmlformats.org/spreadsheetml/2006/main", "colors");

	@Override
	public XPOIFullName getFullName() {
		return FULL_NAME;
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
		return new XPOIColorsContainer(xpp);
	}
}
