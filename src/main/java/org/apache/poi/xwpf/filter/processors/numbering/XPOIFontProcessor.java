/*
 * Takes the ascii and cs attributes of an rFonts element and stores them as the two fonts of the
 * enclosing list level, returning no object.
 */
package org.apache.poi.xwpf.filter.processors.numbering;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.model.XListLevel;
import org.xmlpull.v1.XmlPullParser;

public class XPOIFontProcessor extends XPOIProcessor
{
	@Override
	public XPOIFullName getFullName()
	{
		return (new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "rFonts"));
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		// The parent is passed through to the superclass parse, and the cast to XListLevel happens
		// only after that call.
		XPOIStubObject so = super.parse(xpp, parent);
		
		((XListLevel)parent).setASCIIFont(so.getAttribute("ascii"));
		((XListLevel)parent).setCSFont(so.getAttribute("cs"));
		
		return null;
	}
}
