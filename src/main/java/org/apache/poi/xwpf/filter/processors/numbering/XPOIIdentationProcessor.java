/*
 * Builds IndentationProperties from an ind element and returns them in every case, attaching them
 * to the parent only when it holds list-level properties.
 */
package org.apache.poi.xwpf.filter.processors.numbering;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.model.XListLevelProperties;
import org.apache.poi.xwpf.usermodel.IndentationProperties;
import org.xmlpull.v1.XmlPullParser;

public class XPOIIdentationProcessor extends XPOIProcessor
{
	@Override
	public XPOIFullName getFullName()
	{
		return (new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "ind"));
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		IndentationProperties indPr = new IndentationProperties(xpp);

		// Any other parent, including null, fails this test, so the caller still gets the object
		// but nothing is attached.
		if (parent instanceof XListLevelProperties)
		{
			((XListLevelProperties) parent).setIndentation(indPr);
		}

		return indPr;
	}
}
