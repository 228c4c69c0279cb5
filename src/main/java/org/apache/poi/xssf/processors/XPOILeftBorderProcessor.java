/*
 * Builds an XPOILeftBorder for a spreadsheetml left element. It hands each one the XPOICellBorders
 * last stored through the static setCellBorder, so that setter must run before parse for the
 * border to land in the intended container.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOICellBorders;
import org.apache.poi.xssf.usermodel.XPOILeftBorder;
import org.xmlpull.v1.XmlPullParser;

/**
 * XSSF Left Border Processor.
 */
public class XPOILeftBorderProcessor extends XPOIProcessor {

    /**
     * Static, so every instance and thread shares one value. Each parse uses whatever was set most
     * recently, and null if setCellBorder was never called.
     */
    private static XPOICellBorders cellBorder;

	private final static XPOIFullName FULL_NAME = new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "left");

	public static void setCellBorder(XPOICellBorders cellB) {
		XPOILeftBorderProcessor.cellBorder = cellB;
	}

	@Override
	public XPOIFullName getFullName() { return FULL_NAME; }

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {

		// The parent argument is ignored and super.parse is not called. The border is tied only to
		// the static cellBorder.
		return new XPOILeftBorder(xpp, cellBorder);
	}
}
