/*
 * Turns each abstractNum element into a new AbstractNumbering, built from the parser's current
 * position and the document given to the constructor.
 */
package org.apache.poi.xwpf.filter.processors.numbering;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.model.AbstractNumbering;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParser;

public class XPOIAbstractNumberingProcessor extends XPOIProcessor
{
	private XWPFDocument m_document;

	public XPOIAbstractNumberingProcessor(XWPFDocument document)
	{
		m_document = document;
		// The element name goes into the inherited field here instead of coming from a getFullName
		// override, and parse ignores its parent argument.
		m_FullName = new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "abstractNum");
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		return new AbstractNumbering(xpp, m_document);
	}

}
