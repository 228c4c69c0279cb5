/*
 * Creates a new XListLevel for each lvl element at the parser's position and ignores the parent;
 * the level-property handlers in this package cast their parent to this type.
 */
package org.apache.poi.xwpf.filter.processors.numbering;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.model.XListLevel;
import org.xmlpull.v1.XmlPullParser;

public class XPOIListLevelsProcessor extends XPOIProcessor
{
	@Override
	public XPOIFullName getFullName()
	{
		return (new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "lvl"));
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		return new XListLevel(xpp);
	}
}
