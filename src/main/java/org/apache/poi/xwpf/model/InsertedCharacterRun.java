/*
 * Wraps runs marked as inserted. Each character-run child is added to the parent paragraph as it
 * arrives, and at init each is restyled red with a single underline so the insertion stays
 * visible.
 */
package org.apache.poi.xwpf.model;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.ICharacterProperties;
import org.apache.poi.wpf.ICharacterRun;
import org.apache.poi.xwpf.usermodel.XCharacterRun;
import org.apache.poi.xwpf.usermodel.XParagraph;
import org.xmlpull.v1.XmlPullParser;

public class InsertedCharacterRun extends XPOIStubObject
{
	public static final String INSERTED_RUN_COLOR = "red";
	
	public InsertedCharacterRun(XmlPullParser currentParser)
	{
		super(currentParser);
	}
	
	public InsertedCharacterRun()
	{
		
	}
	
	public void init() throws StorageException
	{
		// The base init runs before the restyling loop, and clear() comes only after the loop has
		// read m_children.
		super.init();
		
		if (m_children != null)
		{
			for (XPOIStubObject obj : m_children)
			{
				if ((obj instanceof XCharacterRun))
				{
					XCharacterRun run = (XCharacterRun) obj;
					ICharacterProperties props = run.getProps();
					props.setStringFontColor(INSERTED_RUN_COLOR);
					props.setStringUnderline("single");
				}
			}
		}
	
	
		clear();
	}

	@Override
	public void addChild(XPOIStubObject child)
	{
		super.addChild(child);
		// Only character runs are forwarded, and only when the parent is a paragraph; other
		// children are not passed on.
		if (child instanceof XCharacterRun && parent instanceof XParagraph)
			((XParagraph)parent).addCharacterRun((ICharacterRun)child);
	}
}
