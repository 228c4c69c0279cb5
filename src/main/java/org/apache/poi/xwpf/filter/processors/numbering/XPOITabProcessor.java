/*
 * Builds a Tab from each tab element and adds it to the enclosing list level, so repeated tab
 * elements each add another Tab; null is returned.
 */
package org.apache.poi.xwpf.filter.processors.numbering;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.model.Tab;
import org.apache.poi.xwpf.model.XListLevel;
import org.xmlpull.v1.XmlPullParser;

public class XPOITabProcessor extends XPOIProcessor
{

	@Override
	public XPOIFullName getFullName()
	{
		return (new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "tab"));
	}

	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
	{
		XPOIStubObject so = super.parse(xpp, parent);
		Tab tab = new Tab();

		// pos is optional, and without it the Tab keeps the position its constructor gave it,
		// while val is copied whether present or not.
		if (so.hasAttribute("pos"))
		{
			tab.setPosition(Integer.parseInt(so.getAttribute("pos")));
		}
		tab.setValue(so.getAttribute("val"));

		((XListLevel) parent).addTab(tab);

		return null;
	}

}
