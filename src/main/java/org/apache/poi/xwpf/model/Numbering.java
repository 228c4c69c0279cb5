/*
 * A numbering instance, registered with the document under its numId attribute. It uses the
 * one-argument base constructor, so it is not also registered as an abstract numbering.
 */
package org.apache.poi.xwpf.model;

import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xmlpull.v1.XmlPullParser;

public class Numbering extends AbstractNumbering
{
	/**
	 * Stays -1 until setAbstractNumId is called.
	 */
	private int abstractNumId = -1;
	
	public Numbering(XmlPullParser currentParser,XWPFDocument document)
	{
		super(currentParser);
		document.addNumbering(Integer.parseInt(getAttribute("numId")), this);
	}

	@Override
	public void init() throws StorageException
	{
		clear();
	}

	public int getAbstractNumId()
	{
		return abstractNumId;
	}

	public void setAbstractNumId(int abstractNumId)
	{
		this.abstractNumId = abstractNumId;
	}

}
