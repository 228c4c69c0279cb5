/*
 * Creates a ShapeProperties stub for each element it handles; the element name comes from the
 * constructor, so one class can serve any properties element it is registered under.
 */
package org.apache.poi.xslf.processors;

import org.apache.poi.commonxml.XPOIFullName;
import org.apache.poi.commonxml.model.XPOIStubObject;
import org.apache.poi.commonxml.processors.XPOIDefaultProcessor;
import org.apache.poi.xslf.model.ShapeProperties;
import org.xmlpull.v1.XmlPullParser;

public class ShapePropertiesProcessor extends XPOIDefaultProcessor {

    public ShapePropertiesProcessor(XPOIFullName fullName) {
        super(fullName);
    }

    @Override
    public XPOIStubObject parse(XmlPullParser xpp, XPOIStubObject parent) {
        return new ShapeProperties(xpp);
    }

}
