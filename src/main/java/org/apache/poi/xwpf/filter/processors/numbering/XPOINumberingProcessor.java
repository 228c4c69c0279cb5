/*
 * Turns each num element into a new Numbering, built from the parser and the document captured at
 * construction; the abstractNumId handler expects that type as its parent.
 */
package org.apache.poi.xwpf.filter.processors.numbering;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.model.Numbering;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParser;

public class XPOINumberingProcessor extends XPOIProcessor
{
	private XWPFDocument m_document;

	public XPOINumberingProcessor(XWPFDocument document)
	{
		m_document = document;
		// The name is kept in the inherited field instead of being supplied by getFullName.
		m_FullName = new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "num");
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		return new Numbering(xpp, m_document);
	}

}
