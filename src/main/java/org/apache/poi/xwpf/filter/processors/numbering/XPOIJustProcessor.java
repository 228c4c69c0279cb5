/*
 * Stores the val of an lvlJc element as the justification of the enclosing list level and returns
 * null, so no child object results.
 */
package org.apache.poi.xwpf.filter.processors.numbering;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.model.XListLevel;
import org.xmlpull.v1.XmlPullParser;

public class XPOIJustProcessor extends XPOIProcessor
{

	@Override
	public XPOIFullName getFullName()
	{
		return (new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "lvlJc"));
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		XListLevel lvl = (XListLevel) parent;
		// The value is passed on as text, and nothing here checks it against known justification
		// values.
		XPOIStubObject so = super.parse(xpp, parent);
		
		lvl.setJustification(so.getAttribute("val"));
		
		return null;
	}

}
