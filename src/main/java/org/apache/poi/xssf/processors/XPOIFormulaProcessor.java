/*
 * Builds an XPOICellFormula for a spreadsheetml f element by letting it read itself from the
 * parser. The formula is attached to the parent only when the parent is an XPOICell, and it is
 * returned in every case.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOICell;
import org.apache.poi.xssf.usermodel.XPOICellFormula;
import org.xmlpull.v1.XmlPullParser;

/**
 * XSSF Formula Processor.
 */
public class XPOIFormulaProcessor extends XPOIProcessor {

	private final static XPOIFullName FULL_NAME = new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "f");

	@Override
	public XPOIFullName getFullName() { return FULL_NAME; }

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		// We do NOT call super.parse() here.

		XPOICellFormula formula = new XPOICellFormula();
		// The formula object reads the parser itself, because super.parse is deliberately skipped.
		formula.parse(xpp);

		if (parent != null)
		{
			// A parent that is not an XPOICell is silently ignored, so the formula is still
			// returned but linked to no cell.
			if (parent instanceof XPOICell)
			{
				XPOICell cell = (XPOICell)parent;
				cell.setFormula(formula);
			}
		}

		return formula;
	}

}
