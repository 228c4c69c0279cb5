/*
 * Reads the val attribute of a numFmt element and stores it as the number format of the enclosing
 * list level, returning null.
 */
package org.apache.poi.xwpf.filter.processors.numbering;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.model.XListLevel;
import org.xmlpull.v1.XmlPullParser;

public class XPOINumFormatProcessor extends XPOIProcessor
{

	@Override
	public XPOIFullName getFullName()
	{
		return (new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "numFmt"));
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{

		((XListLevel) parent).setNumFormat(super.parse(xpp, parent).getAttribute("val"));

		return null;
	}

}
