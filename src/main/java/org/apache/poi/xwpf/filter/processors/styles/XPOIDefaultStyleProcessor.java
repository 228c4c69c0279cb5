/*
 * Handles the docDefaults element of the WordprocessingML main namespace: it reuses the style
 * processor's shared StyleManager but answers to a different element name, and it builds a
 * DefaultStyle from the parser instead of a Style.
 */
package org.apache.poi.xwpf.filter.processors.styles;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.xwpf.model.DefaultStyle;
import org.apache.poi.xwpf.model.StyleManager;
import org.xmlpull.v1.XmlPullParser;

public class XPOIDefaultStyleProcessor extends XPOIStyleProcessor {
	public XPOIDefaultStyleProcessor(StyleManager manager) {
		super(manager);
	}

	@Override
	public XPOIFullName getFullName() {
		return new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "docDefaults");
	}
	
	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
		return new DefaultStyle(xpp, m_manager);
	}

}
