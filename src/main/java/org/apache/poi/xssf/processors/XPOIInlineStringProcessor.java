/*
 * Parses a spreadsheetml is element into an XPOIInlineString and attaches it to the parent when
 * the parent is an XPOICell. The XPOIBlockHelper given to the constructor is kept and passed to
 * every inline string this processor creates, so they all share one helper.
 */
package org.apache.poi.xssf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xssf.usermodel.XPOICell;
import org.apache.poi.xssf.usermodel.XPOIInlineString;
import org.xmlpull.v1.XmlPullParser;

/**
 * XSSF Inline String Processor.
 */
public class XPOIInlineStringProcessor extends XPOIProcessor {

	private final static XPOIFullName FULL_NAME = new XPOIFullName("http://schemas.openxmlformats.org/spreadsheetml/2006/main", "is");

	/**
	 * Set once in the constructor and shared by every XPOIInlineString this instance builds.
	 */
	XPOIBlockHelper m_blockHelper;

	public XPOIInlineStringProcessor(XPOIBlockHelper blockHelper)
	{
		m_blockHelper = blockHelper;
	}

	@Override
	public XPOIFullName getFullName() { return FULL_NAME; }

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		// We do NOT call super.parse() here.

		XPOIInlineString inlineString = new XPOIInlineString(m_blockHelper);
		// The inline string reads the parser itself, because super.parse is not called.
		inlineString.parse(xpp);

		// Parents that are null or not an XPOICell get nothing, but the parsed string is still
		// returned.
		if (parent != null)
		{
			if (parent instanceof XPOICell)
			{
				((XPOICell)parent).setInlineString(inlineString);
			}
		}

		return inlineString;
	}

}
