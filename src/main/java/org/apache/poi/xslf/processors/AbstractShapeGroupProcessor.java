/*
 * Turns a group element into a model object: "grpSp" yields a ShapeGroup, "spTree" yields a
 * ShapeTree, and any other name yields null.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIBlockHelper;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xslf.usermodel.ShapeGroup;
import org.apache.poi.xslf.usermodel.ShapeTree;
import org.xmlpull.v1.XmlPullParser;

public class AbstractShapeGroupProcessor extends XPOIDefaultProcessor
{

    private XPOIBlockHelper blockHelper;

    public AbstractShapeGroupProcessor(XPOIFullName fullName, XPOIBlockHelper blockHelper)
    {
        super(fullName);
        this.blockHelper = blockHelper;
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent)
    {
        // Only the element name the parser returns is compared, and the namespace is not
        // consulted. The checks run in order, and the first match wins.
        return xpp.getName().equals("grpSp") ? new ShapeGroup(xpp) : (xpp.getName().equals("spTree") ? new ShapeTree(xpp) : null);
    }
}
