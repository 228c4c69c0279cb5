/*
 * Parses the val attribute of an lvlRestart element as an integer and records it as the restart
 * setting of the enclosing list level, returning null.
 */
package org.apache.poi.xwpf.filter.processors.numbering;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.model.XListLevel;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParser;

public class XPOIRestartProcessor extends XPOIProcessor
{
	private XWPFDocument	m_document;

	public XPOIRestartProcessor(XWPFDocument document)
	{
		m_document = document;
	}

	@Override
	public XPOIFullName getFullName()
	{
		return (new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "lvlRestart"));
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		int restart;
		XPOIStubObject so = super.parse(xpp, parent);

		// A missing or non-numeric val, such as "abc", makes Integer.parseInt throw
		// NumberFormatException before the level is changed.
		restart = Integer.parseInt(so.getAttribute("val"));

		((XListLevel) parent).setRestart(restart);

		return null;
	}

}
