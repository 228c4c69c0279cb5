/*
 * Reads the active cell reference from a selection element and stores it on the sheet three levels
 * up, the parent of the selection's grandparent. The reference falls back to A1 when the attribute
 * is absent. Row and column are turned into zero-based indices before being set, and parse returns
 * no object.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.ssf.utils.ConvertionHelper;
import org.apache.poi.xssf.usermodel.XPOISheet;
import org.xmlpull.v1.XmlPullParser;

public class XPOIActiveCellProcessor extends XPOIProcessor {
	static final XPOIFullName FULL_NAME = new XPOIFullName(
			"http://schemas.openxmlformats.org/spreadsheetml/2006/main", "selection");

	@Override
	public XPOIFullName getFullName() {
		return FULL_NAME;
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
		XPOIStubObject stub = super.parse(xpp, parent);

		String activeCell = "A1";
		String activeCellRef = stub.getAttribute("activeCell");
		if (activeCellRef != null) {
			activeCell = activeCellRef;
		}

		// Without a parent or grandparent, the active cell is read but never stored.
		if (parent != null) {
			XPOIStubObject doubleParent = parent.getParent();
			if (doubleParent != null) {
				// cell references are 1-based, the sheet keeps 0-based indices
				int rowNum = ConvertionHelper
						.parseRowIndexFromCellReference(activeCell) - 1;
				// For "C5" this yields row 4 and column 2; the column is narrowed to short when
				// set on the sheet.
				int colNum = ConvertionHelper
						.parseColumnIndexFromCellReference(activeCell) - 1;

				((XPOISheet) doubleParent.getParent())
						.setActiveCellCol((short) colNum);
				((XPOISheet) doubleParent.getParent()).setActiveCellRow(rowNum);
			}
		}

		return null;
	}
}
