/*
 * Creates a Line from the parser for each element it parses, under whatever full name the
 * constructor receives, and the parent is ignored.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xslf.model.Line;
import org.xmlpull.v1.XmlPullParser;

public class LineProcessor extends XPOIDefaultProcessor
{

    public LineProcessor(XPOIFullName fullName)
    {
        super(fullName);
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
    {
        return new Line(xpp);
    }

}
