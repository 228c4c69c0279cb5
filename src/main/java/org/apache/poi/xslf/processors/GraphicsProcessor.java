/*
 * Uses PPTXTags.PPT_GRAPHICS_NAME as its full name and creates a Graphics object from the parser
 * for each element it parses, whatever the parent.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIProcessor;
import org.apache.poi.xslf.PPTXTags;
import org.apache.poi.xslf.usermodel.Graphics;
import org.xmlpull.v1.XmlPullParser;

public class GraphicsProcessor extends XPOIProcessor
{

    public XPOIFullName getFullName()
    {
        return PPTXTags.PPT_GRAPHICS_NAME;
    }

    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
    {
        return new Graphics(xpp);
    }
}
