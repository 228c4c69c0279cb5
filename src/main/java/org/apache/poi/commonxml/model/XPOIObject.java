/*
 * Holds an element's qualified name; the no-argument constructor leaves it null until setFullName
 * is called.
 */
package org.apache.poi.commonxml.model;

import org.apache.poi.commonxml.XPOIFullName;

public class XPOIObject
{
	protected XPOIFullName m_FullName;

	public XPOIObject()
	{		
	}
	
	public XPOIObject(XPOIFullName fullName)
	{
		m_FullName = fullName;
	}
	
	public XPOIFullName getFullName()
	{
		return m_FullName;
	}

	public void setFullName(XPOIFullName fullName)
	{
		m_FullName = fullName;
	}
}
