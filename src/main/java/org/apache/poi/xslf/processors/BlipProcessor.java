/*
 * Creates a Blip from the parser for each DrawingML "blip" element it parses, whatever the parent.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xslf.model.Blip;
import org.xmlpull.v1.XmlPullParser;

public class BlipProcessor extends XPOIDefaultProcessor
{

    public BlipProcessor()
    {
        // The namespace and name are fixed here, so callers pass no full name.
        super(new XPOIFullName("http://schemas.openxmlformats.org/drawingml/2006/main", "blip"));
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
    {
        return new Blip(xpp);
    }
}
