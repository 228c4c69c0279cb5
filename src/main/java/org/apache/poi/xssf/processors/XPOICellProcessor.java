/*
 * Turns each c element into a cell object that shares the block helper and document passed to the
 * constructor.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOICell;
import org.apache.poi.xssf.usermodel.XSSFDocument;
import org.xmlpull.v1.XmlPullParser;

public class XPOICellProcessor extends XPOIProcessor {
	private static final XPOIFullName FULL_NAME = new XPOIFullName(
			"http://schemas.openxmlformats.org/spreadsheetml/2006/main", "c");

	private XPOIBlockHelper m_blockHelper = null;

	/**
	 * This field is transient, so Java serialization of the processor skips it.
	 */
	private transient XSSFDocument m_document = null;

	public XPOICellProcessor(XPOIBlockHelper blockHelper,
			XSSFDocument document) {
		m_blockHelper = blockHelper;
		m_document = document;
	}

	@Override
	public XPOIFullName getFullName() {
		return FULL_NAME;
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
		// Every cell this processor creates gets the same block helper instance.
		XPOICell xpoiCell = new XPOICell(xpp, m_blockHelper);
		// The document is attached after construction, so the XPOICell constructor runs before
		// this document is set on the cell.
		xpoiCell.setDocument(m_document);

		return xpoiCell;
	}
}
