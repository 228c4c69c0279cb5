/*
 * Reads the val attribute of an abstractNumId element as an integer and stores it on the enclosing
 * Numbering, returning null instead of a new object.
 */
package org.apache.poi.xwpf.filter.processors.numbering;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.model.Numbering;
import org.xmlpull.v1.XmlPullParser;

public class XPOIAbstractNumIdProcessor extends XPOIProcessor
{
	@Override
	public XPOIFullName getFullName()
	{
		return (new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "abstractNumId"));
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		// The parent must be a Numbering or the cast throws; a missing or non-numeric val makes
		// Integer.parseInt throw NumberFormatException.
		Numbering numbering = (Numbering) parent;
		XPOIStubObject so = super.parse(xpp, null);
		
		numbering.setAbstractNumId(Integer.parseInt(so.getAttribute("val")));
		
		return null;
	}

}
