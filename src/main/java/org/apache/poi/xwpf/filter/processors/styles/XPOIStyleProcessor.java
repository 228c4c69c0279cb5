/*
 * Maps each style element of the WordprocessingML main namespace to a Style read from the pull
 * parser. getFullName names the element this processor answers to, and parse builds the object
 * from the parser's current position.
 */
package org.apache.poi.xwpf.filter.processors.styles;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xwpf.model.Style;
import org.apache.poi.xwpf.model.StyleManager;
import org.xmlpull.v1.XmlPullParser;

public class XPOIStyleProcessor extends XPOIProcessor {
	/**
	 * Passed to every Style built here and by subclasses, so all parsed styles are given the same
	 * manager.
	 */
	protected StyleManager m_manager;
	public XPOIStyleProcessor(StyleManager manager) {
		m_manager = manager;
	}

	@Override
	public XPOIFullName getFullName() {
		return new XPOIFullName("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "style");
	}
	
	@Override
	public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
		return new Style(xpp, m_manager);
	}

}
