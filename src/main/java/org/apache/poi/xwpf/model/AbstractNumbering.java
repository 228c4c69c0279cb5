/*
 * Holds the list levels of one abstract numbering definition, keyed by level number. The
 * document-aware constructor also registers the definition with the document under its
 * abstractNumId attribute.
 */
package org.apache.poi.xwpf.model;

import java.util.Hashtable;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParser;

public class AbstractNumbering extends XPOIStubObject
{
	private Hashtable<Integer,XListLevel> m_listLevels;
	
	public AbstractNumbering(XmlPullParser currentParser)
	{
		super(currentParser);
		m_listLevels = new Hashtable<Integer,XListLevel>();
	}
	
	public AbstractNumbering(XmlPullParser currentParser,XWPFDocument document)
	{
		super(currentParser);
		m_listLevels = new Hashtable<Integer,XListLevel>();
		document.addAbstractNumbering(Integer.parseInt(getAttribute("abstractNumId")), this);
	}
		
	public void addLevel(XListLevel level)
	{
		// A second level with the same number replaces the first.
		m_listLevels.put(level.getLevel(), level);
	}

	public XListLevel getLevel(int index)
	{
		// Returns null when no level with that number was added.
		return m_listLevels.get(index);
	}
	
	
		
	public void init() throws StorageException
	{
		clear();
	}

}
