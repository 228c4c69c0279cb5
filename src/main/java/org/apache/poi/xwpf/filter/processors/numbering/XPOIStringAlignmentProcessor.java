/*
 * Stores the val of a jc element as the string alignment of the enclosing list level and returns
 * null, so no object comes back.
 */
package org.apache.poi.xwpf.filter.processors.numbering;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.model.XListLevel;
import org.xmlpull.v1.XmlPullParser;

public class XPOIStringAlignmentProcessor extends XPOIProcessor
{

	@Override
	public XPOIFullName getFullName()
	{
		return (new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "jc"));
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		// The cast runs before the element is parsed, so a parent of another type fails at once.
		XListLevel lvl = (XListLevel) parent;
		XPOIStubObject so = super.parse(xpp, parent);
		
		lvl.setStringAlignment(so.getAttribute("val"));
		return null;
	}

}
