/*
 * Creates a border object for each border element, gives it to the left, right, top and bottom
 * side processors, registers it in the shared borders container, and returns it.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOIBordersContainer;
import org.apache.poi.xssf.usermodel.XPOICellBorders;
import org.xmlpull.v1.XmlPullParser;

public class XPOICellBorderProcessor extends XPOIProcessor {
	private static final XPOIFullName FULL_NAME = new XPOIFullName(
			"http://schemas.openxmlformats.org/spreadsheetml/2006/main", "border");

	@Override
	public XPOIFullName getFullName() {
		return FULL_NAME;
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
		XPOICellBorders cellBorder = new XPOICellBorders(xpp);
		// These static setters must run before the border's side elements are parsed, because each
		// side processor links new sides to the border stored here. The next border element
		// replaces it.
		XPOILeftBorderProcessor.setCellBorder(cellBorder);
		XPOIRightBorderProcessor.setCellBorder(cellBorder);
		XPOITopBorderProcessor.setCellBorder(cellBorder);
		XPOIBottomBorderProcessor.setCellBorder(cellBorder);
		// Borders are added in the order their elements are parsed.
		XPOIBordersContainer.getInstance().addCellBorder(cellBorder);
		return cellBorder;
	}
}
