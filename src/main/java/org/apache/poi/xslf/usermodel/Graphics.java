/*
 * A Graphics element node built from the pull parser; its init adds no processing of its own.
 */
package org.apache.poi.xslf.usermodel;

import org.apache.poi.commonxml.model.XPOIStubObject;
import org.xmlpull.v1.XmlPullParser;

public class Graphics extends XPOIStubObject{
	
	public Graphics(XmlPullParser xpp) {
		super(xpp);
	}

	@Override
	public void init() {
	}
}
