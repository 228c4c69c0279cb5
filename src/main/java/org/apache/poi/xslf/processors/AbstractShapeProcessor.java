/*
 * Builds a shape object for the element the parser is on: "sp" gives an AutoShape, "pic" a
 * Picture, "cxnSp" a Connector, and any other name null.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xslf.usermodel.AutoShape;
import org.apache.poi.xslf.usermodel.Connector;
import org.apache.poi.xslf.usermodel.Picture;
import org.xmlpull.v1.XmlPullParser;

public class AbstractShapeProcessor extends XPOIDefaultProcessor
{

    private XPOIBlockHelper blockHelper;

    public AbstractShapeProcessor(XPOIFullName fullName, XPOIBlockHelper blockHelper)
    {
        super(fullName);
        this.blockHelper = blockHelper;
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
    {
        // The first match wins. A new shape kind needs another branch placed before the final
        // null, or its elements produce nothing.
        return xpp.getName().equals("sp") ? new AutoShape(xpp) : (xpp.getName().equals("pic") ? new Picture(xpp) : (xpp.getName().equals("cxnSp") ? new Connector(xpp) : null));
    }
}
