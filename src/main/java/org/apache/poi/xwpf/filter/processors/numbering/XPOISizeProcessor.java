/*
 * Reads the val of an sz element as an integer and sets it as the size of the enclosing list
 * level, returning null.
 */
package org.apache.poi.xwpf.filter.processors.numbering;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.model.XListLevel;
import org.xmlpull.v1.XmlPullParser;

public class XPOISizeProcessor extends XPOIProcessor
{

	@Override
	public XPOIFullName getFullName()
	{
		return (new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "sz"));
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		// The superclass receives null rather than the parent, and the cast happens after the
		// read; for example, val "24" becomes 24.
		XPOIStubObject so = super.parse(xpp, null);
		((XListLevel) parent).setSize(Integer.parseInt(so.getAttribute("val")));
		
		return null;
	}
}
