/*
 * A named stub object whose addChild does nothing, so no child can be added through it.
 */
package org.apache.poi.commonxml.model;

import org.apache.poi.commonxml.XPOIFullName;

public class XPOIStandaloneObject extends XPOIStubObject
{
	public XPOIStandaloneObject(XPOIFullName fullName)
	{
		super(fullName);
	}

	@Override
	public void addChild(XPOIStubObject o)
	{
		return;
	}	
}
