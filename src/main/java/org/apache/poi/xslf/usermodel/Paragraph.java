/*
 * Groups the character runs and paragraph properties found among a parsed paragraph's children.
 * init first runs the parent init, then walks the children in order, appending every ICharacterRun
 * to runs and letting the last IParagraphProperties child replace the default ParagraphProperties,
 * and finally calls clear(). Pictures, hyperlinks, section and list data and the paragraph and
 * table views all return null here, and addCharacterRun and setPicture change nothing.
 * previousBlock is a plain link that callers set.
 */
package org.apache.poi.xslf.usermodel;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.wpf.IBlock;
import org.apache.poi.wpf.ICharacterRun;
import org.apache.poi.wpf.IHyperlink;
import org.apache.poi.wpf.IListProperties;
import org.apache.poi.wpf.IParagraph;
import org.apache.poi.wpf.IParagraphProperties;
import org.apache.poi.wpf.IPicture;
import org.apache.poi.wpf.ISectionDescription;
import org.apache.poi.wpf.ITable;
import org.apache.poi.xslf.roundtrip.XSLFRoundtripHolderObject;
import org.xmlpull.v1.XmlPullParser;

public class Paragraph extends XSLFRoundtripHolderObject implements IParagraph
{
	private List<ICharacterRun> runs;
	/**
	 * This flag becomes true only when init finds a properties child; setProps leaves it
	 * unchanged.
	 */
	private boolean isParagraphPropertiesSet;
	private IParagraphProperties props;
	/**
	 * Because the field is transient, Java serialization skips it and it is null after
	 * deserialization.
	 */
	private transient IBlock previousBlock;

	public Paragraph(XmlPullParser xpp)
	{
		super(xpp);
		// getRuns returns this same list, so changes that callers make to it show up here.
		runs = new ArrayList<ICharacterRun>();
		isParagraphPropertiesSet = false;
		props = new ParagraphProperties();
	}

	@Override
	public void init() throws StorageException
	{
		//collect character runs and paragraph properties from the children
		super.init();
		if (m_children != null)
		{
			for (XPOIStubObject o : m_children)
			{
				// A child that implements both interfaces is added to runs and also becomes props.
				if (o instanceof ICharacterRun)
				{
					runs.add((ICharacterRun) o);
				}
				if (o instanceof IParagraphProperties)
				{
					props = (IParagraphProperties) o;
					isParagraphPropertiesSet = true;
				}
			}
		}
		clear();
	}

	@Override
	public IParagraphProperties getProps()
	{
		return props;
	}

	public void setProps(IParagraphProperties props)
	{
		this.props = props;
	}

	@Override
	public List<ICharacterRun> getRuns()
	{
		return runs;
	}

	public IPicture getPicture()
	{
		return null;
	}

	public void setPicture(IPicture picture)
	{

	}

	@Override
	public List<IHyperlink> getHyperlinks()
	{
		return null;
	}

	@Override
	public void addCharacterRun(ICharacterRun cr)
	{

	}

	@Override
	public ISectionDescription getSectionDescription()
	{
		return null;
	}

	@Override
	public IListProperties getListProps()
	{
		return null;
	}

	@Override
	public IParagraph getAsParagraph()
	{
		return null;
	}

	@Override
	public ITable getAsTable()
	{
		return null;
	}

	public boolean isParagraphPropertiesSet()
	{
		return isParagraphPropertiesSet;
	}

	@Override
	public IBlock getPreviousBlock()
	{
		return previousBlock;
	}

	@Override
	public void setPreviousBlock(IBlock previousBlock)
	{
		this.previousBlock = previousBlock;
	}
}
