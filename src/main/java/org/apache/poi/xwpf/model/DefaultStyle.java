/*
 * The fallback style, whose name and id match the basedOn value that every Style starts with; it
 * registers itself as both a paragraph and a character style.
 */
package org.apache.poi.xwpf.model;

import org.xmlpull.v1.XmlPullParser;

public class DefaultStyle extends Style
{

	public DefaultStyle(XmlPullParser currentParser,StyleManager manager)
	{
		super( currentParser, manager);
		m_name = Style.DEFAULT_STYLE;
		m_styleId = Style.DEFAULT_STYLE;
		m_basedOn = null;
	}

	@Override
	protected void addToManager()
	{
		m_manager.addParagraphStyle(this);
		m_manager.addCharacterStyle(this);
	}
	
}
