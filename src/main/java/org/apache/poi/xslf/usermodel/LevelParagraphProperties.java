/*
 * Extends paragraph properties with a fixed paragraph level and an optional set of character run
 * properties. init scans the parsed children before it runs the parent init, and any
 * CharacterRunProperties child replaces the default empty instance, after which isCharacterProps
 * reports true. The no-argument constructor gives level 0.
 */
package org.apache.poi.xslf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Paragraph properties for a given paragraph level, optionally carrying
 * character run properties.
 * 
 */
public class LevelParagraphProperties extends ParagraphProperties
{
	private final int paragraphLevel;
	/**
	 * This default instance keeps getCharacterProps non-null when no child supplies one;
	 * isCharacterProps tells the two cases apart.
	 */
	private CharacterRunProperties characterProps = new CharacterRunProperties();
	private boolean isCharacterProps;

	public LevelParagraphProperties()
	{
		super();
		paragraphLevel = 0;
	}

	public LevelParagraphProperties(XmlPullParser xpp, int paragraphLevel)
	{
		super(xpp);
		this.paragraphLevel = paragraphLevel;
	}

	@Override
	public void init()
	{
		if (m_children != null)
		{
			for (XPOIStubObject obj : m_children)
			{
				// When several children match, the last one wins.
				if (obj instanceof CharacterRunProperties)
				{
					setCharacterProps((CharacterRunProperties) obj);
				}
			}
		}
		super.init();
	}

	public int getParagraphLevel()
	{
		return paragraphLevel;
	}

	public CharacterRunProperties getCharacterProps()
	{
		return characterProps;
	}

	public void setCharacterProps(CharacterRunProperties characterProps)
	{
		this.characterProps = characterProps;
		isCharacterProps = true;
	}

	public boolean isCharacterProps()
	{
		return isCharacterProps;
	}

}
