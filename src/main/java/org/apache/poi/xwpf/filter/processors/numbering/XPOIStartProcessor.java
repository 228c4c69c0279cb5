/*
 * Converts the val attribute of a start element to an integer and stores it as the starting number
 * of the enclosing list level, returning null.
 */
package org.apache.poi.xwpf.filter.processors.numbering;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.model.XListLevel;
import org.xmlpull.v1.XmlPullParser;

public class XPOIStartProcessor extends XPOIProcessor
{
	@Override
	public XPOIFullName getFullName()
	{
		return (new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "start"));
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		int startWith;
		XPOIStubObject so = super.parse(xpp, parent);
		
		// For val "1" the level starts at 1; an absent or non-integer val throws
		// NumberFormatException here and leaves the level unchanged.
		startWith = Integer.parseInt(so.getAttribute("val"));
		((XListLevel)parent).setStartWith(startWith);
		
		return null;
	}
}
