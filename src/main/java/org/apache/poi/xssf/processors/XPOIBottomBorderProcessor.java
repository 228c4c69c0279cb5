/*
 * Creates the bottom side of a border for each bottom element and links it to the border that was
 * most recently passed in through setCellBorder.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOIBottomBorder;
import org.apache.poi.xssf.usermodel.XPOICellBorders;
import org.xmlpull.v1.XmlPullParser;

public class XPOIBottomBorderProcessor extends XPOIProcessor {
	/**
	 * This field is static, so every instance shares it. A bottom element is linked correctly only
	 * when its border element was parsed just before it.
	 */
	private static XPOICellBorders cellBorder;

	public static void setCellBorder(XPOICellBorders cellB) {
		cellBorder = cellB;
	}

	private static final XPOIFullName FULL_NAME = new XPOIFullName(
			"http://schemas.openxmlformats.org/spreadsheetml/2006/main", "bottom");

	@Override
	public XPOIFullName getFullName() {
		return FULL_NAME;
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
		// The parent argument is ignored; the static border decides the owner.
		return new XPOIBottomBorder(xpp, cellBorder);
	}
}
